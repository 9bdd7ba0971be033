package ru.alleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {

    @Test
    public void recordingGoesToTheGivenFileAndEnds() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.3gp");
        assertTrue(out.createNewFile());
        assertTrue(AudioRecord.startRecord(out.getAbsolutePath()));
        assertFalse(out.exists()); // an old recording is replaced
        Field f = AudioRecord.class.getDeclaredField("_mediaRecorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(null));
        assertEquals(out.getAbsolutePath(), recorder.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        AudioRecord.endRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }
}
