package ru.alleno.apprint;

/**
 * Text printSettings supported content types
 *
 *
 */
public enum ContentTypes {
	/**
	 * The names tell apart HTML passed as text and HTML passed as a file.
	 */
	HTML_TEXT_CONTENT, 
	HTML_FILE_CONTENT,  

}
