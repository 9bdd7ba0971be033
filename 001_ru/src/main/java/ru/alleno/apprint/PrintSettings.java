/*
 * Holds one print job's options as plain mutable fields, set through public setters and read
 * through protected getters by package or subclass code. Several options also have an int or
 * String setter: int codes map to enum constants, and String names go through Enum.valueOf. The
 * constructor sets the defaults (letter paper, portrait, generic text printer, color, text
 * document) and the thermal printer list, while encoding, content type, font size, margins and
 * draft mode start at null, zero or false.
 */
package ru.alleno.apprint;

import java.util.ArrayList;

public class PrintSettings {

    private PaperType _paperType;

    private PaperOrientation _orientation;

    private Printers _printerType;

    private String _encoding;

    /**
     * The constructor fills this with five printer types, so package or subclass code can test
     * membership, e.g. contains(Printers.ONEIL) is true.
     */
    protected ArrayList<Printers> _thermalPrinters = new ArrayList<>();

    // 1 - GrayScale
    // 0 - Color
    private int _grayScale;

    private int fontSize;

    private int _LMargin, _RMargin, _TMargin, _BMargin;

    private boolean _draftMode;

    protected String _formFeed;

    private ContentTypes _contentType;
    private DocumentsTypes _documentType;

    public void SetDocumentType(DocumentsTypes documentType) {
        _documentType = documentType;
    }

    /**
     * Only 0 gives a text document; any other value, such as 1 or -5, gives HTML.
     */
    public void SetDocumentType(int documentType) {
        if (documentType == 0)
            _documentType = DocumentsTypes.TEXT_DOCUMENT;
        else
            _documentType = DocumentsTypes.HTML_DOCUMENT;
    }

    protected DocumentsTypes GetDocumentType() {
        return _documentType;
    }

    /**
     * 0 selects file content and every other value selects text content; GetContentType maps back
     * to the same two codes.
     */
    public void SetContentType(int contentType) {
        if (contentType == 0)
            _contentType = ContentTypes.HTML_FILE_CONTENT;
        else
            _contentType = ContentTypes.HTML_TEXT_CONTENT;
    }

    protected int GetContentType() {
        // Until SetContentType is called the field is null, which is not the file constant, so
        // this returns 1.
        return (_contentType == ContentTypes.HTML_FILE_CONTENT) ? 0 : 1;
    }

    public void SetPrinterType(Printers printerType) {
        _printerType = printerType;
    }

    /**
     * The string must match a constant name exactly, e.g. "ZPL"; valueOf throws
     * IllegalArgumentException for "zpl" and NullPointerException for null.
     */
    public void SetPrinterType(String printerType) {
        _printerType = Printers.valueOf(printerType);
    }

    protected Printers GetPrinterType() {
        return _printerType;
    }

    public void SetPaperType(PaperType printPaperType) {
        _paperType = printPaperType;
    }

    /**
     * The string must equal a PaperType constant name, as in SetPrinterType(String).
     */
    public void SetPaperType(String paperType) {
        _paperType = PaperType.valueOf(paperType);
    }

    protected PaperType GetPaperType() {
        return _paperType;
    }

    public void SetEncoding(String encoding) {
        _encoding = encoding;
    }

    protected String GetEncoding() {
        return _encoding;
    }


    public void SetDraftMode(boolean bval) {
        _draftMode = bval;

    }

    protected boolean GetDraftMode() {
        return _draftMode;
    }

    public void SetFontSize(int cpi) {
        fontSize = cpi;

    }


    protected int GetFontSize() {
        return fontSize;
    }

    /**
     * Stores each side through its own setter without any range check, so negative values are kept
     * as given.
     */
    public void SetMargins(int L, int R, int T, int B) {
        SetLeftMargin(L);
        SetRightMargin(R);
        SetTopMargin(T);
        SetBottomMargin(B);
    }

    public void SetLeftMargin(int n) {
        _LMargin = n;
    }

    public void SetRightMargin(int n) {
        _RMargin = n;

    }

    public void SetTopMargin(int n) {
        _TMargin = n;

    }

    public void SetBottomMargin(int n) {
        _BMargin = n;

    }

    public int GetLeftMargin() {
        return _LMargin;
    }

    public int GetRightMargin() {
        return _RMargin;
    }

    public int GetTopMargin() {
        return _TMargin;
    }

    public int GetBottomMargin() {
        return _BMargin;
    }

    public void SetOrientation(PaperOrientation paperOrientation) {
        _orientation = paperOrientation;
    }

    /**
     * Only 0 and 1 are mapped; any other code leaves the current orientation unchanged.
     */
    public void SetOrientation(int paperOrientation) {
        if (paperOrientation == 0) {
            _orientation = PaperOrientation.PORTRAIT;
        } else if (paperOrientation == 1) {
            _orientation = PaperOrientation.LANDSCAPE;
        }
    }

    protected PaperOrientation GetOrientation() {
        return _orientation;
    }

    public void SetGrayScale(boolean GrayScale) {
        if (GrayScale) {
            _grayScale = 1;
        }
        else {
            _grayScale = 0;
        }
    }

    protected int GetGrayScale() {
        return _grayScale;
    }

    public PrintSettings() {
        // The list was just created, so clear() finds it empty; the five adds that follow make up
        // the whole thermal set.
        _thermalPrinters.clear();
        _thermalPrinters.add(Printers.ZEBRA_CAMEO);
        _thermalPrinters.add(Printers.ONEIL);
        _thermalPrinters.add(Printers.CITIZEN);
        _thermalPrinters.add(Printers.INTERMEC);
        _thermalPrinters.add(Printers.EXTECH);
        _paperType = PaperType.LETTER;
        _orientation = PaperOrientation.PORTRAIT;
        _printerType = Printers.GENERIC_TEXT;
        _grayScale = 0;
        _documentType = DocumentsTypes.TEXT_DOCUMENT;
    }
}
