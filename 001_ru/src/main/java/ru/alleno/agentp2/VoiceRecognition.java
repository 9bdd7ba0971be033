/*
 * Launches a system speech-recognition activity and passes the recognized phrases, or null, to
 * native code. The result listener is registered on the host just before launch and removed when
 * the result with this class's request code arrives. Registration happens only when the context is
 * an AgentP2. With another context the launch still needs an Activity, but the result never
 * reaches the listener.
 */
package ru.alleno.agentp2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.alleno.utils.ActivityResultListener;

public class VoiceRecognition {
    private Context _context = null;
    private VoiceRecognition.onGetResultListener listener = new VoiceRecognition.onGetResultListener();

    public VoiceRecognition(Context context) {
        _context = context;
    }

    private Context getContext() {
        return _context;
    }

    /**
     * Lets the listener pick this launch's result out of every result the host forwards.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 40003;

    public void register() {
        Context context = getContext();
        if (context instanceof AgentP2) {
            ((AgentP2) getContext()).registerActivityResultListener(listener);
        }
    }

    public void unregister() {
        Context context = getContext();
        if (context instanceof AgentP2) {
            ((AgentP2) getContext()).unregisterActivityResultListener(listener);
        }
    }

    /**
     * Returns false without launching when no installed activity handles ACTION_RECOGNIZE_SPEECH.
     */
    public boolean startVoiceRecognitionActivity(int nMaxResults, String lenguage) {
        boolean started = false;
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, nMaxResults);
            // A null or empty language falls back to the default locale.
            if (lenguage == null || lenguage.isEmpty()) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lenguage);
            }
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Registered before launching, so the result cannot arrive while no listener is
            // attached.
            register();
            ((Activity) getContext()).startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
            started = true;
        }
        return started;
    }

    private class onGetResultListener implements ActivityResultListener {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == VoiceRecognition.VOICE_RECOGNITION_REQUEST_CODE) {
                // Unregistered before the callback, so a result is delivered once per launch.
                unregister();
                // -1 is Activity.RESULT_OK; cancellation or failure sends null to native code.
                if (resultCode == -1) {
                    ArrayList<String> expressions = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Yields an Object[] of the phrase strings, in the order the recognizer
                    // returned them.
                    onGetSpeechRecognitionResult(expressions.toArray());
                } else {
                    onGetSpeechRecognitionResult(null);
                }
            }
        }
    }

    /**
     * Receives either the phrase array or null when recognition did not succeed.
     */
    public native void onGetSpeechRecognitionResult(Object[] strings);
}
