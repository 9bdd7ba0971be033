package ru.alleno.agentp2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.corestub.CoreLog;
import ru.alleno.dialogs.NotificationAlertDialog;

/**
 * Tests' host for the device-service jobs: AgentP2 started as the system starts it, with the static
 * state that earlier tests' starts left behind reset.
 */
final class DevHost {
    private DevHost() {
    }

    static AgentP2 startAgent() throws Exception {
        CoreLog.clear();
        set(AgentP2.class, "mtStarted", false);
        set(NotificationAlertDialog.class, "_started", false);
        set(NotificationAlertDialog.class, "_this", null);
        // FileProvider keeps the roots of the first test's data folder.
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // An installed app has a version name.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        AgentP2 agent = Robolectric.buildActivity(AgentP2.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CoreLog.clear();
        return agent;
    }

    private static void set(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
