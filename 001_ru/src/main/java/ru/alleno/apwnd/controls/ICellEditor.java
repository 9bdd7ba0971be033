/*
 * Editor contract: inline flag, activate, deactivate, and access to its edit host.
 */
package ru.alleno.apwnd.controls;

public interface ICellEditor 
{
	boolean isInline();
	void activate();
	void deactivate();
	IEditHost getEditHost();
}
