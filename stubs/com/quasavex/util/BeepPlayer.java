// Stands in for the decoder SDK's decode sound player: plays a system tone.
package com.quasavex.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class BeepPlayer {
    private ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
    private int toneType = ToneGenerator.TONE_PROP_BEEP;

    public BeepPlayer(Context context) {
    }

    public void play() {
        if (tone != null) {
            tone.startTone(toneType, 150);
        }
    }

    /** Sound names as the SDK's raw resources: beep, carbiliconbeep, computerboop, tonebeep. */
    public void changeSound(String name) {
        switch (name) {
            case "carbiliconbeep": toneType = ToneGenerator.TONE_PROP_BEEP2; break;
            case "computerboop": toneType = ToneGenerator.TONE_PROP_ACK; break;
            case "tonebeep": toneType = ToneGenerator.TONE_CDMA_PIP; break;
            default: toneType = ToneGenerator.TONE_PROP_BEEP; break;
        }
    }

    public void release() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
