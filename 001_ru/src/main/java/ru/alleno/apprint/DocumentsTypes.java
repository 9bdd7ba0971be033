package ru.alleno.apprint;

/**
 * Document supported types
 *
 *
 */
public enum DocumentsTypes {
	/**
	 * Plain text
	 */
	TEXT_DOCUMENT,
	/**
	 * HTML text
	 */
	HTML_DOCUMENT

}
