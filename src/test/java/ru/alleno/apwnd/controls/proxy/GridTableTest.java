package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.corestub.Core;
import ru.alleno.corestub.CoreGrids;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class GridTableTest {
	private static final long PTR = 0x501;
	private GridTestHost host;
	private GridTable grid;

	@Before
	public void setUp() {
		host = new GridTestHost();
		// The core creates the grid with two columns and fills it row by row.
		grid = Core.wrap(new GridTable(host.activity, 0, 0, 400, 300, "", 2), PTR);
		grid.getColumn(0).setHeader("Товар");
		grid.getColumn(1).setHeader("Кол-во");
		insert(10, "Груши", 5);
		insert(20, "Яблоки", 12);
		insert(30, "Апельсины", 7);
		host.show(grid);
	}

	private void insert(long id, String name, double qty) {
		GridRow row = new GridRow(host.activity);
		row.setCellTypeText(-1, 50, name);
		row.setCellTypeNumber(-1, 0, false, qty);
		grid.insertRow(-1, id, row);
	}

	private String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getRowsCount(); i++) {
			GridRow r = new GridRow(host.activity);
			grid.getRowData(grid.getRowIdent(i), r);
			sb.append(i > 0 ? "," : "").append(r.getCellText(0));
		}
		return sb.toString();
	}

	@Test
	public void coreFillsGridUserMovesCurrentCellAndGridSorts() {
		assertEquals(3, grid.getRowsCount());
		assertEquals("Груши,Яблоки,Апельсины", names());

		grid.setCurrentCell(1, 1);
		assertEquals(1, grid.getCurrentRow());
		assertTrue(CoreLog.entries().toString(),
				CoreLog.entries().contains("EventHelper.NotifyEvent[1281, OnCurrentRowChanged, [20, 1]]"));

		grid.sort(0, true);
		assertEquals("Апельсины,Груши,Яблоки", names());
		grid.sort(1, false);
		assertEquals("Яблоки,Апельсины,Груши", names());

		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(bmp));
	}

	private int columnRight(int column) {
		Rect r = new Rect();
		grid.getCellsLayoutManager().getHeaderRowDefinition().getCellBounds(column, null, r);
		return r.right;
	}

	@Test
	public void sortAsksTheCoreRowsCompareFirstAndKeepsItsOrder() {
		// The script compares by quantity; its answer is used as is, the direction flag not applied.
		CoreGrids.setRowsCompare(PTR, new CoreGrids.RowsCompare() {
			@Override
			public int compare(GridRow a, GridRow b, int column) {
				return Double.compare((Double) a.getCellValue(1), (Double) b.getCellValue(1));
			}
		});
		grid.sort(0, false);
		assertEquals("Груши,Апельсины,Яблоки", names());
		assertTrue(CoreLog.entries().contains("EventHelper.OnRowsCompare[1281, 0]"));
	}

	@Test
	public void dragOfAHeaderBorderResizesTheColumnBothWaysAndReportsTheWidth() {
		int h = GridHelper.getHeaderCellHeight(grid);
		int right = columnRight(0);
		GridTestHost.gesture(grid, right - 2, h / 2f, right + 10, h / 2f, right + 30, h / 2f, right + 40, h / 2f);
		assertEquals(right + 40, columnRight(0), 3);
		assertTrue(CoreLog.entries().contains("EventHelper.NotifyEvent[1281, OnCellsWidthChanged, []]"));

		right = columnRight(0);
		GridTestHost.gesture(grid, right - 2, h / 2f, right - 10, h / 2f, right - 20, h / 2f);
		assertEquals(right - 20, columnRight(0), 3);
	}

	@Test
	public void doubleTapIsOfferedToTheCoreBeforeEditing() {
		float y = GridHelper.getHeaderCellHeight(grid) + GridHelper.getRowCellHeight(grid) * 1.5f;
		ru.alleno.corestub.ShadowEventHelper.answer("NotifyOnGridCellDoubleClick", Boolean.TRUE);
		GridTestHost.gesture(grid, 20, y);
		GridTestHost.gesture(grid, 20, y);
		assertTrue(CoreLog.entries().contains("EventHelper.NotifyOnGridCellDoubleClick[1281, 20, 0]"));
		assertFalse("the core handled it", CellEditingTest.inlineEditorOf(grid) != null);

		ru.alleno.corestub.ShadowEventHelper.reset();
		GridTestHost.gesture(grid, 20, y);
		GridTestHost.gesture(grid, 20, y);
		assertTrue(CellEditingTest.inlineEditorOf(grid) != null);
	}

	@Test
	public void scrollingToARowBringsItIntoView() {
		for (int i = 0; i < 40; i++)
			insert(100 + i, "Строка " + i, i);
		host.idle();
		assertEquals(0, grid.getFirstVisibleRow());
		grid.scrollTo(35, 0);
		host.idle();
		assertTrue(grid.getFirstVisibleRow() > 0);
		assertTrue(grid.getFirstVisibleRow() <= 35 && 35 <= grid.getLastVisibleRow());
	}

	@Test
	public void anAppendedRowKeepsTheCurrentRow() {
		grid.setCurrentCell(1, 1);
		GridRow row = new GridRow(host.activity);
		row.setCellTypeText(-1, 50, "Сливы");
		grid.insertRow(-1, 40, row);
		assertEquals(1, grid.getCurrentRow());
	}

	@Test
	public void aCellIconSetAgainIsReferencedBeforeItIsReleased() {
		long icon = ru.alleno.corestub.CoreCells.put("icon");
		GridRow row = new GridRow(host.activity);
		row.setCellTypeText(-1, 50, "Сливы");
		row.setCellIcon(0, icon);
		CoreLog.clear();
		row.setCellIcon(0, icon);
		// The only reference is never given up before the new one is taken.
		assertEquals("[CellDataWrapper.incCellRef[" + icon + "], CellDataWrapper.freeCell[" + icon + "]]",
				CoreLog.find("CellDataWrapper.").toString());
		assertEquals(1, ru.alleno.corestub.CoreCells.refs(icon));
	}

	@Test
	public void aHiddenBorderIsReportedHidden() {
		GridHelper.setBorderVisibility(grid, true);
		assertTrue(GridHelper.isBorderVisible(grid));
		GridHelper.setBorderVisibility(grid, false);
		assertFalse(GridHelper.isBorderVisible(grid));
	}
}
