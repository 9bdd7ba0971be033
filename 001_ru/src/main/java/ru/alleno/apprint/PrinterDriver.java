/*
 * Defines what a concrete printer driver must implement: style switches, margins, paper and
 * orientation, adding text, and a Start/Print/End cycle, all abstract here. The base class holds
 * shared state: style flags, a text buffer and _cpi starting at 12. It also supplies byte-level
 * helpers that write to the stream given to SetOutputStream, so that stream must be set before any
 * helper runs.
 */
package ru.alleno.apprint;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public abstract class PrinterDriver {

    /**
     * Start and end tag strings for bold, italic and underline, public constants shared with
     * callers.
     */
    public static final String TAG_BOLD_START = "<b>";
    public static final String TAG_ITALIC_START = "<i>";
    public static final String TAG_UNDERLINE_START = "<u>";

    public static final String TAG_BOLD_END = "</b>";
    public static final String TAG_ITALIC_END = "</i>";
    public static final String TAG_UNDERLINE_END = "</u>";

    private Context context;

    protected int _cpi = 12;

    protected BufferedOutputStream out;

    protected BufferedInputStream _inputStream;

    protected boolean _isReady;

    protected StringBuilder _data;

    protected boolean _italic;

    protected boolean _bold;

    protected boolean _underline;

    protected boolean _draft;


    public void setContext(Context _context){
        context = _context;
    }

    public Context getContext(){
        return context;
    }

    /**
     * Returns null until setVariables or Clean has created the buffer.
     */
    public StringBuilder GetPrintData() {
    	return _data;
    }

    public abstract void Start() throws IOException;

    /**
     * Does nothing here; a driver that needs the content type or encoding overrides this method
     * and SetEncoding.
     */
    public void SetContentType(int n) {
    	
    }

    public void SetEncoding(String s) {
    	
    }

    public abstract void Print() throws IOException;

    public abstract void ResetPrinter() throws IOException;

    public abstract void SetBold(boolean bval) throws IOException;

    public abstract void SetItalic(boolean bval) throws IOException;

    public abstract void SetUnderline(boolean bval) throws IOException;

    public abstract void SetDraftMode(boolean bval) throws IOException;

    public abstract void NewPage();

    public abstract void End() throws IOException;

    public abstract void AddText(String text) throws IOException;

    public abstract void AddEscapedText(String text) throws IOException;


    public abstract void NextLine();

    public abstract void SetFontSize(int cpi) throws IOException;

    public abstract void SetDoubleStrike(boolean bval);

    public abstract void SetLeftMargin(int n) throws IOException;

    public abstract void SetRightMargin(int n) throws IOException;

    public abstract void SetTopMargin(int n);

    public abstract void SetBottomMargin(int n) throws IOException;

    public abstract void SetOrientation(PaperOrientation paperOrientation) throws IOException;

    public abstract void SetPaperType(PaperType paperType) throws IOException;

    public abstract void SetPrinterSettings(PrinterSettings settings);

    public void SetOutputStream (BufferedOutputStream os) {
        out = os;
    }

    public void setInputStream (BufferedInputStream is) { _inputStream = is;}

    protected void writeBytes(String s) throws IOException {
        // Writes one byte per char through a narrowing cast that keeps only the low 8 bits, so 'A'
        // (65) writes 65 while a char of 0x0416 writes 0x16.
        for (int i = 0, len = s.length(); i < len; i++) {
            out.write((byte) s.charAt(i));
        }
    }

    protected void flush() throws IOException {
        out.flush();
    }

    protected void write(byte[] bytes) throws IOException {
        out.write(bytes);
    }

    /**
     * Resets the buffer and the ready and style flags; draft starts true while bold, italic and
     * underline start false.
     */
    protected void setVariables() {
        _data = new StringBuilder();
        _isReady = false;
        _italic = false;
        _bold = false;
        _underline = false;
        _draft = true;
    }

    /**
     * Replaces only the text buffer and leaves the style flags and ready state as they were.
     */
    protected void Clean() {
        _data = new StringBuilder();
    }



}
