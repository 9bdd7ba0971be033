package ru.alleno.utils.tochki.events;

/**
 * Saves data in easy javaBean object and return json string of it.
 *
 */
public interface TochkiEvent {
	/**
	 * Returns the event as a JSON string; each implementation fixes its own key names.
	 */
	String toJSON();
}
