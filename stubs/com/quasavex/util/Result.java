// Stands in for the decoder SDK's single decode result (no-camera mode).
package com.quasavex.util;

public class Result {
    private final byte[] bytes;
    private final String data;
    private final String symbology;

    public Result(byte[] bytes, String data, String symbology) {
        this.bytes = bytes;
        this.data = data;
        this.symbology = symbology;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getData() {
        return data;
    }

    public String getSymbology() {
        return symbology;
    }
}
