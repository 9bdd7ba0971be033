/*
 * Turns generic print-driver calls into command strings for the printer family held in _printer,
 * so one class serves several text printer types. Setup commands such as reset, margins,
 * orientation, paper and pitch go straight to writeBytes. Text, line breaks and page breaks
 * collect in the inherited _data buffer. Bold, italic and underline travel as <b>, <i> and <u>
 * tags that AddText swaps for the family's codes before encoding. Start comes first; Print writes
 * the buffer, flushes, calls End, signals ApPrint's handler and quits the calling thread's looper.
 */
package ru.alleno.apprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Драйвер текстового принтера
 */
public class TextDriver extends PrinterDriver {

	/**
	 * Код кодировки CP 866 принтера Star Micronics
	 */
	public static final char STAR_MICRONICS_CP866_CODE = (char) 8;

	/**
	 * Код кодировки CP 857 принтера Star Micronics
	 */
	public static final char STAR_MICRONICS_CP857_CODE = (char) 10;

	/**
	 * Printer family; every method branches on it, and families with no branch in a method get no
	 * output from it.
	 */
	private Printers _printer;
    /**
     * Character set used by AddText to turn text into bytes; it is windows-1251 until SetEncoding
     * changes it.
     */
    private String _encoding;
	/**
	 * Blank lines that Print appends for ESCPOS only; SetBottomMargin sets it and ResetPrinter
	 * sets it back to 0.
	 */
	private int _bottomMarginLines;

	public TextDriver(Printers printer) {
		super();

		_printer = printer;
		_encoding = "windows-1251";
	}

	/** {@inheritDoc} */
	@Override
	public void Start() throws IOException {
		// The _isReady guard makes repeated Start calls harmless until End clears the flag.
		if (_isReady)
			return;

		setVariables();
		_isReady = true;

		if (_printer == Printers.HPPCL)
			// UEL для HPPCL
			writeBytes("\033%-12345X");

		if (_printer == Printers.ESCPOS)
			// Сброс принтера
			writeBytes("\033@");

		// ResetPrinter runs after the family prefix, so an HPPCL job gets both UEL and its reset,
		// and ESCPOS only clears its stored bottom margin.
		ResetPrinter();
	}

	/** {@inheritDoc} */
	@Override
	public void End() throws IOException {
		// End does nothing unless Start ran, so Print calling End after a manual End writes no
		// second HPPCL trailer.
		if (!_isReady)
			return;

		if (_printer == Printers.HPPCL) {
			// Сброс принтера
			ResetPrinter();
			writeBytes("\033%-12345X");
		}

		flush();
		_isReady = false;
	}

	/** {@inheritDoc} */
	@Override
	public void ResetPrinter() throws IOException {
		if (_printer == Printers.HPPCL)
			writeBytes("\033E");
		else if (_printer == Printers.ESCP || _printer == Printers.ESCP2
				|| _printer == Printers.ESCP_9PIN) {
			writeBytes("\033@");
		} else if (_printer == Printers.ESCPOS) {
			_bottomMarginLines = 0;
		} else if (_printer == Printers.STAR_MICRONICS) {
			writeBytes("\033@");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetPrinterSettings(PrinterSettings printerSettings) {
		// nothing
	}

	/** {@inheritDoc} */
	@Override
	public void SetOrientation(PaperOrientation paramOrientation) throws IOException {
		// Stays empty for families other than HPPCL and ESCPOS, so writeBytes gets an empty string
		// for them.
		String _orientation = "";
		if (paramOrientation == PaperOrientation.LANDSCAPE) {
			if (_printer == Printers.HPPCL)
				_orientation = "\033&l1O";
			else if (_printer == Printers.ESCPOS)
				_orientation = String.format("\033V%c", (char) 1);
		}
		if (paramOrientation == PaperOrientation.PORTRAIT) {
			if (_printer == Printers.HPPCL)
				_orientation = "\033&l0O";
			else if (_printer == Printers.ESCPOS)
				_orientation = String.format("\033V%c", (char) 0);
		}
		writeBytes(_orientation);
	}

	/** {@inheritDoc} */
	@Override
	public void SetLeftMargin(int margin) throws IOException {
		if (_printer == Printers.ESCP_9PIN || _printer == Printers.ESCP
				|| _printer == Printers.ESCP2) {
			// The margin goes out as one raw char, not as decimal digits.
			writeBytes(String.format(Locale.US, "\033l%c", (char) margin));
		} else if (_printer == Printers.ESCPOS) {
			// для ESCPOS левый отступ не задаётся
		} else if (_printer == Printers.HPPCL) {
			writeBytes(String.format("\033&a%dL", margin));
		} else if (_printer == Printers.STAR_MICRONICS) {
			// Отступ передаётся младшим и старшим байтами
			int _nH = margin / 256;
			int _nL = margin % 256;
			// Low byte first: a margin of 300 gives _nL = 44 and _nH = 1.
			writeBytes(String.format("\035L%c%c", (char) _nL, (char) _nH));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetRightMargin(int margin) throws IOException {
		// Zero or negative margins send nothing for every family.
		if (margin > 0) {
			if (_printer == Printers.ESCP_9PIN || _printer == Printers.ESCP
					|| _printer == Printers.ESCP2) {
				writeBytes(String.format("\033Q%c", (char) margin));
			} else if (_printer == Printers.HPPCL) {
				writeBytes(String.format("\033&a%dM", margin));
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetTopMargin(int lines) {
		// Only ESCPOS gets a top margin, made by sending the given number of blank lines at once.
		if (lines > 0 && _printer == Printers.ESCPOS) {
			for (int i = 0; i < lines; i++)
				try {
					writeBytes("\n");
				} catch (IOException e) {
					// A failed write is logged and ends the loop, because this method does not
					// throw IOException.
					e.printStackTrace();
					break;
				}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetBottomMargin(int lines) throws IOException {
		// For ESCPOS the count is only stored and used later by Print; HPPCL gets its command at
		// once.
		if (lines > 0) {
			if (_printer == Printers.HPPCL)
				writeBytes(String.format("\033&l%dF", lines));
			else if (_printer == Printers.ESCPOS)
				_bottomMarginLines = lines;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetBold(boolean bold) throws IOException {
		// Tags are sent only when the state changes, so calling SetBold(true) twice adds one <b>.
		// For STAR_MICRONICS the tag becomes an empty string in AddText and nothing is written.
		if(bold != _bold) {
			if(bold)
				AddText("<b>");
			else
				AddText("</b>");
			_bold = bold;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetItalic(boolean italic) throws IOException {
		if(italic != _italic) {
			if(italic)
				AddText("<i>");
			else
				AddText("</i>");
			_italic = italic;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetUnderline(boolean underline) throws IOException {
		if (underline != _underline) {
			if (underline)
				AddText("<u>");
			else
				AddText("</u>");
			_underline = underline;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetDoubleStrike(boolean doubleStrike) {
		// nothing
	}

	/** {@inheritDoc} */
	@Override
	public void SetPaperType(PaperType paperType) throws IOException {
		String text = "";
		// Only HPPCL maps paper types to commands; for other families, or a type not listed, text
		// stays empty.
		if (_printer == Printers.HPPCL) {
			if (paperType == PaperType.A3)
				text = "\033&l27A";
			if (paperType == PaperType.A4)
				text = "\033&l26A";
			if (paperType == PaperType.A5)
				text = "\033&l4A";
			if (paperType == PaperType.A6)
				text = "\033&l24A";
			if (paperType == PaperType.B5)
				text = "\033&l100A";
			if (paperType == PaperType.C5)
				text = "\033&l91A";
			if (paperType == PaperType.COMMERCIAL_10)
				text = "\033&l81A";
            if (paperType == PaperType.CUSTOM)
				text = "\033&l101A";
			if (paperType == PaperType.EXECUTIVE)
				text = "\033&l1A";
			if (paperType == PaperType.INTERNATIONAL_C5)
				text = "\033&l91A";
			if (paperType == PaperType.INTERNATIONAL_DL)
				text = "\033&l90A";
			if (paperType == PaperType.LEGAL)
				text = "\033&l3A";
			if (paperType == PaperType.LETTER)
				text = "\033&l2A";
		}
		writeBytes(text);
	}

	/** {@inheritDoc} */
	@Override
	public void NextLine() {
		_data.append("\r\n");
	}

	/** {@inheritDoc} */
	@Override
	public void NewPage() {
		// ESCPOS gets five line feeds in place of a form feed, the same swap AddText makes for \f.
		if (_printer == Printers.ESCPOS) {
			for (int i = 0; i < 5; i++)
				_data.append("\n");
		} else {
			_data.append("\f");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetEncoding(String encoding) {
		_encoding = encoding;
	}

	/** {@inheritDoc} */
	@Override
	public void SetDraftMode(boolean draft) throws IOException {
		// nothing
	}



	private int getPCLNormalFontID() {
		SharedPreferences prefs = getContext().getSharedPreferences(
				"AgentP2Prefs", Context.MODE_PRIVATE);
		return prefs.getInt("CStructPrint_Font_Normal", -1);
	}

	private int getPCLBoldFontID() {
		SharedPreferences prefs = getContext().getSharedPreferences(
				"AgentP2Prefs", Context.MODE_PRIVATE);
		return prefs.getInt("CStructPrint_Font_Bold", -1);
	}

	private int getPCLItalicFontID() {
		SharedPreferences prefs = getContext().getSharedPreferences(
				"AgentP2Prefs", Context.MODE_PRIVATE);
		return prefs.getInt("CStructPrint_Font_Italic", -1);
	}

	private int getPCLBoldItalicFontID() {
		SharedPreferences prefs = getContext().getSharedPreferences(
				"AgentP2Prefs", Context.MODE_PRIVATE);
		return prefs.getInt("CStructPrint_Font_BoldItalic", -1);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see PrinterDriver#AddText(String)
	 */
	@Override
	public void AddText(String text) throws IOException {
		StringBuilder _text = new StringBuilder(text);
		String _bold_start = "";
		String _italic_start = "";
		String _underline_start = "";
		String _bold_finish = "";
		String _italic_finish = "";
		String _underline_finish = "";

		// Only the normal-font preference is read here; -1 means none was stored.
		int pcl_normal_fontID = getPCLNormalFontID();

		if (_printer == Printers.ESCP_9PIN || _printer == Printers.ESCP
				|| _printer == Printers.ESCP2) {
			// Old Epsons:
			_bold_start = "\033E";
			_italic_start = "\0334";
			_underline_start = "\033-1";
			_bold_finish = "\033F";
			_italic_finish = "\0335";
			_underline_finish = "\033-0";
		} else if (_printer == Printers.ESCPOS) {

			_bold_start = String.format("\033E%c", (char) 1);
			_italic_start = String.format("\0334%c", (char) 1);
			_underline_start = String.format("\033-%c", (char) 1);
			_bold_finish = String.format("\033E%c", (char) 0);
			_italic_finish = String.format("\0334%c", (char) 0);
			_underline_finish = String.format("\033-%c", (char) 0);

		} else if (_printer == Printers.HPPCL) {

			_bold_start = "\033(s3B";
			_italic_start = "\033(s1S";
			_underline_start = "\033&d1D";
			_bold_finish = "\033(s0B";
			_italic_finish = "\033(s0S";
			_underline_finish = "\033&d@";
		}

		// For families with no codes (STAR_MICRONICS) the tags are replaced by empty strings and
		// so removed.
		replaceAll(_text, "<b>", _bold_start);
		replaceAll(_text, "</b>", _bold_finish);
		replaceAll(_text, "<i>", _italic_start);
		replaceAll(_text, "</i>", _italic_finish);
		replaceAll(_text, "<u>", _underline_start);
		replaceAll(_text, "</u>", _underline_finish);
		if (_printer == Printers.ESCPOS)
			replaceAll(_text, "\f", "\n\n\n\n\n");
		
		// A call whose text was only tags, on a family with no codes, ends up empty and writes
		// nothing, not even the font or code-page command.
		if (_text.length() > 0) {
            // Выбор шрифта для HPPCL
            if (_printer == Printers.HPPCL)
                if (pcl_normal_fontID != -1) {
                    // The HPPCL font command is sent on each non-empty call, before the buffered
                    // text, built from the stored font ID, or "\033(3R" when the ID is -1.
                    String fontSelectCommand = "\033(" + pcl_normal_fontID + "X";
                    writeBytes(fontSelectCommand);
                } else {
                    writeBytes("\033(3R");
                }

            if (_printer == Printers.STAR_MICRONICS) {
                Character encodingSetCommand = null;
                // Names are matched without regard to case, so "CP866" and "ibm866" both select
                // the CP866 code; other encodings send no code-page command.
                if (_encoding.compareToIgnoreCase("cp866") == 0 || _encoding.compareToIgnoreCase("ibm866") == 0)
                    encodingSetCommand = STAR_MICRONICS_CP866_CODE;
                else if (_encoding.compareToIgnoreCase("cp857") == 0 || _encoding.compareToIgnoreCase("ibm857") == 0)
                    encodingSetCommand = STAR_MICRONICS_CP857_CODE;

                if(encodingSetCommand != null)
                    writeBytes("\033t"+encodingSetCommand);
            }

            // If getStringBytes returns null nothing is appended; otherwise each byte goes into
            // _data as one char.
            byte[] bt = ApPrint.getStringBytes(_text.toString(), _encoding);
			if (bt != null) {
				for (int i = 0; i < bt.length; i++)
					_data.append((char) bt[i]);
			}
		}

	}

	/**
	 * Заменяет все вхождения последовательности findString в исходной
	 * последовательности например, replaceAll(new StringBuilder("aaa"), "a",
	 * "bc"); -> bcbcbc
	 * 
	 * @param src
	 *            исходная последовательность
	 * @param findStr
	 *            заменяемая последовательность
	 * @param replaceStr
	 *            новая последовательность
	 */
	public static void replaceAll(StringBuilder src, String findStr,
			String replaceStr) {
		// The search resumes after the inserted text, so a replacement that holds findStr is not
		// replaced again. Example: removing "<b>" from "<b>x<b>" finds index 0, resumes at 0 in
		// "x<b>", finds index 1, and leaves "x".
		int lastIndex = src.indexOf(findStr);
		while (lastIndex != -1) {
			src.replace(lastIndex, lastIndex + findStr.length(), replaceStr);
			lastIndex += replaceStr.length();
			lastIndex = src.indexOf(findStr, lastIndex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void SetFontSize(int cpi) throws IOException {

		// Zero is ignored and keeps the previous _cpi.
		if (cpi == 0)
			return;
		_cpi = cpi;

		if (_printer == Printers.ESCP_9PIN || _printer == Printers.ESCP
				|| _printer == Printers.ESCP2) {

            // Tests run in order, so the first match wins. On ESCP_9PIN the 7.5 and 15 cases are
            // skipped: cpi 7 falls to the <=10 branch, and cpi 15 falls to the <=17 branch, giving
            // "\033!" with char 4. Because _cpi is an int, only 7 or less reaches the 7.5 test.
            if (_cpi <= 5)
                writeBytes(String.format("\033!%c", (char) 32));
            else if (_cpi == 6)
                writeBytes(String.format("\033!%c", (char) 33));
            else if (_cpi <= 7.5 && _printer != Printers.ESCP_9PIN)
                writeBytes(String.format("\033!%c\033g", (char) 33));
            else if (_cpi <= 10)
                writeBytes(String.format("\033!%c", (char) 0));
            else if (_cpi <= 12)
                writeBytes(String.format("\033!%c", (char) 1));
            else if (_cpi <= 15 && _printer != Printers.ESCP_9PIN)
                writeBytes(String.format("\033g"));
            else if (_cpi <= 17)
                writeBytes(String.format("\033!%c", (char) 4));
            else
                writeBytes(String.format("\033!%c", (char) 5));

		} else if (_printer == Printers.HPPCL) {
			// (s<n>H - шаг символов в CPI
			writeBytes(String.format("\033(s%dH", _cpi));
		} else if (_printer == Printers.ESCPOS) {
			// Three steps: up to 8 cpi gives char 2, 9 to 10 give char 1, anything larger gives
			// char 0.
			if (_cpi <= 8)
				writeBytes(String.format("\033M%c", (char) 2));
			else if (_cpi <= 10)
				writeBytes(String.format("\033M%c", (char) 1));
			else
				writeBytes(String.format("\033M%c", (char) 0));
		}

	}

	/** {@inheritDoc} */
	@Override
	public void Print() throws IOException {

		// The ESCPOS bottom margin is added here, after all content, as blank lines.
		if (_printer == Printers.ESCPOS)
			for (int i = 0; i < _bottomMarginLines; i++)
				_data.append("\n");

		// The whole buffered document goes out in one writeBytes call.
		writeBytes(_data.toString());
		flush();
		End();
		// Message 0 tells ApPrint's handler that printing is done.
		ApPrint._handler.obtainMessage(0).sendToTarget();
		// Looper.myLooper() returns null on a thread with no looper, so Print must run on a looper
		// thread; quitting ends that thread's message loop.
		Looper.myLooper().quit();
	}

    @Override
    public void AddEscapedText(String text) throws IOException {
        String out = StringEscapeUtils.unescapeJava(text);
        _data.append(out);
    }
}
