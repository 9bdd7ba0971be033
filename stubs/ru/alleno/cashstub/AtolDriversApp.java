package ru.alleno.cashstub;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the external ATOL driver app (it can't be had here): under Robolectric it answers
 * the activities the program started for result with the action PROCESS_TASK, reading the task
 * JSON from PARAM_REQUEST and returning the result JSON in PARAM_RESULT. It keeps a fiscal
 * register's state: the shift, the cash sum, the FFD version, the printed receipts and the sold
 * marking codes. A receipt needs an open shift and payments covering its positions; cash leaves
 * only as far as the drawer holds it.
 */
public class AtolDriversApp {
	public static final String ACTION = "ru.atol.drivers10.service.PROCESS_TASK";

	private String shift = "closed";
	private BigDecimal cash = BigDecimal.ZERO;
	private final String ffdVersion;
	private final List<JSONObject> receipts = new ArrayList<JSONObject>();
	private final Set<String> soldMarks = new HashSet<String>();
	private boolean running = true;

	public AtolDriversApp(String ffdVersion) {
		this.ffdVersion = ffdVersion;
	}

	public void setShift(String state) {
		shift = state;
	}

	public void setCash(String sum) {
		cash = new BigDecimal(sum);
	}

	/** A stopped app returns RESULT_CANCELED with no data. */
	public void setRunning(boolean running) {
		this.running = running;
	}

	public List<JSONObject> receipts() {
		return receipts;
	}

	/** Answers the next task started for this app; false when none is waiting. */
	public boolean answerNext(Activity activity) {
		ShadowActivity shadow = Shadows.shadowOf(activity);
		ShadowActivity.IntentForResult started;
		while ((started = shadow.getNextStartedActivityForResult()) != null) {
			if (!ACTION.equals(started.intent.getAction()))
				continue;
			if (!running) {
				shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			} else {
				String result = process(started.intent.getStringExtra("PARAM_REQUEST"));
				shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("PARAM_RESULT", result));
			}
			return true;
		}
		return false;
	}

	/** Answers tasks until none is waiting, the ones started by earlier answers too. */
	public int answerAll(Activity activity) {
		int n = 0;
		while (answerNext(activity))
			n++;
		return n;
	}

	/** The result JSON for a task JSON. */
	public String process(String request) {
		try {
			JSONObject task = new JSONObject(request);
			String type = task.getString("type");
			switch (type) {
			case "getShiftStatus":
				return data("shiftStatus", new JSONObject().put("state", shift));
			case "getCashDrawerStatus":
				return data("counters", new JSONObject().put("cashSum", cash.doubleValue()));
			case "getFnInfo":
				return data("fnInfo", new JSONObject().put("ffdVersion", ffdVersion));
			case "openShift":
				if (!shift.equals("closed"))
					return error(68, "Смена открыта - операция невозможна");
				shift = "opened";
				return ok();
			case "closeShift":
				if (shift.equals("closed"))
					return error(69, "Смена закрыта - операция невозможна");
				shift = "closed";
				return ok();
			case "reportX":
				return ok();
			case "cashIn":
				cash = cash.add(new BigDecimal(task.optString("cashSum", "0")));
				return ok();
			case "cashOut":
				BigDecimal out = new BigDecimal(task.optString("cashSum", "0"));
				if (out.compareTo(cash) > 0)
					return error(103, "Недостаточно наличности в кассе");
				cash = cash.subtract(out);
				return ok();
			case "validateMarks":
				return validate(task.getJSONArray("params").getJSONObject(0));
			case "sell":
			case "sellReturn":
			case "sellCorrection":
			case "sellReturnCorrection":
			case "buy":
			case "buyReturn":
			case "buyCorrection":
			case "buyReturnCorrection":
				return receipt(type, task);
			default:
				return error(31, "Неизвестный тип задания: " + type);
			}
		} catch (JSONException | NumberFormatException e) {
			return error(176, "Ошибка разбора задания: " + e.getMessage());
		}
	}

	private String receipt(String type, JSONObject task) throws JSONException {
		if (!shift.equals("opened"))
			return error(69, "Смена закрыта - операция невозможна");
		JSONArray items = task.optJSONArray("items");
		if (items == null || items.length() == 0)
			return error(82, "Чек не содержит позиций");
		BigDecimal total = BigDecimal.ZERO;
		List<String> marks = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (!item.getString("type").equals("position"))
				continue;
			total = total.add(new BigDecimal(item.getString("amount")));
			JSONObject imc = item.optJSONObject("imcParams");
			if (imc != null)
				marks.add(decode(imc.getString("imc")));
		}
		BigDecimal paid = BigDecimal.ZERO, paidCash = BigDecimal.ZERO;
		JSONArray payments = task.optJSONArray("payments");
		for (int i = 0; payments != null && i < payments.length(); i++) {
			JSONObject payment = payments.getJSONObject(i);
			BigDecimal sum = new BigDecimal(payment.getString("sum"));
			paid = paid.add(sum);
			if (payment.getString("type").equals("cash"))
				paidCash = paidCash.add(sum);
		}
		if (paid.compareTo(total) < 0)
			return error(95, "Вносимая клиентом сумма меньше суммы чека");
		BigDecimal received = paidCash.subtract(paid.subtract(total)).max(BigDecimal.ZERO);
		boolean cashLeaves = type.startsWith("sellReturn") || type.equals("buy") || type.equals("buyCorrection");
		if (cashLeaves && received.compareTo(cash) > 0)
			return error(103, "Недостаточно наличности в кассе");
		cash = cashLeaves ? cash.subtract(received) : cash.add(received);
		if (type.equals("sell"))
			soldMarks.addAll(marks);
		receipts.add(task);
		return ok();
	}

	/**
	 * A marking code is taken when it has the GS1 structure (01, 14 digits, 21, serial) and the
	 * check keys 91/92 after GS separators; a code already sold is not "to be sold" again.
	 */
	private String validate(JSONObject params) throws JSONException {
		String code = decode(params.getString("imc"));
		boolean structure = code.matches("01\\d{14}21[^\u001D]+\u001D.*");
		boolean keys = code.contains("\u001D91") && code.contains("\u001D92");
		boolean sold = soldMarks.contains(code);
		JSONObject offline = new JSONObject().put("fmCheck", true).put("fmCheckResult", structure && keys)
				.put("fmCheckErrorReason", !structure ? "typeIncorrect" : !keys ? "noGS1" : "checked");
		JSONObject online = new JSONObject()
				.put("itemInfoCheckResult", new JSONObject().put("ecrStandAloneFlag", false).put("imcCheckFlag", true)
						.put("imcCheckResult", structure).put("imcEstimatedStatusCorrect", !sold).put("imcStatusInfo", true))
				.put("markOperatorResponse", new JSONObject().put("itemStatusCheck", !sold).put("responseStatus", structure))
				.put("markOperatorItemStatus", sold ? "itemEstimatedStatusIncorrect" : "itemEstimatedStatusCorrect")
				.put("markOperatorResponseResult", structure ? "correct" : "unrecognized");
		JSONObject mark = new JSONObject().put("driverError", new JSONObject().put("code", 0))
				.put("sentImcRequest", true).put("offlineValidation", offline).put("onlineValidation", online);
		return new JSONObject().put("result", new JSONObject().put("error", 0).put("description", "Ошибок нет"))
				.put("data", new JSONArray().put(mark)).toString();
	}

	private static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	private static String data(String name, JSONObject value) throws JSONException {
		return new JSONObject().put("result", new JSONObject().put("error", 0).put("description", "Ошибок нет"))
				.put("data", new JSONObject().put(name, value)).toString();
	}

	private static String ok() {
		return error(0, "Ошибок нет");
	}

	private static String error(int code, String description) {
		try {
			return new JSONObject().put("result", new JSONObject().put("error", code).put("description", description)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
