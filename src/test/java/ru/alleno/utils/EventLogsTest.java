package ru.alleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.SystemUtils;
import ru.alleno.utils.Database.EventDatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class EventLogsTest {
    private Application app;
    private File exchange;

    private static void reset(Class<?> cls, Object target, String... fields) throws Exception {
        for (String name : fields) {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    @Before
    public void setUp() throws Exception {
        reset(DateTimeValidator.class, DateTimeValidator.INSTANCE, "context", "lastDeltaDatabaseWorker", "logDatabaseWorker", "isActive");
        reset(RebootLogUtlis.class, RebootLogUtlis.INSTANCE, "context", "rebootLogDatabaseWorker", "isActive");
        reset(EventDatabaseManager.class, null, "instance", "mDatabaseHelper");
        app = RuntimeEnvironment.getApplication();
        exchange = new File(app.getApplicationInfo().dataDir, "exchange");
        assertTrue(exchange.mkdirs());
    }

    private static void wait(int seconds) {
        // Time since boot runs on while the wall clock stands: as if the clock were set back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void clockJumpsAreLoggedOnceSwitchedOn() throws Exception {
        DateTimeValidator v = DateTimeValidator.INSTANCE;
        v.init(app);
        assertTrue(v.validateTime("", ""));
        wait(60);
        assertTrue(v.validateTime("", ""));
        assertFalse(v.createTimeChangeEventLogFile());

        SystemUtils.activateResantaFeatures(app, "1");
        assertTrue(v.validateTime("", ""));   // the baseline
        wait(3);
        assertTrue(v.validateTime("", ""));   // drift: not a change
        wait(600);
        assertTrue(v.validateTime("", ""));
        assertTrue(v.validateTime("", ""));   // the same change is logged once

        SystemUtils.makeTimeChangesLog(app);
        List<String> lines = Files.readAllLines(new File(exchange, "timechanges.txt").toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        String[] cols = lines.get(0).split("\t");
        assertEquals(4, cols.length);
        assertTrue(cols[1], cols[1].matches("\\d{4}-\\d{2}-\\d{2} \\d{2}-\\d{2}-\\d{2}"));
        assertEquals(java.util.TimeZone.getDefault().getID(), cols[2]);
        long delta = Long.parseLong(cols[3]);
        assertTrue("" + delta, delta <= -602 && delta >= -604);
    }

    @Test
    public void bootsAndShutdownsAreLoggedWhenSwitchedOn() throws Exception {
        MdmReceivers.deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(RebootLogUtlis.INSTANCE.createRebootEventLogFile());

        SystemUtils.activateResantaFeatures(app, "1");
        // the shutdown reaches the receiver the running app registers, the boot the manifest's
        Robolectric.buildActivity(AgentP2.class).setup().get().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        MdmReceivers.deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        SystemUtils.makeRebootLog(app);
        List<String> lines = Files.readAllLines(new File(exchange, "reboot_log.txt").toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("\ton"));
        assertTrue(lines.get(1).endsWith("\toff"));
    }
}
