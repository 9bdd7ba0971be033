package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.googlecode.melvono.widgets.DateSlider.DateSlider;

import ru.alleno.apwnd.controls.gridcelleditors.TextBoxCellEditor;
import ru.alleno.apwnd.system.CHelper;
import ru.alleno.corestub.Core;

/** In-cell editing of a GridTable: text and number inline, list and date in dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CellEditingTest {
	private GridTestHost host;
	private GridTable grid;

	@Before
	public void setUp() {
		host = new GridTestHost();
		grid = Core.wrap(new GridTable(host.activity, 0, 0, 460, 300, "", 4), 0x601);
		GridRow row = new GridRow(host.activity);
		row.setCellTypeText(-1, 20, "Молоко");
		row.setCellTypeNumber(-1, 2, false, 1.5);
		row.setCellTypeComboBox(-1, new String[] {"шт", "кг", "л"}, "л");
		row.setCellTypeDateTime(-1, false, false, true, CHelper.boxDateTimeValue(date(2026, 12, 1)));
		grid.insertRow(-1, 7, row);
		host.show(grid);
	}

	private static Calendar date(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c;
	}

	static TextBoxCellEditor inlineEditorOf(GridTable grid) {
		return find(grid);
	}

	static TextBoxCellEditor find(View v) {
		if (v instanceof TextBoxCellEditor)
			return (TextBoxCellEditor) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextBoxCellEditor e = find(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	private GridRow row() {
		GridRow r = new GridRow(host.activity);
		grid.getRowData(7, r);
		return r;
	}

	@Test
	public void textAndNumberAreEditedInPlaceAndWrittenBack() {
		assertTrue(grid.beginEdit(0, 0));
		TextBoxCellEditor editor = inlineEditorOf(grid);
		assertEquals("Молоко", editor.getText().toString());
		editor.setText("Кефир");
		grid.endEdit();
		assertNull(inlineEditorOf(grid));
		assertEquals("Кефир", row().getCellValue(0));

		assertTrue(grid.beginEdit(1, 0));
		inlineEditorOf(grid).setText("2.25");
		grid.endEdit();
		assertEquals(2.25, (Double) row().getCellValue(1), 1e-9);
	}

	@Test
	public void aClearedNumberCellCommitsZero() {
		assertTrue(grid.beginEdit(1, 0));
		inlineEditorOf(grid).setText("");
		grid.endEdit();
		assertNull(inlineEditorOf(grid));
		assertEquals(0, (Double) row().getCellValue(1), 1e-9);
	}

	@Test
	public void cancelLeavesTheCell() {
		grid.beginEdit(0, 0);
		inlineEditorOf(grid).setText("Кефир");
		grid.cancelEdit();
		assertNull(inlineEditorOf(grid));
		assertEquals("Молоко", row().getCellValue(0));
	}

	@Test
	public void listIsPickedInADialog() {
		assertTrue(grid.beginEdit(2, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		dialog.getListView().performItemClick(null, 1, 1);
		host.idle();
		assertFalse(dialog.isShowing());
		assertEquals("кг", row().getCellValue(2));

		// Backing out of the dialog leaves the value
		grid.beginEdit(2, 0);
		((Dialog) ShadowDialog.getLatestDialog()).cancel();
		host.idle();
		assertEquals("кг", row().getCellValue(2));
	}

	@Test
	public void dateIsPickedInADialog() {
		assertTrue(grid.beginEdit(3, 0));
		DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
		slider.setTime(date(2027, 1, 15));
		slider.findViewById(com.googlecode.melvono.widgets.DateSlider.R.id.dateSliderOkButton).performClick();
		host.idle();
		Calendar value = CHelper.unboxDateTimeValue((short[]) row().getCellValue(3));
		assertEquals(2027, value.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, value.get(Calendar.MONTH));
		assertEquals(15, value.get(Calendar.DAY_OF_MONTH));
	}
}
