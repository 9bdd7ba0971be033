package ru.alleno.utils;

import android.media.MediaRecorder;

import java.io.File;

public class AudioRecord {

    private static MediaRecorder _mediaRecorder = null;

    AudioRecord() {}

    static boolean startRecord(String filePath) {
        try {
            if (_mediaRecorder != null) {
                _mediaRecorder.release();
                _mediaRecorder = null;
            }

            File outFile = new File(filePath);
            if (outFile.exists()) {
                outFile.delete();
            }

            _mediaRecorder = new MediaRecorder();
            _mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            _mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            _mediaRecorder.setOutputFile(filePath);

            _mediaRecorder.prepare();
            _mediaRecorder.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static void endRecord() {
        if (_mediaRecorder != null) {
            _mediaRecorder.stop();
            _mediaRecorder.release();
            _mediaRecorder = null;
        }
    }
}
