/*
 * Holds the color and text of a row's matrix; the view holder fills the swipe-out panel with the
 * color and shows the text on it.
 */
package ru.alleno.apwnd.controls.formattable;

public class FormatTableMatrix {
    private int _color;
    private String _text;

    public FormatTableMatrix(int color, String text) {
        _color = color;
        _text = text;
    }

    public int color() {
        return _color;
    }
    public void color(int color) {
        _color = color;
    }

    public String text() {
        return _text;
    }
    public void text(String text) {
        _text = text;
    }
}
