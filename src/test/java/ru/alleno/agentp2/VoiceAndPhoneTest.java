package ru.alleno.agentp2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class VoiceAndPhoneTest {
    private AgentP2 agent;

    @Before
    public void setUp() throws Exception {
        agent = DevHost.startAgent();
    }

    private void installHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "ru.example.handler";
        info.activityInfo.name = "ru.example.handler.Main";
        shadowOf(agent.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void recognizedPhrasesReachTheCore() {
        VoiceRecognition voice = new VoiceRecognition(agent);
        assertFalse(voice.startVoiceRecognitionActivity(3, "ru-RU"));

        installHandler(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        assertTrue(voice.startVoiceRecognitionActivity(3, "ru-RU"));
        ShadowActivity.IntentForResult asked = shadowOf(agent).getNextStartedActivityForResult();
        assertEquals(40003, asked.requestCode);
        assertEquals(3, asked.intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals("ru-RU", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("два яблока", "дважды яблоко")));
        shadowOf(agent).receiveResult(asked.intent, Activity.RESULT_OK, said);
        // A second result no longer reaches the removed listener.
        agent.onActivityResult(40003, Activity.RESULT_OK, said);
        assertEquals(Collections.singletonList("VoiceRecognition.onGetSpeechRecognitionResult[[два яблока, дважды яблоко]]"),
                CoreLog.entries());

        CoreLog.clear();
        assertTrue(voice.startVoiceRecognitionActivity(1, ""));
        asked = shadowOf(agent).getNextStartedActivityForResult();
        shadowOf(agent).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("VoiceRecognition.onGetSpeechRecognitionResult[null]"), CoreLog.entries());
    }

    @Test
    public void dialingOpensTheDialerOnlyWhenThereIsOne() {
        Phone.call(agent, "+79001234567");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+79001234567"));
        installHandler(dial);
        Phone.call(RuntimeEnvironment.getApplication(), "+79001234567");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:+79001234567", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The device's call log. */
    public static class CallLogProvider extends ContentProvider {
        static long at(int y, int mo, int d, int h, int mi, int s) {
            Calendar c = Calendar.getInstance();
            c.set(y, mo - 1, d, h, mi, s);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"+79001234567", CallLog.Calls.OUTGOING_TYPE, at(2024, 3, 5, 9, 7, 0)});
            c.addRow(new Object[] {"+79001234567", CallLog.Calls.INCOMING_TYPE, at(2024, 3, 6, 10, 0, 0)});
            c.addRow(new Object[] {"89001234567", CallLog.Calls.OUTGOING_TYPE, at(2024, 3, 7, 11, 0, 0)});
            c.addRow(new Object[] {"+79001234567", CallLog.Calls.OUTGOING_TYPE, at(2024, 12, 25, 23, 59, 58)});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void callHistoryListsTheCallsOfOneNumberAndDirection() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        assertArrayEquals(new String[] {"2024-3-5 9:7:0", "2024-12-25 23:59:58"},
                Phone.getCallHistory(agent, "+79001234567", CallLog.Calls.OUTGOING_TYPE));
        assertArrayEquals(new String[0], Phone.getCallHistory(agent, "+70000000000", CallLog.Calls.OUTGOING_TYPE));
    }
}
