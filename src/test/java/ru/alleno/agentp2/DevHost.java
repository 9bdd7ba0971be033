package ru.alleno.agentp2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;


import ru.alleno.corestub.CoreLog;

/**
 * Tests' host for the device-service jobs: AgentP2 started on a device in order (the start-up's
 * static state reset), so the jobs run behind the licence check as the core runs them.
 */
final class DevHost {
    private DevHost() {
    }

    static AgentP2 startAgent() throws Exception {
        StartState.reset();
        // FileProvider keeps the roots of the first test's data folder.
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        AgentP2 agent = StartState.startInOrder().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CoreLog.clear();
        return agent;
    }
}
