package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import ru.alleno.apwnd.controls.formattable.FormatTable;

/** Core stand-in: FormatTable's taps and current-row changes are recorded in CoreLog. */
@Implements(FormatTable.class)
public class ShadowFormatTable extends ShadowViewGroup {

	@Implementation
	protected void callOnCurrentRowChanged(long wrapperPtr, String Uuid) {
		CoreLog.record("FormatTable.callOnCurrentRowChanged", wrapperPtr, Uuid);
	}

	@Implementation
	protected void callOnRowClickMethodFromL9(long wrapperPtr, String Uuid) {
		CoreLog.record("FormatTable.callOnRowClickMethodFromL9", wrapperPtr, Uuid);
	}

	@Implementation
	protected void callOnRowLongClickMethodFromL9(long wrapperPtr, String Uuid) {
		CoreLog.record("FormatTable.callOnRowLongClickMethodFromL9", wrapperPtr, Uuid);
	}

	@Implementation
	protected void callOnImageClickMethodFromL9(long wrapperPtr, String Uuid) {
		CoreLog.record("FormatTable.callOnImageClickMethodFromL9", wrapperPtr, Uuid);
	}
}
