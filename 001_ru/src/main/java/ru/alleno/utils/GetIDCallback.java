/*
 * Callback with a single no-argument method, call, that returns nothing.
 */
package ru.alleno.utils;

public interface GetIDCallback {
	void call();
}
