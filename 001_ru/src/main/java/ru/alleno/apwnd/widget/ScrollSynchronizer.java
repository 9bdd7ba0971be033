/*
 * Keeps several scroll containers at the same scroll offset for each scroll index. Views report
 * their own scrolling through the shared listener, which passes it to scrollTo. scrollTo records
 * the last position per index and pushes it to every registered container. The _lock flag is set
 * while positions are being pushed, so echoes from containers calling back are dropped.
 * notifyScrollsInvalidated replays every stored position into one container, such as one that has
 * just been rebuilt.
 */
package ru.alleno.apwnd.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScrollSynchronizer {
	public interface IScrollContainer {
		public void scrollTo(int scrollIndex, int x, int y);
	}

	public interface IScrollListener {
		public void scrollChanged(int scrollIndex, int l, int t, int oldl, int oldt);

		public void notifyScrollsInvalidated(IScrollContainer scrollContainer);
	}

	private static class ScrollState {
		public int scrollX = 0;

		public int scrollY = 0;

		public void setScroll(int x, int y) {
			scrollX = x;
			scrollY = y;
		}
	}

	private ArrayList<IScrollContainer> _scrollContainers;

	/**
	 * Last known position per scroll index; an entry is created on the first scrollTo for that
	 * index and is never removed.
	 */
	private HashMap<Integer, ScrollState> _states;

	private IScrollListener _scrolListener = new IScrollListener() {

		@Override
		public void scrollChanged(int scrollIndex, int l, int t, int oldl, int oldt) {
			// The old offsets are ignored; only the new position is stored and broadcast.
			scrollTo(scrollIndex, l, t);
		}

		@Override
		public void notifyScrollsInvalidated(IScrollContainer scrollContainer) {
			if (scrollContainer == null)
				throw new NullPointerException();

			// The lock stays set during the replay, so a container that reports each replayed
			// scroll back through scrollChanged does not start a new broadcast.
			_lock = true;
			for (Map.Entry<Integer, ScrollState> entry : _states.entrySet())
				scrollContainer.scrollTo(entry.getKey(), entry.getValue().scrollX, entry.getValue().scrollY);
			_lock = false;
		}
	};

	/**
	 * True while a broadcast or replay is running; scrollTo ignores calls and the container list
	 * methods throw while it is set.
	 */
	private boolean _lock = false;

	public ScrollSynchronizer() {
		_scrollContainers = new ArrayList<IScrollContainer>();
		_states = new HashMap<Integer, ScrollState>();
	}

	public void scrollTo(int scrollIndex, int x, int y) {
		// A call that re-enters from a container is dropped. For example, container A scrolls
		// index 0 to (0,120), B is pushed there, and B's listener calls back in; that call is
		// ignored.
		if (!_lock) {
			_lock = true;
			try {
				if (!_states.containsKey(scrollIndex))
					_states.put(scrollIndex, new ScrollState());
				_states.get(scrollIndex).setScroll(x, y);
				for (IScrollContainer scrollContainer : _scrollContainers)
					scrollContainer.scrollTo(scrollIndex, x, y);
			} finally {
				// Cleared in finally so that one container throwing does not leave all later
				// scrolls ignored and every list change rejected.
				_lock = false;
			}
		}
	}

	public IScrollListener getScrollListener() {
		return _scrolListener;
	}

	public void addScrollContainer(IScrollContainer scrollContainer) {
		if (scrollContainer == null)
			throw new NullPointerException();
		// Changing the list while the broadcast loop iterates over it would break that iteration.
		if (_lock)
			throw new UnsupportedOperationException("This operation is disallowed while scrolling is in progress");
		_scrollContainers.add(scrollContainer);
	}

	public void removeScrollContainer(IScrollContainer scrollContainer) {
		if (_lock)
			throw new UnsupportedOperationException("This operation is disallowed while scrolling is in progress");
		_scrollContainers.remove(scrollContainer);
	}

	public void clearScrollContainers() {
		if (_lock)
			throw new UnsupportedOperationException("This operation is disallowed while scrolling is in progress");
		_scrollContainers.clear();
	}
}
