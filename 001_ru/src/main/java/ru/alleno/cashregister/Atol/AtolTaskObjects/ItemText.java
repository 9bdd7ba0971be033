/*
 * Holds a line of receipt text with alignment, wrapping, font and double-size flags, and renders
 * it as a JSON object string. The two-argument constructor sets only text and alignment and sets
 * the item type to text. The longer one sets text, alignment, wrap, font and both size flags
 * through their setters. toString reads whichever fields are set at the time it is called.
 */
package ru.alleno.cashregister.Atol.AtolTaskObjects;

public class ItemText extends Item {
    private String text;
    private String aligment;
    private String wrap;
    private int font;
    private boolean doubleWidth;
    private boolean doubleHeight;

    public ItemText(String text, String aligment) {
        this.text = text;

        this.setAligment(aligment);

        this.setType("text");
    }

    public ItemText(String text, String aligment, String wrap, int font, boolean doubleWidth, boolean doubleHeight) {
        this.text = text;

        this.setAligment(aligment);

        this.setWrap(wrap);

        this.setFont(font);

        this.setDoubleWidth(doubleWidth);
        this.setDoubleHeight(doubleHeight);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAligment() {
        return aligment;
    }

    public void setAligment(String aligment) {
        this.aligment = aligment;
    }

    public String getWrap() {
        return wrap;
    }

    public void setWrap(String wrap) {
        this.wrap = wrap;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    @Override
    public String toString() {
        // Starts with the base class output, so result is never empty here. Every following pair
        // is therefore preceded by a comma, and the braces are always added.
        String result = super.toString() + "\n";
        // text and aligment must not be null, since isEmpty is called on them directly; only wrap
        // is null-checked.
        if (!this.text.isEmpty()) {
            result += ",    \"text\": \"" + this.text + "\"\n";
        }
        if (!this.aligment.isEmpty()) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += "    \"aligment\": \"" + this.aligment + "\"\n";
        }
        if ((this.wrap != null) && !this.wrap.isEmpty()) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += "    \"wrap\": \"" + this.wrap + "\"\n";
        }
        // A font of 0 or below is left out; a positive font is written as a quoted string.
        if (this.font > 0) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += "    \"font\": \"" + this.font + "\"\n";
        }
        // Each size flag is written only when true, so false never appears in the output.
        if (this.doubleWidth) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += "    \"doubleWidth\": \"true\"\n";
        }
        if (this.doubleHeight) {
            if (!result.isEmpty()) {
                result += ",";
            }
            result += "    \"doubleHeight\": \"true\"\n";
        }

        if (!result.isEmpty()) {
            result = "{ \n" + result + "\n }";
        }
        return result;
    }

    /**
     * Returns true when text is empty.
     */
    @Override
    public boolean isEmpty() {
        return this.text.isEmpty();
    }
}
