/*
 * Edit-session operations: beginEdit returning a boolean, then endEdit or cancelEdit.
 */
package ru.alleno.apwnd.controls;

public interface IEditHost
{
	boolean beginEdit();
	void endEdit();
	void cancelEdit();
}
