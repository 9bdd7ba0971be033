package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.agentp2.VoiceRecognition;

/** Core stand-in: the recognized phrases (or null) handed to the core are recorded in CoreLog. */
@Implements(VoiceRecognition.class)
public class ShadowVoiceRecognition {

	@Implementation
	protected void onGetSpeechRecognitionResult(Object[] strings) {
		CoreLog.record("VoiceRecognition.onGetSpeechRecognitionResult", (Object) strings);
	}
}
