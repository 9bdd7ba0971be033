package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.Typeface;

import ru.alleno.apwnd.controls.IWrapped;

/**
 * Прокси-версия {@link ru.alleno.apwnd.controls.graphics.Font Font}.
 * 
 * Дополнительно хранит сборку-обёртку, используемую в нативном коде.
 */
public class Font extends ru.alleno.apwnd.controls.graphics.Font implements IWrapped
{
    /**
     * Единица размера шрифта.
     */
    private static final int FONTSIZE_UNIT = 3;
	
	/**
	 * Every proxy font uses the same size unit, FONTSIZE_UNIT.
	 */
	public Font(Context context, 
			    Typeface tf, 
			    float fontSize,
			    boolean bold, 
			    boolean italic, 
			    boolean underline, 
			    boolean strikeOut)
	{
	    super(context, tf, fontSize, FONTSIZE_UNIT, bold, italic, underline, strikeOut);
	}
	
	// Сборка-обёртка для данного элемента интерфейса, соотв. Proxy.
	private long _wrapperPtr = 0L;
	
    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    /**
     * Возвращает базовый размер шрифта.
     * @see ru.alleno.apwnd.controls.graphics.Font#getFontSizeBase()
     */
    public float getFontSize() {
        // Returns the base size passed to the constructor, not a size scaled for display.
        return getFontSizeBase();
    }

}
