/*
 * Integer width and height pair with value equality, a "WxH" string such as "640x480", and a hash
 * mixing both sides.
 */
package ru.alleno.apprint.utils;

import java.util.Locale;

public class Size {
    private int _width;
    private int _height;

    Size(int width, int height) {
        _width = width;
        _height = height;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    /**
     * Null or non-Size gives false; otherwise both sides must match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (obj instanceof Size) {
                Size other = (Size)obj;

                result = _width == other.getWidth() && _height == other.getHeight();
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%dx%d", _width, _height);
    }

    private static NumberFormatException invalidSize(String size) {
        throw new NumberFormatException(String.format(Locale.US, "Invalid Size: \"%s\"", size));
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits before XOR with height, so 1x2 hashes to 0x10002 but 2x1 to
        // 0x20001.
        return _height ^ (_width << 16 | _width >>> 16);
    }
}
