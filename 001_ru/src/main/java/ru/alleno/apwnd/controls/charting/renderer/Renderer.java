package ru.alleno.apwnd.controls.charting.renderer;

import ru.alleno.apwnd.controls.charting.utils.ViewPortHandler;

/**
 * Superclass of all render classes.
 * 
 */
public abstract class Renderer {
	
    /** 
     * Object that stores the information about the current chart's viewport
     * state (scale and translation values).
     */
	protected ViewPortHandler mViewPortHandler;

	/**
	 * Stores the handler as given; subclasses read scale and translation from it while drawing.
	 */
	public Renderer(ViewPortHandler viewPortHandler) {
		this.mViewPortHandler = viewPortHandler;
	}
}
