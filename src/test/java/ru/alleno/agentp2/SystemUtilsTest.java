package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
    private AgentP2 agent;

    @Before
    public void setUp() throws Exception {
        agent = DevHost.startAgent();
    }

    private File fileInFilesDir(String name) throws Exception {
        File f = new File(agent.getFilesDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write("text");
        }
        return f;
    }

    @Test
    public void fileOpensInAnotherAppAndItsEndReachesTheCore() throws Exception {
        File f = fileInFilesDir("report.txt");
        SystemUtils.openInExternalApp(agent, f.getAbsolutePath(), 11L, 22L, "", false);

        ShadowActivity.IntentForResult started = shadowOf(agent).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("content", started.intent.getData().getScheme());
        assertEquals("ru.alleno.agentp2", started.intent.getData().getAuthority());
        assertEquals("text/plain", started.intent.getType());
        assertTrue(CoreLog.entries().isEmpty());

        // A result of another request is not this launch's end.
        agent.onActivityResult(5, Activity.RESULT_OK, null);
        assertTrue(CoreLog.entries().isEmpty());
        shadowOf(agent).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("SystemUtils.onFinishExternalApp[11, 22, true]"), CoreLog.entries());
    }

    @Test
    public void linksAndSharesGoThroughAChooserAndAMissingAppIsReported() throws Exception {
        SystemUtils.openInExternalApp(agent, "https://127.0.0.1/page", 1L, 2L, "", false);
        Intent chooser = shadowOf(agent).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://127.0.0.1/page", view.getDataString());

        File zip = fileInFilesDir("To1C.zip");
        SystemUtils.openInExternalApp(agent, zip.getAbsolutePath(), 1L, 2L, "", false);
        Intent share = shadowOf(agent).getNextStartedActivityForResult().intent;
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        assertTrue(CoreLog.entries().isEmpty());

        // No app to open the file: the core is told the launch failed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SystemUtils.openInExternalApp(agent, fileInFilesDir("a.pdf").getAbsolutePath(), 3L, 4L, "", false);
        assertEquals(Collections.singletonList("SystemUtils.onFinishExternalApp[3, 4, false]"), CoreLog.entries());
    }

    @Test
    public void anotherAppStartedForAResultHandsItsParamToTheCore() {
        ComponentName other = new ComponentName("ru.example.other", "ru.example.other.Main");
        shadowOf(agent.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(agent.getPackageManager()).addIntentFilterForActivity(other, launcher);

        SystemUtils.startActivityForResult(agent, "ru.example.other", "in");
        ShadowActivity.IntentForResult started = shadowOf(agent).getNextStartedActivityForResult();
        assertEquals(other, started.intent.getComponent());
        assertEquals("in", started.intent.getStringExtra("param"));

        // A result for another request first: this launch still gets its own result.
        agent.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("param", "x"));
        assertTrue(CoreLog.entries().isEmpty());
        shadowOf(agent).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("param", "out"));
        assertEquals(Collections.singletonList("SystemUtils.OnActivityResultReceived[out]"), CoreLog.entries());

        // An OK result without data gives the core nothing.
        SystemUtils.startActivityForResult(agent, "ru.example.other", "in");
        shadowOf(agent).receiveResult(shadowOf(agent).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, CoreLog.entries().size());
    }

    @Test
    public void networkChangesReachTheCoreAndTheOverlayStartsOnceTheCoreRuns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) agent.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf(cm).setActiveNetworkInfo(null);
        agent.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CoreLog.find("SystemUtils.").isEmpty());

        agent.run();
        assertEquals(AgentP2Fly.class.getName(), shadowOf(agent).getNextStartedService().getComponent().getClassName());
        agent.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName"); // a device always names the type
        typeName.setAccessible(true);
        typeName.set(mobile, "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        agent.sendBroadcast(change);
        agent.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "SystemUtils.onNetworkSettingsChange[false, , , , ]",
                "SystemUtils.onNetworkSettingsChange[true, MOBILE, , , ]"), CoreLog.find("SystemUtils."));
    }

    @Test
    public void aTimerStartedTwiceStopsWithOneStop() {
        Timer timer = new Timer(agent, 78L);
        timer.StartTimer(1000);
        timer.StartTimer(1000);
        timer.StopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        assertTrue(CoreLog.entries().isEmpty());
    }

    @Test
    public void pendingUiEventsAreProcessedBeforeTheCoreIsCalledBack() throws Exception {
        SystemUtils.OnUiEventsProcessedHandler handler = new SystemUtils.OnUiEventsProcessedHandler();
        UiThreadHelper.processPendingUiEvents(agent, handler);
        assertTrue(CoreLog.entries().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("SystemUtils.callOnUiEventsProcessedHandler[]"), CoreLog.entries());

        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        Thread worker = new Thread(() -> {
            try {
                UiThreadHelper.processPendingUiEvents(agent, handler);
            } catch (Throwable t) {
                error.set(t);
            }
        });
        worker.start();
        worker.join();
        assertTrue(error.get() instanceof IllegalStateException);

        agent.finish();
        UiThreadHelper.processPendingUiEvents(agent, handler);
        assertEquals(2, CoreLog.entries().size());
    }

    @Test
    public void uiTimerTicksUntilStopped() {
        Timer timer = new Timer(agent, 77L);
        timer.StartTimer(1000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
        assertEquals(Collections.nCopies(3, "Timer.onTimerActivate[77]"), CoreLog.entries());
        timer.StopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        assertEquals(3, CoreLog.entries().size());
        assertNotNull(agent);
    }
}
