package ru.alleno.apprint;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class CpclTextDriver extends PrinterDriver {

    private String _fontName;
    private int _fontDotWidth, _fontDotHeight;
    private int _dotsPerRow;
    private int _rightMargin, _rightDotMargin;
    private int _leftMargin, _leftDotMargin;
    private int _topMargin, _topDotMargin;
    private int _bottomMargin, _bottomDotMargin;
    private int _carretYpos;
    private int _pageLinesCount;
    private PaperOrientation _orientation;
    private int _DPI;
    private String _encoding;

    public void Start()throws IOException
    {
        if(!_isReady)
        {
            ResetPrinter();

            _isReady = true;
            // Asks the printer for its print width and host identification; the replies are read
            // in this order in parseCPCLresponce.
            writeBytes("! U1 getvar \"ezpl.print_width\"\r\n");
            flush();
            writeBytes("! U1 getvar \"device.host_identification\"\r\n");
            flush();
            // If reading fails, the defaults are 575 dots and 203 DPI; these differ from the 200
            // DPI set by ResetPrinter.
            if(!parseCPCLresponce()){
                _dotsPerRow = 575;
                _DPI = 203;
            }
            SetFontSize(10);
        }
    }
    private boolean parseCPCLresponce(){
        try {

            BufferedReader inputBuff = new BufferedReader(new InputStreamReader(_inputStream));
            String responceString = "";
            // Read until both quoted values have been received
            int i = 0;
            // Stops after four quote characters, which is two quoted values; a closed stream
            // before that means no answer.
            while( i<4 ){
                int c = inputBuff.read();
                if( c < 0 )
                    return false;
                char ch = (char)c;
                if( ch == '\"' )
                    i++;
                responceString = responceString + ch;
            }
            List<String> responce = new ArrayList<>();
            Pattern pattern;
            Matcher matcher;  // Matcher for searching

            pattern = Pattern.compile("\"(.*?)\"");
            matcher = pattern.matcher(responceString);
            while(matcher.find()) {
                responce.add(matcher.group().substring(1, matcher.group().length() - 1));
            }
            // The first value is the width in dots and the second is the host identification. A
            // non-numeric width throws NumberFormatException, which is not caught here.
            parsePrintWidth(responce.get(0));
            parseDPI(responce.get(1));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    private void parseDPI(String hostIdentification) {
        String[] parts = hostIdentification.split(",");
        // Uses the third comma-separated field times 25 as the DPI, e.g. a field of "8" gives 200.
        // With fewer than four fields the DPI is left unchanged.
        if( parts.length >= 4 )
            _DPI = Integer.valueOf( parts[2] ) * 25;
    }

    private void parsePrintWidth(String PrintWidthLine){

        _dotsPerRow = Integer.valueOf(PrintWidthLine);

    }

    /**
     * Ends printer stream.
     */
    public void End()throws IOException
    {
        if(_isReady) {
            writeBytes("PRINT \n");
        }
        flush();
        ResetPrinter();
    }

    /**
     * Clear printer buffers.
     */
    public void ResetPrinter()throws IOException
    {
        // Resets the font at 10 cpi before the DPI is reset to 200, so the font dots come from the
        // previous DPI.
        Clean();
        // Default settings
        SetFontSize(10);
        _isReady = false;
        _DPI = 200;
        _dotsPerRow = 575;
        _carretYpos = 0;
        _pageLinesCount = 0;
        _rightMargin = _leftMargin = _bottomMargin = _topMargin = 0;
        _rightDotMargin = _leftDotMargin = _bottomDotMargin = _topDotMargin = 0;
    }

    /**
     * set Settings for Printer e.q. font
     */
    public void SetPrinterSettings(PrinterSettings printerSettings){
        if (printerSettings!=null)    {
            if ((printerSettings.getFontName()!=null)){
                _fontName = printerSettings.getFontName();
            }
        } else {
            // A null settings object sets the font name to ".TTF"; settings with a null font name
            // keep the previous one.
            _fontName = ".TTF";
        }
    }

    /**
     * Sets paper orientation to object
     * @param paramOrientation value from enum.
     */
    public void SetOrientation(PaperOrientation paramOrientation)throws IOException
    {
        if(paramOrientation==null)
            _orientation = PaperOrientation.PORTRAIT;
        else
            _orientation = (paramOrientation == PaperOrientation.PORTRAIT) ?
                    PaperOrientation.PORTRAIT : PaperOrientation.LANDSCAPE;
    }

    /**
     * Sets left margin width
     * @param chars width of margin
     */
    public void SetLeftMargin(int chars)throws IOException
    {
        _leftMargin = (chars<0) ? 0 : chars;
        this.calculateMargin();
    }

    /**
     * Sets right margin width
     * @param chars width of margin
     */
    public void SetRightMargin(int chars)throws IOException
    {
        _rightMargin = (chars<0) ? 0 : chars;
        this.calculateMargin();
    }

    /**
     * Sets top margin width
     * @param chars width of margin
     */
    public void SetTopMargin(int chars)
    {
        _topMargin = (chars<0) ? 0 : chars;
        this.calculateMargin();
    }

    /**
     * Sets bottom margin width
     * @param chars width of margin
     */
    public void SetBottomMargin(int chars)throws IOException
    {
        _bottomMargin = (chars<0) ? 0 : chars;
        this.calculateMargin();
    }

    /**
     * Bold printing
     * @param b true if use bold
     */
    public void SetBold(boolean b)throws IOException
    {
        _bold = b;
    }

    /**
     * Prints text in italic
     * @param b true if use italic
     */
    public void SetItalic(boolean b)throws IOException
    {
        _italic = b;
    }

    /**
     * Prints text underlined
     * @param b true if use underline
     */
    public void SetUnderline(boolean b)throws IOException
    {
        _underline = b;
    }

    /**
     * Prints text in double-strike
     * @param b true if use double-strike
     */
    public void SetDoubleStrike(boolean b)
    {
        // Not implemented
    }

    /**
     * Goes to next line
     */
    public void NextLine()
    {
        _data.append("\r\n");
        _pageLinesCount++;
    }

    /**
     * Starts new page. In CPCL carret Ypos are incremented.
     */
    public void NewPage()
    {
        // A last line without a newline counts too.
        if (_data.length() > 0 && _data.charAt(_data.length() - 1) != '\n')
            _pageLinesCount++;
        _data.append("\r\nENDML\r\n");
        switch (_orientation){
            case PORTRAIT:
                // Moves the next block down by the lines used so far plus both vertical margins.
                _carretYpos += _pageLinesCount*_fontDotHeight+_bottomDotMargin+_topDotMargin;
                _data.append("ML "+ Integer.toString(_fontDotHeight) + " T "+ _fontName +" "
                        + Integer.toString(_fontDotWidth) + " "
                        + Integer.toString(_fontDotHeight) + " "
                        + Integer.toString(_leftDotMargin) + " " + Integer.toString(_carretYpos) + "\r\n");
                break;
            case LANDSCAPE:
                // In landscape each page advances by the full row width plus the side margins.
                _carretYpos += _dotsPerRow+_rightDotMargin+_leftDotMargin;
                _data.append("ML "+ Integer.toString(_fontDotHeight) + " T270 "+ _fontName +" "
                        + Integer.toString(_fontDotWidth) + " "
                        + Integer.toString(_fontDotHeight) + " "
                        + Integer.toString(_dotsPerRow-_topDotMargin) + " " + Integer.toString(_carretYpos) + "\r\n");
                break;
            default:
        }
        _pageLinesCount = 0;
    }

    /**
     * Set paper type
     */
    public void SetPaperType(PaperType paperType)throws IOException
    {
        // Not implemented
    }

    /**
     * Sets initial font size
     * @param cpi font size (10, 12 cpi)
     */
    public void SetFontSize(int cpi)throws IOException
    {
        int _cpi = cpi > 0 ? cpi : 10;
        // Font dots come from the current DPI, e.g. 200 DPI at 10 cpi gives 20 dots wide and 30
        // dots high.
        _fontDotWidth = _DPI/_cpi;
        _fontDotHeight = _fontDotWidth+10;
        this.calculateMargin();
    }

    /**
     * Sets character encoding table
     * @param encodingName encoding table name
     */
    public void SetEncoding(String encodingName)
    {
        _encoding = encodingName;
    }

    /**
     * Add string to buffer
     * @param s String to print
     */
    public void AddText(String s)throws IOException
    {
        for(Character ch: s.toCharArray())
        {
            // Counts lines for the label height; a form feed is replaced by a page break and is
            // not written out.
            if (ch == '\n') _pageLinesCount++;
            else if (ch=='\f') {
                NewPage(); continue;
            }
            _data.append(ch);
        }
    }

    /**
     * Escaped string appending
     * @param s String to print as a Unicode escape sequence
     */
    public void AddEscapedText(String s)throws IOException
    {
        _data.append(StringEscapeUtils.unescapeJava(s));
    }

    /**
     * In CPCL draft mode is not implemented.
     * @param b draft mode flag
     */
    public void SetDraftMode(boolean b)throws IOException
    {

    }

    /**
     * Print text to printer.
     */
    public void Print() throws IOException
    {
        if(_orientation == PaperOrientation.PORTRAIT) {
            // The label height is the page offset plus the lines on the last page, e.g. 0 + 30*12
            // = 360 dots; a last line without a newline counts too.
            int lines = _pageLinesCount;
            if (_data.length() > 0 && _data.charAt(_data.length() - 1) != '\n')
                lines++;
            writeBytes("! 0 " + Integer.toString(_DPI) + " " + Integer.toString(_DPI) + " "
                + Integer.toString(_carretYpos + _fontDotHeight * lines) + " 1\r\n");
        } else {
            writeBytes("! 0 " + Integer.toString(_DPI) + " " + Integer.toString(_DPI) + " "
                    + Integer.toString(_carretYpos +_dotsPerRow) + " 1\r\n");
        }
        writeBytes("IN-DOTS\r\n");
        writeBytes("LABEL\r\n");
        writeBytes("CONTRAST 0\r\n");
        writeBytes("TONE 0\r\n");
        writeBytes("SPEED 5\r\n");
        writeBytes("PAGE-WIDTH "+Integer.toString(_dotsPerRow)+"\r\n");
        if(_orientation == PaperOrientation.PORTRAIT) {
            writeBytes("PREFEED "+Integer.toString( _topDotMargin )+"\r\n");
            writeBytes("POSTFEED "+Integer.toString( _bottomDotMargin )+"\r\n");
        } else {
            writeBytes("PREFEED "+Integer.toString( _leftDotMargin )+"\r\n");
            writeBytes("POSTFEED "+Integer.toString( _rightDotMargin )+"\r\n");
        }
        if (_bold) {
            // A line ending follows SETBOLD here.
            writeBytes("SETBOLD 3\r\n");
        }
        if(_orientation == PaperOrientation.PORTRAIT) {
            writeBytes("ML " + Integer.toString(_fontDotHeight) + " T " + _fontName + " "
                    + Integer.toString(_fontDotWidth) + " "
                    + Integer.toString(_fontDotHeight) + " "
                    + Integer.toString(_leftDotMargin) + " 0\r\n");
        } else {
            writeBytes("ML " + Integer.toString(_fontDotHeight) + " T270 " + _fontName + " "
                    + Integer.toString(_fontDotWidth) + " "
                    + Integer.toString(_fontDotHeight) + " "
                    + Integer.toString(_dotsPerRow-_topDotMargin) + " 0\r\n");
        }
        // Throws UnsupportedCharsetException if SetEncoding was never called or was given an
        // unknown name.
        write(_data.toString().getBytes(ApPrint.detectCharset(_encoding)));
        writeBytes("\r\nENDML\r\n");
        if (_bold) {
            writeBytes("SETBOLD 0\r\n");
        }
        End();
        flush();
        // Reports success to the handler, then quits the print thread's looper so that
        // PrintQueue's run method can finish.
        ApPrint._handler.obtainMessage( 0 ).sendToTarget();
        Looper.myLooper().quit();
    }

    private void calculateMargin(){
        // Margins are given in characters and converted with the character width, vertical margins
        // included.
        _topDotMargin = _topMargin*_fontDotWidth;
        _bottomDotMargin = _bottomMargin*_fontDotWidth;
        _leftDotMargin = _leftMargin*_fontDotWidth;
        _rightDotMargin = _rightMargin*_fontDotWidth;
    }

}
