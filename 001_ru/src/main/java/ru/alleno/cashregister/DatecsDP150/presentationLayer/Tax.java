package ru.alleno.cashregister.DatecsDP150.presentationLayer;

/**
 * Типы налогов при регистрации чека (группы 1, 2 и 3).
 *
 */
public class Tax {

	/**
	 * VAT groups used when registering a sale, numbered 1 to 3.
	 */
	public enum TAX
	{
		A(1),
		B(2),
		C(3);
		
		private int _code;

		private TAX(int Constant) {
			this._code = Constant;
		}

		public int getCode() {
			return _code;
		}
	}

}
