// Stands in for the decoder SDK's result callback interface.
package com.quasavex.decoder;

import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;

import java.util.List;

public interface CortexDecoderLibraryCallback {
    void receivedDecodedData(String data, SymbologyType type);

    void receivedMultipleDecodedData(String[] data, SymbologyType[] types);

    void receiveBarcodeCorners(int[] corners);

    void receiveMultipleBarcodeCorners(List<int[]> corners);

    void receivedDecodedCodewordsData(Codewords codewords);

    void barcodeDecodeFailed(boolean failed);

    void multiFrameDecodeCount(int count);
}
