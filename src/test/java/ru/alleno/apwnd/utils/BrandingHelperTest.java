package ru.alleno.apwnd.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.controls.proxy.Form;

@RunWith(RobolectricTestRunner.class)
public class BrandingHelperTest {

	@Before
	public void resetCaches() throws Exception {
		for (Field f : BrandingHelper.class.getDeclaredFields())
			if (f.getName().startsWith("s_")) {
				f.setAccessible(true);
				f.setInt(null, -2);
			}
	}

	@Test
	public void brandIsReadAtStartAndColoursTheForms() {
		AgentP2 activity = Robolectric.buildActivity(AgentP2.class).setup().get();

		Form form = new Form(activity);
		form.show(true);
		View bar = form.findViewById(activity.getResources().getIdentifier("android:id/action_bar", null, null));

		assertEquals(0xFF0081C9, BrandingHelper.getPrimaryColor(activity));
		assertEquals(0xFF0081C9, ((ColorDrawable) bar.getBackground()).getColor());
	}

	@Test
	public void brandIsParsedOncePerRevision() throws Exception {
		AgentP2 activity = Robolectric.buildActivity(AgentP2.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences(BrandingHelper.BRAND_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putInt("ColorPrimary", 0xFF112233).commit();

		BrandingHelper.gatherBrandData(activity);
		int sameRevision = prefs.getInt("ColorPrimary", 0);
		prefs.edit().putString("BrandRevision", "older").commit();
		BrandingHelper.gatherBrandData(activity);

		assertEquals(0xFF112233, sameRevision);
		assertEquals(0xFF0081C9, prefs.getInt("ColorPrimary", 0));
		assertEquals("color", prefs.getString("FillFormType", null));
	}
}
