package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.utils.ConfigurationHelper;

/** Core stand-in: the core's dictionary is not here, so a text is answered by the id asked for. */
@Implements(ConfigurationHelper.class)
public class ShadowConfigurationHelper {

	@Implementation
	protected static String GetDynDictStr(String id) {
		return id;
	}
}
