package ru.alleno.cashregister;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import org.robolectric.Robolectric;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.cashregister.Atol.AtolDriver;
import ru.alleno.cashregister.Atol.AtolDriverSessionLayer;
import ru.alleno.cashregister.Atol.AtolTask.Check.CheckTaskImplement;
import ru.alleno.cashregister.DatecsDP150.sessionLayer.KKMPortSessionLayer;
import ru.alleno.cashregister.DatecsDP150.wrapper.KKMPortWrapper;
import ru.alleno.corestub.CoreLog;
import ru.alleno.utils.Logging.FLog;

/** The AgentP2 the drivers get as their context, with their static state reset, and waiting for the core's callbacks. */
public final class CashTestSupport {

	private CashTestSupport() {
	}

	public static AgentP2 start() {
		reset(AtolProtocol24.class, "_dialog", null, "_queue", new LinkedList<byte[]>(), "_isBusy", false,
				"_workerRunning", false, "noAnswerCounter", -1, "_resuming", false, "_answerArray", null);
		reset(MiniFp54.class, "_dialog", null, "_queue", new LinkedList<byte[]>(), "_isBusy", false, "_workerRunning", false,
				"noAnswerCounter", -1);
		reset(KKMPortWrapper.class, "wrapper", null);
		reset(KKMPortSessionLayer.class, "_dialog", null, "commandsQueue", new LinkedList<byte[]>(), "_isBusy", false);
		reset(AtolDriver.class, "activity", null, "driverPointer", 0L, "checkTask", null, "ffdVersion", "");
		reset(AtolDriverSessionLayer.class, "instance", null);
		reset(CheckTaskImplement.class, "task", null);
		CoreLog.clear();
		// Attached as the core finds it; its start-up (checklist, licence) is another area's and is not run here.
		AgentP2 agent = Robolectric.buildActivity(AgentP2.class).get();
		FLog.INSTANCE.init(agent);
		return agent;
	}

	private static void reset(Class<?> type, Object... namesAndValues) {
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				Field f = type.getDeclaredField((String) namesAndValues[i]);
				f.setAccessible(true);
				f.set(null, namesAndValues[i + 1]);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the core got count calls starting with prefix; returns them. The
	 * clock moves on with real time meanwhile: the drivers' read timeouts run on it.
	 */
	public static List<String> await(String prefix, int count) {
		for (int i = 0; i < 3000; i++) {
			List<String> found = CoreLog.find(prefix);
			if (found.size() >= count)
				return found;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		fail("waited for " + count + " x " + prefix + ", core got " + CoreLog.entries());
		return null;
	}

	public static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}
}
