package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.alleno.apwnd.R;
import ru.alleno.corestub.Core;
import ru.alleno.corestub.CoreCells;
import ru.alleno.corestub.CoreLog;
import ru.alleno.corestub.CoreTables;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
public class TableBoxTest {
	private static final long PTR = 0x801;
	private GridTestHost host;
	private TableBox box;
	private CoreTables.Table table;

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private TableBox.TableBoxColumnProxy column(String member, String title, int index, int width) {
		TableBox.TableBoxColumnProxy c = box.getColumns().addColumn(member, title, "String", index);
		Core.wrap(c, CoreTables.column(member));
		c.setMaximumWidth(400);
		c.setWidth(width);
		return c;
	}

	@Before
	public void setUp() {
		host = new GridTestHost();
		box = new TableBox(host.activity, 0, 0, 460, 400);
		table = CoreTables.create(box, PTR);
		column("Name", "Товар", 0, 260);
		column("Qty", "Кол-во", 1, 120);
		table.row(map("Name", "Молоко", "Qty", 2), null)
			.row(map("Name", "Хлеб", "Qty", 1), map("ShowCommentButton", 1, "CommentButtonBackground", 0xFFFF9800))
			.row(map("Name", "Сыр", "Qty", 5), map("Cells", map("Name", map("TextColor", 0xFFD32F2F))))
			.comment(1, "Свежий, к обеду", null);
		box.setDataSource(table);
		host.show(box);
	}

	private ListView list() {
		return (ListView) box.findViewById(R.id.limitedlistview);
	}

	private View rowView(int position) {
		ListView l = list();
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	@Test
	public void rowsAndCellsAreReadFromTheCoreAndShown() throws Exception {
		assertEquals(3, list().getAdapter().getCount());
		assertEquals(3, list().getChildCount());
		Bitmap bmp = Bitmap.createBitmap(460, 400, Bitmap.Config.ARGB_8888);
		box.draw(new Canvas(bmp));
		String log = CoreLog.entries().toString();
		assertTrue(log, log.contains("TableBox.getCellValue[2049, " + table.rowPtr(2) + ", Name]"));
		assertTrue(log, log.contains("TableBox.getCellValue[2049, " + table.rowPtr(0) + ", Qty]"));
		ru.alleno.apwnd.controls.proxy.GridTestHost.snapshot(host.activity, "TableBox");
	}

	private void tap(View v, float x, float y, long holdMs) {
		long t = android.os.SystemClock.uptimeMillis();
		int[] at = new int[2], base = new int[2];
		v.getLocationInWindow(at);
		box.getLocationInWindow(base);
		float bx = at[0] - base[0] + x, by = at[1] - base[1] + y;
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bx, by, 0));
		if (holdMs > 0)
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
		long u = android.os.SystemClock.uptimeMillis();
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u, android.view.MotionEvent.ACTION_UP, bx, by, 0));
	}

	private void settle() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		host.idle();
	}

	@Test
	public void userActionsOnRowsAndColumnsReachTheCore() {
		View row2 = rowView(2);
		tap(row2, 20, row2.getHeight() / 2f, 0);
		settle();
		assertEquals(2, box.getCurrentRow());
		String log = CoreLog.entries().toString();
		assertTrue(log, log.contains("EventHelper.NotifyEvent[2049, OnRowTap, [2, 0]]"));
		assertTrue(log, log.contains("EventHelper.NotifyEvent[2049, OnCurrentRowChanged, [2, 0]]"));
		assertTrue(log, log.contains("EventHelper.NotifyEvent[2049, OnRowClick, [2, 0]]"));

		CoreLog.clear();
		View row0 = rowView(0);
		tap(row0, 20, row0.getHeight() / 2f, 0);
		tap(row0, 20, row0.getHeight() / 2f, 0);
		settle();
		log = CoreLog.entries().toString();
		assertTrue(log, log.contains("EventHelper.NotifyEvent[2049, OnRowDoubleClick, [0, 0]]"));

		CoreLog.clear();
		tap(row0, 20, row0.getHeight() / 2f, 1500);
		settle();
		log = CoreLog.entries().toString();
		assertTrue(log, log.contains("EventHelper.NotifyEvent[2049, OnRowLongClick, [0, 0]]"));

		CoreLog.clear();
		View header = box.getHeaderView();
		tap(header, 20, header.getHeight() / 2f, 0);
		settle();
		log = CoreLog.entries().toString();
		assertTrue(log, log.contains("EventHelper.NotifyEvent[2049, OnColumnClick, [0]]"));
	}

	private View overlay(int position) {
		ViewGroup row = (ViewGroup) rowView(position);
		return row.getChildCount() > 1 ? row.getChildAt(1) : null;
	}

	@Test
	public void aRowCommentOpensInTheRowOrInTheSlidingPanel() {
		assertEquals(null, overlay(0));
		View button = overlay(1);
		int height = rowView(1).getHeight();
		button.performClick();
		host.idle();
		assertTrue(CoreLog.entries().contains("TableBox.getCommentInfo[2049, 1]"));
		assertTrue(rowView(1).getHeight() > height);

		box.setCommentDisplayingModeInt(TableBox.CommentDisplayingMode.SlidingPanel.ordinal());
		host.idle();
		ru.alleno.apwnd.widget.SlidingDrawer drawer = (ru.alleno.apwnd.widget.SlidingDrawer) overlay(1);
		drawer.getHandle().performClick();
		host.idle();
		assertEquals(View.VISIBLE, drawer.mPanel.getVisibility());
		assertEquals("Свежий, к обеду", drawer.mPanel.getTextView().getText().toString());
		drawer.getHandle().performClick();
		assertEquals(View.GONE, drawer.mPanel.getVisibility());
	}

	@Test
	public void adjustModeShowsTheWheelAndChangesTheSelectedColumnWidth() {
		box.setInAdjustmentMode(true);
		host.idle();
		assertTrue(CoreLog.entries().contains("EventHelper.NotifyEvent[2049, OnAdjustTableBox, [true]]"));
		assertEquals("MT_HIDE_FAB", org.robolectric.Shadows.shadowOf(host.activity.getApplication()).getBroadcastIntents()
				.get(org.robolectric.Shadows.shadowOf(host.activity.getApplication()).getBroadcastIntents().size() - 1).getAction());
		View wheel = box.findViewById(R.id.wheel_view);
		assertEquals(View.VISIBLE, ((View) wheel.getParent().getParent().getParent()).getVisibility());
		TableBox.TableBoxColumnProxy first = (TableBox.TableBoxColumnProxy) box.getColumns().get(0);
		int width = first.getWidth();
		box.findViewById(R.id.wheel_plus).performClick();
		assertEquals(width + 1, first.getWidth());
		assertEquals(width + 1, ((ru.alleno.apwnd.data.widgets.WheelView) wheel).getValue(), 0.01);
		// Dragging the wheel to the left lowers the width once the finger is lifted
		wheel.layout(0, 0, 300, 40);
		GridTestHost.gesture(wheel, 200, 20, 150, 20, 100, 20);
		assertTrue(first.getWidth() < width);

		box.findViewById(R.id.wheel_exit).performClick();
		assertFalse(box.isInAdjustmentMode());
		assertTrue(CoreLog.entries().contains("EventHelper.NotifyEvent[2049, OnAdjustTableBox, [false]]"));
	}

	@Test
	public void columnHeightStaysWithinItsLimits() {
		TableBox.TableBoxColumnProxy first = (TableBox.TableBoxColumnProxy) box.getColumns().get(0);
		first.setMaximumHeight(60);
		first.setMinimumHeight(20);
		first.setHeight(90);
		assertEquals(60, first.getHeight());
		first.setHeight(5);
		assertEquals(20, first.getHeight());
	}

	private static android.view.MotionEvent pinchEvent(long down, long t, int action, float x, float y1, float y2) {
		android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
		android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new android.view.MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			coords[i].x = x;
			coords[i].y = i == 0 ? y1 : y2;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return android.view.MotionEvent.obtain(down, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0,
				android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void aPinchOverTheRowsChangesTheirHeightWithinTheColumnLimits() {
		box.setAbilityToChangeRowHeight(true);
		for (int i = 0; i < 2; i++)
			((TableBox.TableBoxColumnProxy) box.getColumns().get(i)).setMaximumHeight(35);
		long t = android.os.SystemClock.uptimeMillis();
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		box.dispatchTouchEvent(pinchEvent(t, t + 10, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300));
		for (int i = 1; i <= 5; i++)
			box.dispatchTouchEvent(pinchEvent(t, t + 10 + 20 * i, android.view.MotionEvent.ACTION_MOVE, 100, 100 - 15 * i, 300 + 15 * i));
		box.dispatchTouchEvent(pinchEvent(t, t + 200, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 25, 375));
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 100, 25, 0));
		assertTrue(CoreLog.entries().toString(), CoreLog.entries().contains("EventHelper.NotifyEvent[2049, OnCellsHeightChanged, []]"));
		assertEquals(35, ((TableBox.TableBoxColumnProxy) box.getColumns().get(0)).getHeight());
	}

	@Test
	public void aPhotoCellLoadsItsPictureFromTheCorePath() throws Exception {
		java.io.File photo = new java.io.File(host.activity.getCacheDir(), "milk.png");
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF1565C0);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TableBox.TableBoxColumnProxy column = column("Photo", "Фото", 2, 80);
		column.setMaximumHeight(80);
		column.setHeight(80);
		table.row(map("Name", "Кефир", "Qty", 3), map("Cells", map("Photo", map("CellType", "PhotoCell", "PicturePath", photo.getPath()))));
		box.invalidateData(null);
		box.setDataSource(null);
		box.setDataSource(table);
		host.idle();
		box.draw(new Canvas(Bitmap.createBitmap(460, 400, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < 20 && new ru.alleno.apwnd.graphics.ImageCache(host.activity, "PhotocatalogImageCache").getBitmapFromCache(photo.getPath()) == null; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(new ru.alleno.apwnd.graphics.ImageCache(host.activity, "PhotocatalogImageCache").getBitmapFromCache(photo.getPath()) != null);
	}

	@Test
	public void inAFormTheAdjustModeLetsTheFormHideItsButtons() {
		Form form = Core.wrap(new Form(host.activity), 0x811);
		((ViewGroup) box.getParent()).removeView(box);
		form.addView(box);
		form.show(true);
		host.idle();
		int broadcasts = org.robolectric.Shadows.shadowOf(host.activity.getApplication()).getBroadcastIntents().size();
		box.setInAdjustmentMode(true);
		box.setInAdjustmentMode(false);
		// The form's own hider takes the place of the MT_HIDE_FAB / MT_SHOW_FAB broadcasts
		assertEquals(broadcasts, org.robolectric.Shadows.shadowOf(host.activity.getApplication()).getBroadcastIntents().size());
		assertTrue(CoreLog.entries().contains("EventHelper.NotifyEvent[2049, OnAdjustTableBox, [false]]"));
	}

	private int darkAtTheRightOfRow0() {
		settle();
		View row = rowView(0);
		Bitmap bmp = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bmp));
		int dark = 0;
		for (int x = bmp.getWidth() - 40; x < bmp.getWidth() - 4; x++)
			for (int y = 0; y < bmp.getHeight(); y++)
				dark += android.graphics.Color.red(bmp.getPixel(x, y)) < 100 && android.graphics.Color.alpha(bmp.getPixel(x, y)) > 200 ? 1 : 0;
		return dark;
	}

	@Test
	public void aRightAlignedColumnShowsItsTextAtTheRight() {
		assertEquals(0, darkAtTheRightOfRow0());
		TableBox.TableBoxColumnProxy qty = (TableBox.TableBoxColumnProxy) box.getColumns().get(1);
		qty.setMultiline(false);
		qty.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.TOP);
		assertTrue(darkAtTheRightOfRow0() > 0);
	}
}
