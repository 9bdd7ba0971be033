// Stands in for the decoder SDK's codewords value class.
package com.quasavex.util;

public class Codewords {
    private final int numberOfCodewords, shortBlocks, longBlocks, dataCodewords, errorCodewords;
    private final byte[] before, after;

    public Codewords(int numberOfCodewords, int shortBlocks, int longBlocks, int dataCodewords, int errorCodewords,
                     byte[] before, byte[] after) {
        this.numberOfCodewords = numberOfCodewords;
        this.shortBlocks = shortBlocks;
        this.longBlocks = longBlocks;
        this.dataCodewords = dataCodewords;
        this.errorCodewords = errorCodewords;
        this.before = before;
        this.after = after;
    }

    public int getNumberOfCodewords() { return numberOfCodewords; }
    public int getNumberOfShortCodewordsBlocks() { return shortBlocks; }
    public int getNumberOfLongCodewordsBlocks() { return longBlocks; }
    public int getNumberOfDataCodewords() { return dataCodewords; }
    public int getNumberOfErrorCodewords() { return errorCodewords; }
    public byte[] getCodewordsBeforeErrorCorrection() { return before; }
    public byte[] getCodewordsAfterErrorCorrection() { return after; }
}
