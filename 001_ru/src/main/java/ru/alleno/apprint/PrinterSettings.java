/*
 * Carries an optional font name for a driver; it stays null until setFontName is called.
 */
package ru.alleno.apprint;

public class PrinterSettings {

	
	private String _fontName = null;
    public String getFontName() {
		return _fontName;
	}

	public void setFontName(String fontName) {
		this._fontName = fontName;
	}

	public PrinterSettings(){
		
	}
	
	
}
