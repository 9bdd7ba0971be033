package ru.alleno.apwnd.controls.formattable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.Core;
import ru.alleno.corestub.CoreCells;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
public class FormatTableTest {
	private static final long PTR = 0x901;
	private AgentP2 activity;
	private ExactLayout screen;
	private FormatTable table;
	private String fruit, apples, pears, milk;

	private static HashMap<String, Object> data(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@Before
	public void setUp() {
		CoreLog.clear();
		CoreCells.clear();
		activity = Robolectric.buildActivity(AgentP2.class).setup().visible().get();
		screen = new ExactLayout(activity);
		activity.setContentView(screen);
		// The core creates the table itself and fills it row by row.
		table = Core.wrap(new FormatTable(activity, 0, 0, 460, 600, ""), PTR);
		fruit = table.addRow("Ф", data("name", "Фрукты", "sum", "120,50"), "<b>[name #R]</b> [sum #R] руб.");
		apples = table.addRow(null, data("name", "Яблоки", "sum", "80"), "[name #R]: [sum #R]", fruit);
		pears = table.addRow(null, data("name", "Груши", "sum", "40,5"), "[name #R]: [sum #R]", fruit);
		milk = table.addRow(null, data("name", "Молоко", "sum", "95"), "[name #R]: [sum #R]");
		screen.addView(table);
		layout();
	}

	private void layout() {
		shadowOf(Looper.getMainLooper()).idle();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RecyclerView list() {
		return (RecyclerView) table.getChildAt(0);
	}

	private String shown() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list().getChildCount(); i++)
			sb.append(i > 0 ? "|" : "").append(((TextView) list().getChildAt(i).findViewById(R.id.text)).getText());
		return sb.toString();
	}

	private View row(int i) {
		return list().getChildAt(i);
	}

	@Test
	public void rowsAreShownFormattedInATreeAndTapsReachTheCore() throws Exception {
		assertEquals("Фрукты 120,50 руб.|Молоко: 95", shown());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.expander).getVisibility());

		table.expandCollapseRow(fruit, true);
		layout();
		assertEquals("Фрукты 120,50 руб.|Яблоки: 80|Груши: 40,5|Молоко: 95", shown());
		assertEquals(1, table.getRowLevel(apples));
		ru.alleno.apwnd.controls.proxy.GridTestHost.snapshot(activity, "FormatTable");

		row(2).findViewById(R.id.text).performClick();
		assertTrue(CoreLog.entries().contains("FormatTable.callOnRowClickMethodFromL9[2305, " + pears + "]"));
		assertTrue(CoreLog.entries().contains("FormatTable.callOnCurrentRowChanged[2305, " + pears + "]"));
		assertEquals(pears, table.currentRow());

		row(3).findViewById(R.id.text).performLongClick();
		assertTrue(CoreLog.entries().contains("FormatTable.callOnRowLongClickMethodFromL9[2305, " + milk + "]"));

		table.expandCollapseRow(fruit, false);
		layout();
		assertEquals("Фрукты 120,50 руб.|Молоко: 95", shown());
	}

	@Test
	public void sortFollowsTheDirectionTheCoreGives() {
		table.sort("sum", 1);
		layout();
		assertEquals("Молоко: 95|Фрукты 120,50 руб.", shown());
		table.sort(fruit, "sum", 1);
		table.expandCollapseRow(fruit, true);
		layout();
		assertEquals("Молоко: 95|Фрукты 120,50 руб.|Груши: 40,5|Яблоки: 80", shown());
		table.sort(fruit, "sum", -1);
		table.expandCollapseRow(fruit, false);
		table.expandCollapseRow(fruit, true);
		layout();
		assertEquals("Молоко: 95|Фрукты 120,50 руб.|Яблоки: 80|Груши: 40,5", shown());
	}

	@Test
	public void rowsComeAndGoInTheRightPlaceOfAnExpandedTree() {
		String conference = table.addRow(null, data("name", "Конференс"), "[name #R]", pears);
		table.addRow(null, data("name", "Мелкие"), "[name #R]", conference);
		table.addRow(null, data("name", "Вильямс"), "[name #R]", pears);
		table.addRow(null, data("name", "Антоновка"), "[name #R]", apples);
		table.expandCollapseRow(fruit, true);
		table.expandCollapseRow(apples, true);
		table.expandCollapseRow(pears, true);
		table.expandCollapseRow(conference, true);
		// A row added under an expanded parent goes after the whole shown subtree of its sibling
		table.addRow(null, data("name", "Сливы", "sum", "10"), "[name #R]: [sum #R]", fruit);
		layout();
		assertEquals("Фрукты 120,50 руб.|Яблоки: 80|Антоновка|Груши: 40,5|Конференс|Мелкие|Вильямс|Сливы: 10|Молоко: 95", shown());

		// Deleting an expanded child takes its shown children with it and leaves the other rows
		assertTrue(table.deleteRow(pears));
		layout();
		assertEquals("Фрукты 120,50 руб.|Яблоки: 80|Антоновка|Сливы: 10|Молоко: 95", shown());
		assertFalse(table.deleteRow(conference));
	}

	@Test
	public void aRowOutOfSightCanBeExpanded() {
		for (int i = 0; i < 40; i++)
			table.addRow(null, data("name", "Строка " + i), "[name #R]");
		String last = table.addRow(null, data("name", "Папка"), "[name #R]");
		table.addRow(null, data("name", "Вложенная"), "[name #R]", last);
		layout();
		table.expandCollapseRow(last, true);
		assertTrue(table.isExpand(last));
		assertEquals(44, table.getDataset().size());
	}

	@Test
	public void gridModesCheckMarksSwipePanelAndHighlight() {
		table.changeMode(3, 2);
		layout();
		assertTrue(list().getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
		assertNotNull(row(0).findViewById(R.id.icon));
		assertEquals(2, ((android.support.v7.widget.GridLayoutManager) list().getLayoutManager()).getSpanCount());
		table.changeMode(1, 0);

		table.selectMode(true);
		table.setRowCheck(milk, true);
		layout();
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.check_mark).getVisibility());
		assertEquals("V", ((TextView) row(1).findViewById(R.id.check_mark)).getText().toString());
		assertEquals("O", ((TextView) row(0).findViewById(R.id.check_mark)).getText().toString());

		table.setMatrix(milk, 0xFF2E7D32, "Удалить");
		table.setMatrix(fruit, 0xFF2E7D32, "Удалить");
		layout();
		com.daimajia.swipe.SwipeLayout swipe = (com.daimajia.swipe.SwipeLayout) row(1).findViewById(R.id.rowContainer);
		assertEquals("Удалить", ((TextView) row(1).findViewById(R.id.matrix_text)).getText().toString());
		swipe.open(false);
		assertEquals(com.daimajia.swipe.SwipeLayout.Status.Open, swipe.getOpenStatus());
		assertEquals(0xFF2E7D32, pixel(swipe, 60));

		table.HighlightCurrentRow(true);
		table.currentRow(milk);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		layout();
		assertEquals(ru.alleno.apwnd.utils.BrandingHelper.getAccientColor(activity),
				((android.graphics.drawable.ColorDrawable) row(1).findViewById(R.id.surface_wrapper).getBackground()).getColor());
		assertEquals(android.graphics.Color.TRANSPARENT,
				((android.graphics.drawable.ColorDrawable) row(0).findViewById(R.id.surface_wrapper).getBackground()).getColor());
		// closed, a row with no fill of its own still hides its panel
		assertTrue(pixel(row(0).findViewById(R.id.rowContainer), 60) != 0xFF2E7D32);
	}

	private static int pixel(View v, int x) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return b.getPixel(x, v.getHeight() / 2);
	}

	private static String walk(FormatTableIterator it) {
		it.reset();
		StringBuilder sb = new StringBuilder();
		for (String uuid = it.getNext(); uuid != null; uuid = it.getNext())
			sb.append(sb.length() > 0 ? "," : "").append(uuid);
		return sb.toString();
	}

	@Test
	public void theCoresWalkYieldsEachRowOnceLevelByLevel() {
		table.expandCollapseRow(fruit, true);
		// The core walks the rows through an iterator it creates over the table
		assertEquals(fruit + "," + milk + "," + apples + "," + pears, walk(new FormatTableIterator(table, -1)));
		assertEquals(apples + "," + pears, walk(new FormatTableIterator(table, 1)));
		assertEquals(apples + "," + pears, walk(new FormatTableIterator(table, fruit, 1)));
	}

	@Test
	public void theCoresWalkGoesOnWhenARowIsExpandedAfterTheIteratorWasMade() {
		FormatTableIterator it = new FormatTableIterator(table, -1);
		table.expandCollapseRow(fruit, true);
		assertEquals(fruit + "," + milk + "," + apples + "," + pears, walk(it));
	}
}
