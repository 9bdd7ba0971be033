package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.agentp2.Timer;

/** Core stand-in: each tick of a Timer is recorded in CoreLog with the core's timer pointer. */
@Implements(Timer.class)
public class ShadowTimer {

	@Implementation
	protected void onTimerActivate(long wrappedPtr) {
		CoreLog.record("Timer.onTimerActivate", wrappedPtr);
	}
}
