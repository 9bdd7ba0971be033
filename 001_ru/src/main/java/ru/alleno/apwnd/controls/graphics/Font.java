/*
 * Holds a text style fixed at construction: a typeface, a size base with its unit code, and bold,
 * italic, underline and strike-out flags. The copy constructor chains into the full constructor,
 * which chains into the context-only one, so a copy ends up with the same field values. Only the
 * four flags reach text, through fillSpannable. Typeface and size are carried for callers to read.
 */
package ru.alleno.apwnd.controls.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

public class Font {
    /**
     * These span objects are static, so every Font places the very same instances. That is what
     * lets removeSpan in fillSpannable strip exactly the styling a Font added earlier, while
     * leaving other spans on the text alone.
     */
    private static final StyleSpan _boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
    private static final StyleSpan _italicSpan = new StyleSpan(android.graphics.Typeface.ITALIC);
    private static final UnderlineSpan _underlineSpan = new UnderlineSpan();

    private static final StrikethroughSpan _strikeSpan = new StrikethroughSpan();

    private Context _context;
    /**
     * When only the context constructor runs, the typeface defaults to the system default family
     * in normal style.
     */
    private Typeface _typeface = Typeface.create((Typeface)null, Typeface.NORMAL);
    private float _fontSizeBase = DEFAULT_FONTSIZEBASE;
    private int _fontSizeUnit = DEFAULT_FONTSIZEUNIT;
    private boolean _bold = false;
    private boolean _italic = false;
    private boolean _underline = false;
    private boolean _strikeOut = false;

    public static final float DEFAULT_FONTSIZEBASE = 6.0f;
    public static final int DEFAULT_FONTSIZEUNIT = 3;

    public Font(Context context) {
        _context = context;
    }

    public Font(Context context, Typeface typeface, float fontSizeBase, int fontSizeUnit, boolean bBold, boolean bItalic, boolean bUnderline, boolean bStrikeOut) {
        this(context);
        _typeface = typeface;
        _fontSizeBase = fontSizeBase;
        _fontSizeUnit = fontSizeUnit;
        _bold = bBold;
        _italic = bItalic;
        _underline = bUnderline;
        _strikeOut = bStrikeOut;
    }

    /**
     * The copy reads each value through its getter, so a subclass that overrides a getter changes
     * what the copy receives. The context and typeface are shared references, not copies.
     */
    public Font(Font baseFont) {
        this(baseFont.getContext(), baseFont.getTypeface(), baseFont.getFontSizeBase(), baseFont.getFontSizeUnit(),
                baseFont.isBold(), baseFont.isItalic(), baseFont.isUnderline(), baseFont.isStrikeOut());
    }

    public Context getContext() {
        return _context;
    }

    public Typeface getTypeface() {
        return _typeface;
    }

    public float getFontSizeBase() {
        return _fontSizeBase;
    }

    public int getFontSizeUnit() {
        return _fontSizeUnit;
    }

    public boolean isBold() {
        return _bold;
    }

    public boolean isItalic() {
        return _italic;
    }

    public boolean isUnderline() {
        return _underline;
    }

    public boolean isStrikeOut() {
        return _strikeOut;
    }

    /**
     * Throws on null input. The old spans are removed first so that a flag turned off takes effect
     * on a reused spannable. Each flag that is set then gets a span over the whole current text,
     * from 0 to length.
     */
    public void fillSpannable(Spannable spannable) {
        if (spannable == null)
            throw new NullPointerException();

        spannable.removeSpan(_boldSpan);
        spannable.removeSpan(_italicSpan);
        spannable.removeSpan(_underlineSpan);
        spannable.removeSpan(_strikeSpan);

        if (isUnderline())
            spannable.setSpan(_underlineSpan, 0, spannable.length(), 0);
        if (isStrikeOut())
            spannable.setSpan(_strikeSpan, 0, spannable.length(), 0);

        if (isItalic())
            spannable.setSpan(_italicSpan, 0, spannable.length(), 0);
        if (isBold())
            spannable.setSpan(_boldSpan, 0, spannable.length(), 0);
    }
}
