/*
 * Turns plain text into a ZPL label for a label printer. Start resets state, sends ~HI and ^HH
 * queries and reads the replies to set the DPI and dots per row, falling back to 575 dots at 203
 * DPI. It then sizes the font and opens a label format. AddText and AddEscapedText only add to
 * _text. Print lays each line out as a ^FO/^FB/^A@/^FD field in _data while moving a caret for
 * portrait or landscape, writes the label length and the fields, and closes the label through End.
 * Margins are kept in characters and turned into dots by font width, and Start's reset clears
 * them, so they must be set after Start.
 */
package ru.alleno.apprint;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringEscapeUtils;

public class ZplTextDriver extends PrinterDriver {
    /**
     * Dots per inch, taken from the host identification reply or 203 by default; SetFontSize
     * divides it by characters per inch.
     */
    private int _DPI;
    private int _bottomMargin;
    private int _topMargin;
    private int _leftMargin;
    private int _rightMargin;
    private int _topDotMargin;
    private int _bottomDotMargin;
    private int _leftDotMargin;
    private int _rightDotMargin;

    private int _fontDotHeight;
    private int _fontDotWidth;
    private String _fontName;

    /**
     * Printable width in dots; in landscape it is also the step from one page to the next.
     */
    private int _dotsPerRow;
    /**
     * Caret positions in dots: in portrait Y grows down the label, and in landscape X starts at 0
     * and goes negative line by line.
     */
    private int _carretYpos;
    private int _carretXpos;
    private String _text;
    private PaperOrientation _orientation;

    /**
     * Sum of the page widths already passed in landscape; it is added to each field's Y and to the
     * label length.
     */
    private int _landscapeOffset;

    /**
     * Margins are counted in characters, so each becomes dots through the font width; for example,
     * 2 characters at a 10-dot font give 20 dots. Every margin or font change calls this so the
     * dot values stay current.
     */
    private void calculateMargin() {
        _topDotMargin = _topMargin * _fontDotWidth;
        _bottomDotMargin = _bottomMargin * _fontDotWidth;
        _leftDotMargin = _leftMargin * _fontDotWidth;
        _rightDotMargin = _rightMargin * _fontDotWidth;
    }

    @Override
    public void Start() throws IOException {
        // Only the first call after a reset does the handshake; _isReady is set first so that End
        // later closes the format opened at the end of this block.
        if (!_isReady) {
            ResetPrinter();
            _isReady = true;
            // request host identification and host configuration to detect DPI and print width
            String zpl = "^XA~HI^XZ";
            writeBytes(zpl);

            flush();

            zpl = "^XA" +
                    "^HH" +
                    "^XZ";
            writeBytes(zpl);

            flush();

            // When no reply line can be read, a 575-dot row at 203 DPI is assumed.
            if (!parseZPLresponce()) {
                _dotsPerRow = 575;
                _DPI = 203;
            }
            // The font is recomputed here because ResetPrinter sized it while _DPI was still 0,
            // which gave a width of 0.
            SetFontSize(20);
            // Opens the label format that Print fills and End closes with ^XZ; ^CI28 selects
            // UTF-8, the encoding Print writes in.
            writeBytes("^XA^CI28");
        }
    }

    private boolean parseZPLresponce() {
        boolean parsed = false;
        try {
            // The first reply line is read as the ~HI answer; after it, at most 20 lines of the
            // ^HH configuration are scanned for the PRINT WIDTH entry.
            BufferedReader inputBuff = new BufferedReader(new InputStreamReader(_inputStream));
            String line = inputBuff.readLine();

            if (line != null) {
                parseHostIdentification(line);
                for (int i = 0; i < 20; i++) {
                    line = inputBuff.readLine();
                    if (line == null)
                        break;
                    if (line.contains("PRINT WIDTH")) {
                        parsePrintWidth(line);
                        break;
                    }
                }
                // Reports success once a first line was read, whether or not a width line turned
                // up.
                parsed = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    private void parseHostIdentification(String hostIdentification) {
        // With fewer than four comma-separated fields _DPI stays unchanged; otherwise the third
        // field is multiplied by 25. A non-numeric field throws NumberFormatException, which only
        // the IOException catch above would not stop.
        String[] parts = hostIdentification.split(",");
        if (parts.length >= 4) {
            _DPI = Integer.valueOf(parts[2]) * 25;
        }
    }

    private void parsePrintWidth(String PrintWidthLine) {
        int begIdx = 0;
        int endIdx;
        // The width is the leading number before the first space after trimming; for example, "576
        // dots PRINT WIDTH" gives 576.
        String s = PrintWidthLine.trim();
        endIdx = s.indexOf(" ");
        _dotsPerRow = Integer.valueOf(s.substring(begIdx, endIdx));
    }

    @Override
    public void End() throws IOException {
        // ^XZ is sent only when Start opened a format; the reset afterwards clears margins, caret,
        // DPI and width for the next job.
        if (_isReady) {
            writeBytes("^XZ");
        }
        flush();
        ResetPrinter();
    }

    @Override
    public void ResetPrinter() throws IOException {
        Clean();
        SetFontSize(20);
        _isReady = false;

        _dotsPerRow = 0;
        _DPI = 0;

        _text = "";

        _landscapeOffset = 0;

        _carretYpos = 0;
        _carretXpos = 0;

        _rightMargin = 0;
        _leftMargin = 0;
        _bottomMargin = 0;
        _topMargin = 0;

        _rightDotMargin = 0;
        _leftDotMargin = 0;
        _bottomDotMargin = 0;
        _topDotMargin = 0;
    }

    @Override
    public void SetPrinterSettings(PrinterSettings printerSettings) {
        if (printerSettings != null &&
                printerSettings.getFontName() != null) {
            _fontName = printerSettings.getFontName();
        }
    }

    @Override
    public void SetOrientation(PaperOrientation paramOrientation) throws IOException {
        if (paramOrientation == null) {
            _orientation = PaperOrientation.PORTRAIT;
        } else {
            // Any value other than PORTRAIT is treated as landscape, and null falls back to
            // portrait.
            _orientation = (paramOrientation == PaperOrientation.PORTRAIT) ? PaperOrientation.PORTRAIT : PaperOrientation.LANDSCAPE;
        }
    }

    @Override
    public void SetLeftMargin(int chars) throws IOException {
        // Negative margins are clamped to 0; the setters below do the same.
        _leftMargin = chars < 0 ? 0 : chars;
        calculateMargin();
    }

    @Override
    public void SetRightMargin(int chars) throws IOException {
        _rightMargin = chars < 0 ? 0 : chars;
        calculateMargin();
    }

    @Override
    public void SetTopMargin(int chars) {
        _topMargin = chars < 0 ? 0 : chars;
        calculateMargin();
    }

    @Override
    public void SetBottomMargin(int chars) throws IOException {
        _bottomMargin = chars < 0 ? 0 : chars;
        calculateMargin();
    }

    @Override
    public void SetBold(boolean b) throws IOException {
        _bold = b;
    }

    @Override
    public void SetItalic(boolean b) throws IOException {
        _italic = b;
    }

    @Override
    public void SetUnderline(boolean b) throws IOException {
        _underline = b;
    }

    @Override
    public void SetDoubleStrike(boolean b) {
    }

    @Override
    public void NextLine() {
        switch (_orientation) {
            case PORTRAIT:
                // Each line takes the font height plus 5 dots of spacing, so a 20-dot font moves
                // 25 dots per line.
                _carretYpos = _carretYpos + _fontDotHeight + 5;
                break;

            case LANDSCAPE:
                // In landscape, lines step across the row, so X decreases; once its distance
                // passes the row width minus the bottom margin, a new page starts.
                _carretXpos = _carretXpos - _fontDotHeight - 5;
                if (Math.abs(_carretXpos) > _dotsPerRow - _bottomDotMargin) {
                    NewPage();
                }
                break;
        }
    }

    @Override
	public void NewPage() {
        switch (_orientation) {
            case PORTRAIT:
                // Portrait output is one continuous label, so a page break only inserts the gap of
                // the bottom and top margins.
                _carretYpos = _carretYpos + _bottomDotMargin + _topDotMargin;
                break;

            case LANDSCAPE:
                // Landscape pages are laid end to end: the offset grows by a full row width and X
                // returns to 0.
                _landscapeOffset = _landscapeOffset + _dotsPerRow;
                _carretXpos = 0;
                break;
        }
    }

    @Override
    public void SetPaperType(PaperType paperType) throws IOException {
    }

    @Override
    public void SetFontSize(int cpi) throws IOException {
        cpi = cpi <= 0 ? 10 : cpi;
        // Integer division: at 203 DPI and 20 cpi the width is 10 dots and the height 20; a
        // non-positive cpi falls back to 10.
        _fontDotWidth = _DPI / cpi;
        _fontDotHeight = _fontDotWidth + 10;

        calculateMargin();
    }

    @Override
    public void AddText(String text) throws IOException {
        _text += text;
    }

    @Override
    public void AddEscapedText(String text) throws IOException {
        // Java escapes in the argument are turned into real characters, so a written \n becomes a
        // line break for the split in convertTextToZPL.
        _text += StringEscapeUtils.unescapeJava(text);
    }

    @Override
    public void SetDraftMode(boolean b) throws IOException {
        _draft = b;
    }

    private void convertTextToZPL() {
        calculateMargin();
        // Width of each one-line ^FB block: the row minus the left and right margins, for example
        // 575 - (20 + 20) = 535.
        int textFieldWidth = _dotsPerRow - (_leftDotMargin + _rightDotMargin);

        // split drops trailing empty strings, so the advance past the last line is done below. For
        // example, "a\n\nb" gives ["a", "", "b"].
        String[] parts = _text.split("\n");

        for (int i = 0; i < parts.length; i++) {
            // An empty part is a blank line and only advances the caret.
            if (parts[i].equals("")) {
                NextLine();
            } else {
                switch (_orientation) {
                    case PORTRAIT:
                        // Portrait fields start at the left margin and are shifted down by the top
                        // margin; ^A@N draws the font unrotated with the set height, width and
                        // font name.
                        _carretXpos = _leftDotMargin;
                        _data.append("^FO " + _carretXpos + ", " + (_carretYpos + _topDotMargin));
                        _data.append("^CI28");
                        _data.append("^FB " + textFieldWidth + ",1,0,L,0");
                        _data.append("^A@N, " + _fontDotHeight + ", " + _fontDotWidth + ", " + _fontName);
                        _data.append("^FD" + parts[i] + "^FS");
                        break;

                    case LANDSCAPE:
                        _carretYpos = _leftDotMargin + _landscapeOffset;
                        // Rotated layout (^A@R): X counts back from the far edge of the row by the
                        // font height and top margin and moves with the caret, while Y is the left
                        // margin plus the landscape page offset.
                        _data.append("^FO " + (_dotsPerRow - _fontDotHeight + _carretXpos - _topDotMargin) + ", " + _carretYpos);
                        _data.append("^CI28");
                        _data.append("^FB " + textFieldWidth + ",1,0,L,0");
                        _data.append("^A@R, " + _fontDotHeight + ", " + _fontDotWidth + ", " + _fontName);
                        _data.append("^FD" + parts[i] + "^FS");
                        break;
                }
                // The last part does not advance the caret here; that is done after the loop.
                if (i + 1 != parts.length) {
                    NextLine();
                }
            }
        }

        // The caret moves past the last line, with or without a trailing newline, so the label
        // length covers that line.
        if (!_text.equals("")) {
            NextLine();
        }
    }

    @Override
    public void Print() throws IOException {
        convertTextToZPL();

        int LabelLenght;
        // The portrait length is the caret's final Y plus both margins: "a\nb" with a 20-dot font
        // ends at Y 50, so 10-dot margins give ^LL70. Landscape uses whole page widths.
        if (_orientation == PaperOrientation.PORTRAIT) {
            LabelLenght = _topDotMargin + _carretYpos + _bottomDotMargin;
        } else {
            LabelLenght = _dotsPerRow + _landscapeOffset;
        }

        writeBytes("^LL" + LabelLenght);
        // The fields are sent as UTF-8 to match the ^CI28 set at Start.
        write(_data.toString().getBytes("UTF-8"));
        flush();
        // End sends ^XZ and then resets all state, so the length and the fields have to be written
        // before it.
        End();
        // Message 0 tells ApPrint's handler that the job is done, and then the current thread's
        // Looper is quit, so Print has to run on a thread that has a Looper.
        ApPrint._handler.obtainMessage(0).sendToTarget();
        Looper.myLooper().quit();
    }
}
