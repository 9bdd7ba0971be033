/*
 * Defines the numeric codes of the cash register's commands and of two connection errors, plus a
 * map from each command code to an English description. The presentation layer turns a Commands
 * constant into the four digit bytes at the head of an outgoing frame. PresentationUtils reads
 * those digits back from a reply and looks the code up in commandsName to write it to the log. The
 * map is filled once by the static initializer when the class is loaded, and a lookup returns null
 * for any code that has no put below.
 */
package ru.alleno.cashregister.DatecsDP150.presentationLayer;

import java.util.HashMap;

/**
 * 
 * Класс содержит кнонстанты кодов ошибок и команд для кассы DatecsDP150
 *
 */
public class CommandsForDatecsDP150 {

	
	/**
	 * Pairs each error constant with a fixed integer that callers read through getCode rather than
	 * through ordinal(). Here the codes equal the ordinals, 0 and 1, so reordering the constants
	 * would change ordinal() but not getCode.
	 */
	public enum ErrorCodes
	{
		ConnectionError(0), KKTConnectionError(1);
		private int _code;

		private ErrorCodes(int ErrorCode) {
			this._code = ErrorCode;
		}

		public int getCode() {
			return _code;
		}
	}
	/**
	 * Command identifiers of the register protocol, each from 0x20 to 0xFF. The packager sends a
	 * code as four bytes, one per hex nibble ORed with 0x30, so SUB_TOTAL (0x33) goes out as the
	 * ASCII digits 0033. Every code here fits in one byte, so the first two digit bytes are always
	 * 0x30.
	 */
	public enum Commands
	{
		/**
		 * ON_CONNECT is the one constant with no entry in commandsName, so looking up 0x20 yields
		 * null and the log line shows null.
		 */
		ON_CONNECT(0x20), 
		CLR_DISPL(0x21), 
		DISPL_TEXT_SECOND(0x23), 
		OPNEN_NF(0x26), 
		CLOSE_NF(0x27), 
		PRNIT_NF(0x2A), 
		PAPER_FEED(0x2C), 
		CHECK(0x2D), 
		PAPER_CUT(0x2E), 
		DISPL_TEXT_UP(0x2F), 
		OPEN_FR(0x30), 
		REG_SALE(0x31), 
		A_VAT_RATE(0x32), 
		SUB_TOTAL(0x33), 
		PAYMENT(0x35), 
		PRINT_TEXT(0x36), 
		CLOSE_FR(0x38), 
		INVOICE_DATA(0x39), 
		REG_SALE_PROG(0x3A), 
		CANCEL_FR(0x3C), 
		SET_DT(0x3D), 
		GET_DT(0x3E), 
		SHOW_DT(0x3F), 
		INF_ZREPORT(0x40), 
		INF_BY_GROUP(0x41), 
		INF_BYR_ECEIPT(0x42), 
		NUMBER_ENTRI(0x44), 
		REPORT(0x45), 
		CASH(0x46), 
		PRINT_DIAG(0x47), 
		FISCAL(0x48), 
		STATUS(0x4A), 
		STATUS_RECEIPT(0x4C), 
		SOUND(0x50), 
		PROG_VAT(0x53), 
		PRINT_BARCODE(0x54), 
		DATE_FISCAL(0x56), 
		GET_ITEM_GROUP(0x57), 
		GET_DEPART(0x58), 
		TEST_FISCAL(0x59), 
		DIAG(0x5A), 
		SET_SN(0x5B), 
		PRINT_LINE(0x5C), 
		FM_REPORT_BY_DATE(0x5E), 
		FM_REPORT_BY_NUMBER(0x5F), 
		SET_ADMIN_WORD(0x60), 
		READ_ERROR(0x64), 
		SET_USER_PASS(0x65), 
		INF_VAT(0x67), 
		USER_REPORT(0x69), 
		OPEN_DRAWER(0x6A), 
		PROG_ITEM(0x6B), 
		GET_PLU(0x6C), 
		INF_ADD(0x6E), 
		REPORT_PLU(0x6F), 
		INF_USER(0x70), 
		GET_FM(0x74),
		INF_DEVICE(0x7B), 
		SEARCH_EJ_DOC(0x7C), 
		INF_EJ(0x7D), 
		PRINT_STAMP(0x7F), 
		/**
		 * Codes from here on exceed 0x7F, so when PresentationUtils.parseCommand returns them as a
		 * signed byte they are negative. A map lookup must mask them with 0xff, as parseCommand
		 * does for 0xFF.
		 */
		LOAD_LOGO(0xCA), 
		STAMP_LOGO(0xCB), 
		SRVICE(0xFD), 
		READ_WRITE_PARAMETERS(0xFF);

		
		
		/**
		 * Keeps the protocol code separate from declaration order, so constants can be reordered
		 * or inserted without changing what is sent.
		 */
		private Commands(int Constant) {
			this._code = Constant;
		}

		private int _code;

		

		public int getCode() {
			return _code;
		}
	}
	
	/**
	 * Keys are the int values from Commands.getCode(), so a reply byte must be widened to a
	 * non-negative int before lookup; a missing key gives null, not an exception.
	 */
	public static HashMap<Integer, String> commandsName = new HashMap<Integer, String>();
	static {
		// Every Commands constant except ON_CONNECT gets one entry here, and all codes are
		// distinct, so no put overwrites an earlier one.
		commandsName.put(Commands.CLR_DISPL.getCode(), "Clears the external display");
		commandsName.put(Commands.DISPL_TEXT_SECOND.getCode(),
				"Displaying text on second line of the external display");
		commandsName.put(Commands.OPNEN_NF.getCode(), "Opening a non fiscal text receipt");
		commandsName.put(Commands.CLOSE_NF.getCode(), "Closing a non fiscal text receipt");
		commandsName.put(Commands.PRNIT_NF.getCode(), "Printing of free text in a non fiscal text receipt");
		commandsName.put(Commands.PAPER_FEED.getCode(), "Paper feed");
		commandsName.put(Commands.CHECK.getCode(), "Check for mode Connection with PC");
		commandsName.put(Commands.PAPER_CUT.getCode(), "Paper cutting");
		commandsName.put(Commands.DISPL_TEXT_UP.getCode(),
				"Displaying text on upper line of the external display.");
		commandsName.put(Commands.OPEN_FR.getCode(), "Open a fiscal receipt");
		commandsName.put(Commands.REG_SALE.getCode(), "Registration of sale");
		commandsName.put(Commands.A_VAT_RATE.getCode(), "Return the active VAT rates");
		commandsName.put(Commands.SUB_TOTAL.getCode(), "Subtotal and surcharge or discount over subtotal");
		commandsName.put(Commands.PAYMENT.getCode(), "Payments and calculation of the total sum (TOTAL)");
		commandsName.put(Commands.PRINT_TEXT.getCode(), "Printing of a free fiscal text");
		commandsName.put(Commands.CLOSE_FR.getCode(), "Close a fiscal receipt");
		commandsName.put(Commands.INVOICE_DATA.getCode(), "Enter and print invoice data.");
		commandsName.put(Commands.REG_SALE_PROG.getCode(), "Registering the sale of a programmed item");
		commandsName.put(Commands.CANCEL_FR.getCode(), "Cancel fiscal receipt");
		commandsName.put(Commands.SET_DT.getCode(), "Set date and time");
		commandsName.put(Commands.GET_DT.getCode(), "Get date and time");
		commandsName.put(Commands.SHOW_DT.getCode(), "Show current date and time on the external display");
		commandsName.put(Commands.INF_ZREPORT.getCode(), "Information about last Z-report in the fiscal memory");
		commandsName.put(Commands.INF_BY_GROUP.getCode(),
				"Information about daily turnovers by VAT groups  (Информация о ежедневных оборотах по группам НДС)");
		commandsName.put(Commands.INF_BYR_ECEIPT.getCode(),
				"Information about daily turnovers and non nullable sums by receipt types");
		commandsName.put(Commands.NUMBER_ENTRI.getCode(), "Number of remaining entries for Z-reports in FM");
		commandsName.put(Commands.REPORT.getCode(), "Reports");
		commandsName.put(Commands.CASH.getCode(), "Cash in and Cash out operations");
		commandsName.put(Commands.PRINT_DIAG.getCode(), "Print diagnostic information");
		commandsName.put(Commands.FISCAL.getCode(), "Fiscalization");
		commandsName.put(Commands.STATUS.getCode(), "Reading the Status");
		commandsName.put(Commands.STATUS_RECEIPT.getCode(), "Status of current or last receipt");
		commandsName.put(Commands.SOUND.getCode(), "Play sound");
		commandsName.put(Commands.PROG_VAT.getCode(),
				"Programming of VAT rates  (Программирование ставок НДС)");
		commandsName.put(Commands.PRINT_BARCODE.getCode(), "Printing of barcode");
		commandsName.put(Commands.DATE_FISCAL.getCode(), "Date of the last fiscal record");
		commandsName.put(Commands.GET_ITEM_GROUP.getCode(), "Get item groups information");
		commandsName.put(Commands.GET_DEPART.getCode(), "Get department information");
		commandsName.put(Commands.TEST_FISCAL.getCode(), "Test of Fiscal Memory");
		commandsName.put(Commands.DIAG.getCode(), "Diagnostic information");
		commandsName.put(Commands.SET_SN.getCode(), "Programming of Serial number");
		commandsName.put(Commands.PRINT_LINE.getCode(), "Printing of separating line");
		commandsName.put(Commands.FM_REPORT_BY_DATE.getCode(), "Fiscal memory report by dates");
		commandsName.put(Commands.FM_REPORT_BY_NUMBER.getCode(), "Fiscal memory report by Z-report numbers");
		commandsName.put(Commands.SET_ADMIN_WORD.getCode(), "Set Software Password");
		// READ_ERROR (0x64) is the request KKMPortPresentationLayer sends after an error reply.
		// Its answer is routed to the error callback rather than the command callback.
		commandsName.put(Commands.READ_ERROR.getCode(), "Reading the explanation of an error");
		commandsName.put(Commands.SET_USER_PASS.getCode(), "Set operator password");
		commandsName.put(Commands.INF_VAT.getCode(), "Information about VAT amounts in current fiscal receipt");
		commandsName.put(Commands.USER_REPORT.getCode(), "Operators report");
		commandsName.put(Commands.OPEN_DRAWER.getCode(), "Drawer opening");
		commandsName.put(Commands.PROG_ITEM.getCode(), "Programming and reading items");
		commandsName.put(Commands.GET_PLU.getCode(), "Get PLU turnovers by Z-report");
		commandsName.put(Commands.INF_ADD.getCode(), "Additional daily information");
		commandsName.put(Commands.REPORT_PLU.getCode(), "PLU report");
		commandsName.put(Commands.INF_USER.getCode(), "Information for operator");
		commandsName.put(Commands.GET_FM.getCode(), "Reading FM");
		commandsName.put(Commands.INF_DEVICE.getCode(), "Device information");
		commandsName.put(Commands.SEARCH_EJ_DOC.getCode(), "Search documents in EJ by date");
		commandsName.put(Commands.INF_EJ.getCode(), "Information from EJ");
		commandsName.put(Commands.PRINT_STAMP.getCode(), "Stamp operations (bitmap printing)");
		commandsName.put(Commands.LOAD_LOGO.getCode(), "Customer graphic logo loading.");
		commandsName.put(Commands.STAMP_LOGO.getCode(), "Stamp image loading.");
		commandsName.put(Commands.SRVICE.getCode(), "Service operations");
		// 0xFF is the one code parseCommand treats separately, masking it back to 255 so that this
		// key matches.
		commandsName.put(Commands.READ_WRITE_PARAMETERS.getCode(), "Read/Write parameters");

	}
}
