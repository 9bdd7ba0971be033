package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import ru.alleno.agentp2.AgentP2;

/** Core stand-in: AgentP2's natives report to CoreLog. */
@Implements(AgentP2.class)
public class ShadowAgentP2 extends ShadowActivity {

	@Implementation
	protected static void KillJNI() {
		CoreLog.record("AgentP2.KillJNI");
	}

	@Implementation
	protected void StartMT() {
		CoreLog.record("AgentP2.StartMT");
	}
}
