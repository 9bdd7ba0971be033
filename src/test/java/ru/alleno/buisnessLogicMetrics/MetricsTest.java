package ru.alleno.buisnessLogicMetrics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amplitude.api.Amplitude;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @Test
    public void businessEventsAreRecordedWithTheirProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Metrics.getInstance().initialize(app, app);
        Metrics.getInstance().logEvent("MDM crashed", new JSONObject().put("Модель", "T-100"));
        Metrics.getInstance().logEvent("Start");
        List<String> events = Amplitude.getInstance().getLoggedEvents();
        assertEquals("MDM crashed {\"Модель\":\"T-100\"}", events.get(events.size() - 2));
        assertEquals("Start", events.get(events.size() - 1));
    }
}
