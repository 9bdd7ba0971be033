package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {

	@Test
	public void pickDialogSelectionReachesTheCore() {
		AgentP2 activity = CoreHost.start();
		ExactLayout host = new ExactLayout(activity);
		activity.setContentView(host);
		ComboBox combo = CoreHost.wrap(new ComboBox(activity, 10, 10, 300, 60), 31);
		host.addView(combo);
		combo.addItem(1, "Наличные");
		combo.addItem(2, "Карта");
		combo.addItem(3, "Кредит");
		combo.XmlInitialize(true, 0, false, false);
		CoreLog.clear();

		combo.performClick();
		CoreHost.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rvList);
		CoreHost.layout(list, 480, 600);
		assertEquals(3, list.getChildCount());
		list.getChildAt(2).performClick();
		CoreHost.idle();

		assertEquals(2, combo.getSelectedItemPosition());
		assertEquals("Кредит", combo.getText().toString());
		assertEquals(Arrays.asList("EventHelper.NotifyEvent[31, Press, []]", "EventHelper.NotifyEvent[31, OnSelectionChange, []]"),
				CoreLog.find("EventHelper.NotifyEvent"));
	}
}
