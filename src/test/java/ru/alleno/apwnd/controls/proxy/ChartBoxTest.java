package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.charting.charts.BarChart;
import ru.alleno.apwnd.controls.charting.charts.Chart;
import ru.alleno.apwnd.controls.charting.charts.LineChart;
import ru.alleno.apwnd.controls.charting.charts.PieChart;
import ru.alleno.apwnd.controls.charting.components.Legend;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ChartBoxTest {
	private static final int BLUE = 0xFF186BC7, RED = 0xFFE5301F, ORANGE = 0xFFFF952E;
	private AgentP2 activity;
	private ExactLayout host;
	private ChartBox box;

	@Before
	public void setUp() {
		CoreLog.clear();
		activity = Robolectric.buildActivity(AgentP2.class).setup().get();
		host = new ExactLayout(activity);
		activity.setContentView(host);
		// as the core creates it: constructor with position, size and styles
		box = new ChartBox(activity, 0, 0, 400, 400, "Border");
		host.addView(box);
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		host.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		host.layout(0, 0, 400, 400);
	}

	private Chart<?> shownChart() {
		Chart<?> found = null;
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof Chart) {
				assertNull("one chart at a time", found);
				found = (Chart<?>) box.getChildAt(i);
			}
		return found;
	}

	private Bitmap screen(String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		box.draw(new Canvas(bmp));
		File out = new File("target/screens/chart_" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return bmp;
	}

	private static int count(Bitmap bmp, int color) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++)
			for (int x = 0; x < bmp.getWidth(); x++)
				if (bmp.getPixel(x, y) == color)
					n++;
		return n;
	}

	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	private String marker(Chart<?> chart) {
		return ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString();
	}

	private ru.alleno.apwnd.controls.ChartBox.BlockDiagramData block(String name, float[] values, String... plurals) {
		return plurals.length == 0 ? box.new BlockDiagramData(name, values) : box.new BlockDiagramData(name, values, plurals);
	}

	@Test
	public void coreDrawsPieStackedGroupedAndLineChartsAndATapShowsTheValue() throws Exception {
		box.setLegendPosition("bottom,right");
		box.drawCircleDiagram("Продажи", new ru.alleno.apwnd.controls.ChartBox.CircleDiagramData[] {
				box.new CircleDiagramData("Молоко", 50, "шт"), box.new CircleDiagramData("Хлеб", 30, "шт"),
				box.new CircleDiagramData("Сыр", 20) }, "Товар", "Количество");
		settle();
		Chart<?> chart = shownChart();
		assertTrue(chart instanceof PieChart);
		Bitmap pie = screen("pie");
		assertTrue(count(pie, BLUE) > 5000 && count(pie, RED) > 3000 && count(pie, ORANGE) > 2000);
		// the first slice (half of the pie) runs clockwise from the top: the ring at 3 o'clock
		tap(chart, chart.getWidth() / 2f + 120, chart.getHeight() / 2f - 15);
		screen("pie_selected");
		assertEquals("Молоко: 50 шт", marker(chart));

		box.drawBlockDiagram("Выручка", new ru.alleno.apwnd.controls.ChartBox.BlockDiagramData[] {
				block("Пн", new float[] { 3, 2 }, "тыс", "тыс"), block("Вт", new float[] { 1, 4 }, "тыс", "тыс"),
				block("Ср", new float[] { 2, 2 }, "тыс", "тыс") }, new String[] { "Нал", "Безнал" }, true);
		settle();
		chart = shownChart();
		assertTrue(chart instanceof BarChart);
		Bitmap stacked = screen("bar_stacked");
		assertTrue(count(stacked, BLUE) > 3000 && count(stacked, RED) > 3000);
		// the lower segment of Monday's bar
		tap(chart, 90, 260);
		screen("bar_stacked_selected");
		assertEquals("Пн\nНал: 3.0 / 5 тыс", marker(chart));

		box.drawBlockDiagram("План", new ru.alleno.apwnd.controls.ChartBox.BlockDiagramData[] {
				block("Пн", new float[] { 3, 2 }), block("Вт", new float[] { 1, 4 }) }, new String[] { "План", "Факт" }, false);
		settle();
		assertEquals(2, shownChart().getData().getDataSetCount());
		Bitmap grouped = screen("bar_grouped");
		assertTrue(count(grouped, BLUE) > 2000 && count(grouped, RED) > 2000);

		box.drawLinearDiagram("Динамика", new ru.alleno.apwnd.controls.ChartBox.BlockDiagramData[] {
				block("Янв", new float[] { 3, 1 }), block("Фев", new float[] { 5, 2 }), block("Мар", new float[] { 4, 6 }) },
				new String[] { "Москва", "Тверь" });
		settle();
		chart = shownChart();
		assertTrue(chart instanceof LineChart);
		Bitmap line = screen("line");
		assertTrue(count(line, BLUE) > 100 && count(line, RED) > 100);
	}

	@Test
	public void legendPositionAndFormTokensInEitherLanguage() {
		Legend legend = null;
		box.setLegendPosition("Сверху, маркерКруг");
		box.drawCircleDiagram("x", new ru.alleno.apwnd.controls.ChartBox.CircleDiagramData[] { box.new CircleDiagramData("a", 1) }, "", "");
		legend = shownChart().getLegend();
		assertEquals(Legend.LegendVerticalAlignment.TOP, legend.getVerticalAlignment());
		assertEquals(Legend.LegendForm.CIRCLE, legend.getForm());

		box.setLegendPosition("bottom, right");
		assertEquals(Legend.LegendHorizontalAlignment.RIGHT, legend.getHorizontalAlignment());
		// right (or left) aligns it to that side and, with top or bottom given too, keeps that edge
		box.setLegendPosition("top,right,squareMarker");
		assertEquals(Legend.LegendVerticalAlignment.TOP, legend.getVerticalAlignment());
		assertEquals(Legend.LegendHorizontalAlignment.RIGHT, legend.getHorizontalAlignment());
		assertEquals(Legend.LegendForm.SQUARE, legend.getForm());

		// "default" sets left alignment and the line form and keeps the vertical alignment
		box.setLegendPosition("стандарт");
		assertEquals(Legend.LegendHorizontalAlignment.LEFT, legend.getHorizontalAlignment());
		assertEquals(Legend.LegendVerticalAlignment.TOP, legend.getVerticalAlignment());
		assertEquals(Legend.LegendForm.LINE, legend.getForm());
	}

	@Test
	public void stackedBarsWithMoreCategoriesThanValuesAndGroupedBarsShowTheirTotals() throws Exception {
		box.drawBlockDiagram("Остатки", new ru.alleno.apwnd.controls.ChartBox.BlockDiagramData[] {
				block("Склад 1", new float[] { 4, 1 }), block("Склад 2", new float[] { 2, 2 }), block("Склад 3", new float[] { 1, 1 }),
				block("Склад 4", new float[] { 3, 3 }) }, new String[] { "Годные", "Брак" }, true);
		settle();
		Chart<?> chart = shownChart();
		assertEquals(4, chart.getData().getDataSetByIndex(0).getEntryCount());

		// grouped: the marker gives the series' value and the category's total after the slash
		box.drawBlockDiagram("План", new ru.alleno.apwnd.controls.ChartBox.BlockDiagramData[] {
				block("Пн", new float[] { 3, 2 }, "кг", "кг") }, new String[] { "План", "Факт" }, false);
		settle();
		chart = shownChart();
		screen("bar_grouped_one");
		// the left bar (the first series) of the one group
		tap(chart, 120, 300);
		screen("bar_grouped_selected");
		assertEquals("Пн\nПлан: 3 / 5 кг", marker(chart));
	}

	@Test
	public void withoutDataTheChartSaysSoAndTheTitleStandsAsALabel() throws Exception {
		box.drawCircleDiagram("Пусто", new ru.alleno.apwnd.controls.ChartBox.CircleDiagramData[0], "", "");
		settle();
		assertNull(shownChart().getData());
		TextView label = null;
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof TextView)
				label = (TextView) box.getChildAt(i);
		assertNotNull(label);
		assertEquals("Пусто", label.getText().toString());
		assertTrue(count(screen("empty"), 0xFF000000) > 20);

		// a tap on an empty chart selects nothing
		tap(shownChart(), 200, 200);
		assertNull(shownChart().getHighlighted());
		assertTrue(((ViewGroup) box).getChildCount() >= 3);
	}
}
