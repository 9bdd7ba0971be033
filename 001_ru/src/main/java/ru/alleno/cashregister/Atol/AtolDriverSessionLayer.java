/*
 * Sends requests to the Atol fiscal driver one at a time. Tasks wait in a FIFO queue and only the
 * head is in flight; it goes out through the transport layer, which reports back via callBack,
 * errorCallBack or transportError. Each reply polls the finished head and parses its JSON by
 * request code into a cash sum, shift state, FFD version or error text for AtolDriver. It then
 * sends the new head if one is waiting, while a transport failure clears the whole queue instead.
 * The queue is static and shared through the single instance, which keeps the first Context it was
 * given.
 */
package ru.alleno.cashregister.Atol;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.ImcValidateMarksAnswer;
import ru.alleno.utils.Logging.FLog;

public class AtolDriverSessionLayer {

	private final String TAG = "AtolDriver10";
	private static String TAG2 = "AtolDriver10";
	private static Queue<AtolTask> tasksQueue;

	private AtolDriverTransportLayer transport;
	private static AtolDriverSessionLayer instance;

	private Context _context;

	private AtolDriverSessionLayer(Context mContext) {
		_context = mContext;
		tasksQueue = new LinkedList<AtolTask>();
		transport = new AtolDriverTransportLayer(mContext, this);

	}

	public static AtolDriverSessionLayer getInstance(Context mContext) {
		if (instance == null) {
			instance = new AtolDriverSessionLayer(mContext);
		}
		return instance;
	}

	/**
	 * A task is sent at once only when nothing is queued; otherwise it waits for the replies to
	 * earlier tasks. It is queued even when sent, because the head stays in the queue until its
	 * own reply polls it.
	 */
	public void sendTask(AtolTask task) {
		if (tasksQueue.isEmpty()) {
			transport.sendTask(task);
		}
		tasksQueue.add(task);
	}

	public void callBack(JSONObject reader, int requestCode) {
		AtolTask task = tasksQueue.poll();
		FLog.INSTANCE.i(TAG,
				"callBack: requestCode = " + requestCode);

		if (requestCode == AtolTaskID.CASH_STATUS_CODE.getID()) {
			try {

				JSONObject data = reader.getJSONObject("data");
				JSONObject counters = data.getJSONObject("counters");
				double cashSum = counters.getDouble("cashSum");

				AtolDriver.callingBackCash(cashSum);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else if (requestCode == AtolTaskID.SHIFT_STATUS_CODE.getID()) {
			try {

				JSONObject data = reader.getJSONObject("data");
				JSONObject shiftStatus = data.getJSONObject("shiftStatus");
				String state = shiftStatus.getString("state");

				// Maps the state to a code: "opened" gives 1, "expired" gives 2, and any other
				// value gives 0.
				int stateRes = 0;
				if (state.equals("opened")) {
					stateRes = 1;
				} else if (state.equals("expired")) {
					stateRes = 2;
				}

				AtolDriver.callingBackShift(stateRes);

			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else if (requestCode == AtolTaskID.FN_INFO.getID()) {
			try {

				JSONObject data = reader.getJSONObject("data");
				JSONObject fnInfo = data.getJSONObject("fnInfo");

				FLog.INSTANCE.w(TAG, "fnInfo: " + fnInfo.toString());
				String ffdVersion = fnInfo.getString("ffdVersion");

				AtolDriver.callingBackFfdVersion(ffdVersion);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == AtolTaskID.СLOSE_CHECK_CODE.getID()) {
			JSONObject result = null;
			try {
				result = reader.getJSONObject("result");
				FLog.INSTANCE.e(TAG, "callBack result: " + result);
				int error = result.getInt("error");
				String description = result.getString("description");

				// A nonzero error passes the driver's description on; zero reports the fixed code
				// 499 with a no-errors message.
				if (error != 0) {
					AtolDriver.callingBackError(description);
				} else {
					AtolDriver.callingBackNoError(499, "Ошибок нет");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == AtolTaskID.VALIDATE_MARKS.getID()){
			JSONObject result = null;
			try {
				result = reader.getJSONObject("result");
				int error = result.getInt("error");
				String description = result.getString("description");

				if (error != 0) {
					AtolDriver.callingBackError(description);
				}

				// Mark validation can report two errors: one from result, and another if
				// ImcValidateMarksAnswer finds a non-empty message in data.
				JSONArray data = reader.getJSONArray("data");
				String param = new ImcValidateMarksAnswer(data).getErrorMessage();

				if (!param.isEmpty()){
					// The finished task is already polled above; the next one is sent below.
					AtolDriver.callingBackError(param);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else

		{

			FLog.INSTANCE.i(TAG,
					"callBack: reader = " + reader);

			JSONObject result = null;
			try {
				result = reader.getJSONObject("result");
				int error = result.getInt("error");
				String description = result.getString("description");
				if (error != 0) {
					AtolDriver.callingBackError(description);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
		// Sends the new head but leaves it queued until its own reply polls it. A JSON failure
		// above is caught and still reaches this step, so one bad reply does not stall the queue.
		if (!tasksQueue.isEmpty()) {
			AtolTask mTask = tasksQueue.peek();
			if (mTask != null) {
				transport.sendTask(mTask);
			} else {
				FLog.INSTANCE.e(TAG2, " tasksQueue is Empty");
			}

		}

	}

	/**
	 * Drops the failed head, reports the message, then sends whatever task is now at the head.
	 */
	public void errorCallBack(String resultDescription, int requestCode) {
		AtolTask task = tasksQueue.poll();
		if (task != null) {
			FLog.INSTANCE.e(TAG2, "DEL task  " + task.getType());
		}

		AtolDriver.callingBackError(resultDescription);
		nextTask(task);
	}

	/**
	 * Unlike errorCallBack, this discards every pending task, so nothing more is sent until a
	 * later sendTask finds the queue empty.
	 */
	public void transportError(String resultDescription) {
		tasksQueue.clear();
		AtolDriver.callingBackError(resultDescription);
	}

	/**
	 * If parsing fails, the description stays empty and the quoted empty text is still reported,
	 * and the queue still advances.
	 */
	public void errorCallBack(JSONObject reader, int requestCode) {

		FLog.INSTANCE.i(TAG,
				"errorCallBack: reader = " + reader);

		JSONObject result = null;
		String description = "";
		try {
			result = reader.getJSONObject("result");
			description = result.getString("description");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		errorCallBack("Ошибка \"" + description + "\"", requestCode);
	}

	private void nextTask(AtolTask task) {
		if (!tasksQueue.isEmpty()) {
			AtolTask mTask = tasksQueue.peek();
			if (mTask != null) {
				transport.sendTask(mTask);
				FLog.INSTANCE.w(TAG2,
						" Next task   len tasksQueue = " + tasksQueue.size());
			} else {
				FLog.INSTANCE.e(TAG2, " tasksQueue is Empty");
			}
		}
	}

}
