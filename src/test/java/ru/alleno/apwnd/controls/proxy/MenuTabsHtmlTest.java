package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.CoreLog;
import ru.alleno.corestub.ShadowEventHelper;

@RunWith(RobolectricTestRunner.class)
public class MenuTabsHtmlTest {
	private AgentP2 activity;
	private ExactLayout host;

	@Before
	public void setUp() {
		activity = CoreHost.start();
		host = new ExactLayout(activity);
		activity.setContentView(host);
	}

	@Test
	public void chosenMenuItemReachesTheCore() {
		Menu menu = CoreHost.wrap(new Menu(activity), 51);
		menu.insert(-1, "Открыть", 501, true);
		menu.insert(-1);
		menu.insert(-1, "Удалить", 502, true);
		menu.show(0, 0);
		CoreHost.idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = DateTimePickerTest.find((ViewGroup) dialog.getWindow().getDecorView(), ListView.class);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		CoreHost.idle();

		assertEquals(Arrays.asList("EventHelper.NotifyMenuItemClick[51, 502]"), CoreLog.find("EventHelper."));
	}

	@Test
	public void tabChangeReachesTheCoreWithTheOldTabId() {
		TabControl tabs = CoreHost.wrap(new TabControl(activity, 0, 0, 400, 300), 61);
		host.addView(tabs);
		TabControl.Tab main = new TabControl.Tab(activity);
		main.setText("Основное");
		TabControl.Tab goods = new TabControl.Tab(activity);
		goods.setText("Товары");
		tabs.addTab("main", main);
		tabs.addTab("goods", goods);
		CoreHost.layout(host, 480, 800);
		CoreLog.clear();

		tabs.setCurrentTabObject(goods);

		assertEquals("goods", tabs.getCurrentTabId());
		assertEquals(Arrays.asList("EventHelper.NotifyOnTabChanged[61, main]"), CoreLog.find("EventHelper."));
	}

	@Test
	public void swipeToTheNextPageReachesTheCoreAndMovesThePageDots() {
		TabControl tabs = CoreHost.wrap(new TabControl(activity, 0, 0, 400, 300), 62);
		host.addView(tabs);
		for (String id : new String[] { "main", "goods", "debts" }) {
			TabControl.Tab tab = new TabControl.Tab(activity);
			tab.setText(id);
			tabs.addTab(id, tab);
		}
		tabs.XmlInitialize(true, TabControl.STYLE_SWIPING, -1);
		CoreHost.layout(host, 480, 800);
		CoreLog.clear();

		ru.alleno.apwnd.widget.TabsSwipeView pages = DateTimePickerTest.find(tabs, ru.alleno.apwnd.widget.TabsSwipeView.class);
		long t = android.os.SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 350, 150, 0));
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 250, 150, 0));
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 150, 150, 0));
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 50, 150, 0));
		CoreHost.idle();

		assertEquals("goods", tabs.getCurrentTabId());
		assertEquals(Arrays.asList("EventHelper.NotifyOnTabChanged[62, main]"), CoreLog.find("EventHelper."));
		android.view.View page = pages.getCurrentView();
		assertEquals(1, ((ViewGroup) page.findViewById(ru.alleno.apwnd.R.id.tab_previous)).getChildCount());
		assertEquals(1, ((ViewGroup) page.findViewById(ru.alleno.apwnd.R.id.tab_next)).getChildCount());
	}

	@Test
	public void coreAnswerToALinkDecidesTheNavigation() {
		HTMLDocument doc = CoreHost.wrap(new HTMLDocument(activity, 0, 0, 400, 300), 71);
		host.addView(doc);
		doc.setText("<a href=\"http://127.0.0.1/order\">заказ</a>");
		WebView web = DateTimePickerTest.find(doc, WebView.class);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("заказ"));
		CoreLog.clear();

		ShadowEventHelper.answer("OnClickTheLink", Boolean.TRUE);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/order");
		String loadedWhenCoreHandles = shadowOf(web).getLastLoadedUrl();
		ShadowEventHelper.reset();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/order");

		assertEquals(null, loadedWhenCoreHandles);
		assertEquals("http://127.0.0.1/order", shadowOf(web).getLastLoadedUrl());
		assertEquals(2, CoreLog.find("EventHelper.NotifyEvent[71, OnClickTheLink, [http://127.0.0.1/order]]").size());
	}

	@Test
	public void showingTheOnlyVisibleTabAgainKeepsItsPage() {
		TabControl tabs = CoreHost.wrap(new TabControl(activity, 0, 0, 400, 300), 63);
		host.addView(tabs);
		TabControl.Tab main = new TabControl.Tab(activity);
		tabs.addTab("main", main);
		main.show(true);
		assertEquals("main", tabs.getCurrentTabId());
	}
}
