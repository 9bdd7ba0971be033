/*
 * Sends each task to the Atol driver by starting an activity for result. The task JSON goes in an
 * intent extra, the task code is the request code, and a timeout timer is armed. Replies come
 * through a listener that is registered on the AgentP2 host just before launch and removed on the
 * first matching result. That result is decoded and passed to the session layer's callBack, or
 * turned into transportError on failure or timeout. The Context must be an AgentP2, because
 * sendTask casts it unconditionally.
 */
package ru.alleno.cashregister.Atol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.utils.ActivityResultListener;
import ru.alleno.utils.Logging.FLog;

public class AtolDriverTransportLayer {

	private final String TAG = "AtolDriver10";

	private Context _context;

	public AtolDriverTransportLayer(Context _context, AtolDriverSessionLayer session) {
		this._context = _context;
		this.session = session;
	}

	private AtolDriverSessionLayer session;

	private onGetResultListener l = new onGetResultListener();


	private final long defaultTimeout = 20*1000;
	private final long countDownInterval = 5*1000;

	private Context getContext() {
		return _context;
	}

	public void register(Context context) {
		if (context instanceof AgentP2) {
			((AgentP2) context).registerActivityResultListener(l);
		}
	}

	public void unregister() {
		if (_context instanceof AgentP2) {
			((AgentP2) getContext()).unregisterActivityResultListener(l);
		}
	}

	private class onGetResultListener implements ActivityResultListener {

		@Override
		public void onActivityResult(int requestCode, int resultCode,
									 Intent data) {
			// The range covers every AtolTaskID code, 1010 through 1154, so results for other
			// activities are ignored.
			if (requestCode > 1000 && requestCode < 1155) {
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}

				FLog.INSTANCE.i(
						TAG,
						"onActivityResult: requestCode " + requestCode
								+ "  resultCode " + resultCode);

				 unregister();

				JSONObject jsonData = new JSONObject();

				// On RESULT_OK, a parse failure leaves an empty JSON object, which callBack then
				// handles through its own JSONException catch.
				if (resultCode == Activity.RESULT_OK) {
					try {
						jsonData = new JSONObject(
								data.getStringExtra("PARAM_RESULT"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					session.callBack(jsonData, requestCode);

				} else {
					// A non-OK result without an intent is treated as a lost connection and clears
					// the session queue. One with a parseable payload still goes to callBack.
					if (data == null) {
						session.transportError("Ошибка связи с ККТ");
					} else {

						 try {
						 jsonData = new JSONObject(
						 data.getStringExtra("PARAM_RESULT"));
						
						 } catch (JSONException e) {
						 e.printStackTrace();
							 session.transportError("Ошибка связи с ККТ");
						return;
						 }
						 session.callBack(jsonData, requestCode);

					}
				}
			}
		}
	}


	private final String ATOL_DRIVER_ACTION = "ru.atol.drivers10.service.PROCESS_TASK";

	/**
	 * Holds only the timer from the latest sendTask; the listener cancels it when a matching
	 * result arrives.
	 */
	CountDownTimer timeoutTimer;

	public void sendTask(final AtolTask task) {

		FLog.INSTANCE.i(TAG, "[CODE : " + task.getTaskCode() + "]  sendTask len =" + task.toString().length()+
				" --> \n"
				+ task.toString());
		Intent intent = new Intent();
		intent.setAction(ATOL_DRIVER_ACTION);
		intent.putExtra("PARAM_REQUEST", task.toString());
		this.register(_context);
		((AgentP2) _context).startActivityForResult(intent, task.getTaskCode());

		long timeout = calculateTimeout(task);
		timeoutTimer = new CountDownTimer(timeout, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// On expiry this closes the driver activity and reports a timeout, which clears
				// the session queue. Any exception here is swallowed.
				try {
					((AgentP2) _context).finishActivity(task.getTaskCode());
					session.transportError("Time out");
				} catch (Exception e) {
				}
			}
		}.start();

	}

	// Longer tasks get extra time: 250 ms for every 310 characters beyond 3300
	private long calculateTimeout(AtolTask task){
		int taskLength = task.toString().length();

		if (taskLength < 3300){
			return defaultTimeout;
		}

		// Example: a 4000-character task gives (4000-3300)/310 = 2 by integer division, so the
		// timeout is 20000 + 250*2 = 20500 ms.
		return defaultTimeout + 1000/4 * ((taskLength-3300)/310);
	}

}
