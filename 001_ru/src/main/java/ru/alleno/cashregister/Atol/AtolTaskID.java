/*
 * Request codes for Atol driver tasks. They serve as activity request codes and are matched
 * against replies to choose how each is parsed.
 */
package ru.alleno.cashregister.Atol;

public enum AtolTaskID {
	CASH_STATUS_CODE (1010),
	SHIFT_STATUS_CODE (1011),
	SELL (1012),
	FN_INFO (1013),
	VALIDATE_MARKS (1014),
	BEEP_CODE (1071),
	CASH_IN_CODE (1073),
	СLOSE_CHECK_CODE (1074),
	CASH_OUT_CODE (1079),
	CLOSE_SHIFT_CODE (1090),
	X_REPORT_CODE (1103),
	OPEN_SHIFT_CODE (1154);

	private int _id;

	AtolTaskID(int id){
		_id = id;
	}

	public int getID(){
		return _id;
	}

}
