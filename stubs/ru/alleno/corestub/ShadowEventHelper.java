package ru.alleno.corestub;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;

/**
 * Core stand-in: every report EventHelper passes to the core is recorded in CoreLog, e.g.
 * "EventHelper.NotifyEvent[7, Press, []]". The core's handlers answer only what a run or test has
 * told the stand-in to answer for an event ({@link #answer}); otherwise they answer nothing
 * (null, false, no rows), as a core without a handler for the event does.
 */
@Implements(EventHelper.class)
public class ShadowEventHelper {

	private static final Map<String, Object> answers = new HashMap<String, Object>();

	/** The core's handler for the given event (EventType name or the native's name) answers value. */
	public static synchronized void answer(String event, Object value) {
		answers.put(event, value);
	}

	public static synchronized void reset() {
		answers.clear();
	}

	private static synchronized Object answerFor(String event) {
		return answers.get(event);
	}

	private static boolean bool(String event) {
		return Boolean.TRUE.equals(answerFor(event));
	}

	@Implementation
	protected static Object NotifyEvent(long wrapperPtr, EventType type, Object... args) {
		CoreLog.record("EventHelper.NotifyEvent", wrapperPtr, type, args);
		return answerFor(type.name());
	}

	@Implementation
	protected static void NotifyFormInitialize(long wrapperPtr) {
		CoreLog.record("EventHelper.NotifyFormInitialize", wrapperPtr);
	}

	@Implementation
	protected static void NotifyFormOrientationChanged(long wrapperPtr, int orientation) {
		CoreLog.record("EventHelper.NotifyFormOrientationChanged", wrapperPtr, orientation);
	}

	@Implementation
	protected static void NotifyFormBackPressed(long wrapperPtr) {
		CoreLog.record("EventHelper.NotifyFormBackPressed", wrapperPtr);
	}

	@Implementation
	protected static void NotifyCommandBarButtonClick(long buttonPtr) {
		CoreLog.record("EventHelper.NotifyCommandBarButtonClick", buttonPtr);
	}

	@Implementation
	protected static void NotifyOnTabChanged(long wrapperPtr, String oldTabId) {
		CoreLog.record("EventHelper.NotifyOnTabChanged", wrapperPtr, oldTabId);
	}

	@Implementation
	protected static void NotifyMenuItemClick(long menuPtr, long itemDataPtr) {
		CoreLog.record("EventHelper.NotifyMenuItemClick", menuPtr, itemDataPtr);
	}

	/** The core fills rows and keys from the grid's record set ({@link CoreGrids}). */
	@Implementation
	protected static int NotifyDataGridSelect(long wrapperPtr, int start, int count, Object[] rows, Object[] keys) {
		CoreLog.record("EventHelper.NotifyDataGridSelect", wrapperPtr, start, count);
		return CoreGrids.select(wrapperPtr, start, count, rows, keys);
	}

	@Implementation
	protected static boolean NotifyOnDataGridSaving(long wrapperPtr, Object rowId, Object row) {
		CoreLog.record("EventHelper.NotifyOnDataGridSaving", wrapperPtr, rowId);
		return CoreGrids.save(wrapperPtr, rowId, row);
	}

	@Implementation
	protected static boolean NotifyDataGridSort(long wrapperPtr, int column, int direction) {
		CoreLog.record("EventHelper.NotifyDataGridSort", wrapperPtr, column, direction);
		return CoreGrids.sort(wrapperPtr, column, direction);
	}

	@Implementation
	protected static Integer OnRowsCompare(long wrapperPtr, Object a, Object b, int column) {
		CoreLog.record("EventHelper.OnRowsCompare", wrapperPtr, column);
		return CoreGrids.compare(wrapperPtr, a, b, column);
	}

	@Implementation
	protected static void NotifyOnGalleryFinishedScroll(long wrapperPtr) {
		CoreLog.record("EventHelper.NotifyOnGalleryFinishedScroll", wrapperPtr);
	}

	@Implementation
	protected static boolean NotifyOnGalleryItemLongClick(long wrapperPtr, int position) {
		CoreLog.record("EventHelper.NotifyOnGalleryItemLongClick", wrapperPtr, position);
		return bool("NotifyOnGalleryItemLongClick");
	}

	@Implementation
	protected static boolean NotifyOnGalleryCurrentItemChanged(long wrapperPtr, int position) {
		CoreLog.record("EventHelper.NotifyOnGalleryCurrentItemChanged", wrapperPtr, position);
		return bool("NotifyOnGalleryCurrentItemChanged");
	}

	@Implementation
	protected static void NotifyOnPicturePress(long wrapperPtr) {
		CoreLog.record("EventHelper.NotifyOnPicturePress", wrapperPtr);
	}

	@Implementation
	protected static void NotifyOnControlSizeChanged(long wrapperPtr) {
		CoreLog.record("EventHelper.NotifyOnControlSizeChanged", wrapperPtr);
	}

	@Implementation
	protected static Object NotifyOnGridCellDoubleClick(long wrapperPtr, Object rowId, int column) {
		CoreLog.record("EventHelper.NotifyOnGridCellDoubleClick", wrapperPtr, rowId, column);
		return answerFor("NotifyOnGridCellDoubleClick");
	}
}
