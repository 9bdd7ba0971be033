package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.alleno.apwnd.controls.gridcelleditors.TextData;
import ru.alleno.apwnd.controls.GridElements;
import ru.alleno.corestub.Core;
import ru.alleno.corestub.CoreGrids;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
public class DataGridTest {
	private static final long PTR = 0x701;
	private GridTestHost host;
	private DataGrid grid;
	private CoreGrids.Source records;

	@Before
	public void setUp() {
		host = new GridTestHost();
		// The core's record set: 40 goods with a key, a name and a price.
		records = CoreGrids.source(PTR);
		for (int i = 0; i < 40; i++)
			records.add("K" + i, String.format("Товар %02d", i), (double) ((i * 7) % 40));
		grid = Core.wrap(new DataGrid(host.activity, 0, 0, 400, 300, "", 2), PTR);
		grid.getColumn(0).setHeader("Наименование");
		grid.getColumn(1).setHeader("Цена");
		// The data source is bound after the wrapper: the core refreshes the rows.
		grid.refreshRows(null);
		host.show(grid);
		grid.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
	}

	private String text(int column, int row) {
		Object data = grid.getCellData(column, row);
		return ((GridElements.TextIconCellData) data).getTextData().toString();
	}

	@Test
	public void rowsArePagedFromTheCoreAndEditsSavedThroughIt() throws Exception {
		assertEquals(40, grid.getRowsCount());
		assertEquals("Товар 00", text(0, 0));
		assertEquals("K0", grid.getRowId(0).getValue());
		assertTrue(CoreLog.entries().toString(), CoreLog.find("EventHelper.NotifyDataGridSelect[1793, 0, ").size() == 1);
		// A row outside the cached page is asked for again
		assertEquals("Товар 39", text(0, 39));

		grid.beginEdit(0, 3);
		CellEditingTest.find(grid).setText("Хлеб");
		grid.endEdit();
		assertTrue(CoreLog.entries().contains("EventHelper.NotifyOnDataGridSaving[1793, K3]"));
		assertEquals("Хлеб", records.record("K3")[0]);
		assertEquals("Хлеб", text(0, 3));
		ru.alleno.apwnd.controls.proxy.GridTestHost.snapshot(host.activity, "DataGrid");
	}

	@Test
	public void aSaveTheCoreRefusesRestoresTheRow() {
		records.acceptSaves = false;
		grid.beginEdit(0, 1);
		CellEditingTest.find(grid).setText("Хлеб");
		grid.endEdit();
		assertEquals("Товар 01", text(0, 1));
		assertEquals("Товар 01", records.record("K1")[0]);
	}

	@Test
	public void aHeaderTapSortsThroughTheCore() {
		int h = GridHelper.getHeaderCellHeight(grid);
		android.graphics.Rect r = new android.graphics.Rect();
		grid.getCellsLayoutManager().getHeaderRowDefinition().getCellBounds(1, null, r);
		GridTestHost.gesture(grid, r.centerX(), h / 2f);
		assertTrue(CoreLog.entries().toString(), CoreLog.entries().contains("EventHelper.NotifyDataGridSort[1793, 1, 1]"));
		assertEquals(GridColumn.SortDirection.Ascending, grid.getColumn(1).getSortDirection());
		assertEquals("0", text(1, 0));
		assertEquals("39", text(1, 39));
	}

	@Test
	public void aRowIsFoundByItsIdOutsideTheCachedPageInBothDirections() {
		grid.beginEdit(new ValueWrapper("K38"), 0);
		assertEquals(38, grid.getCurrentRow());
		assertNotNull(CellEditingTest.find(grid));
		grid.cancelEdit();

		// The cache now covers the end of the set; a row before it is searched backwards.
		grid.getRow(39);
		grid.beginEdit(new ValueWrapper("K2"), 1);
		assertEquals(2, grid.getCurrentRow());
		assertEquals(1, grid.getCurrentColumn());
	}

	@Test
	public void aClosedRecordSetShowsNoRows() {
		records.actual = false;
		grid.resetCache();
		assertEquals(null, grid.getRow(0));
		assertEquals(0, grid.getRowsCount());
	}

	@Test
	public void aRowIsFoundByItsIdWhenNoPageIsCached() {
		grid.resetCache();
		grid.beginEdit(new ValueWrapper("K5"), 0);
		assertEquals(5, grid.getCurrentRow());
	}
}
