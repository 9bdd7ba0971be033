package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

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
}
