/*
 * A FrameLayout that takes exactly one child layout and builds tabs inside it from the views with
 * ids tab_content and tabs_container. The style follows from tab_content: a TabsSwipeView gives
 * Swiping, any other FrameLayout gives Tabs, and none gives Unknown. In Tabs style, indicators sit
 * in tabs_container and only the current tab's content is placed in tab_content. In Swiping style,
 * each tab's own page holds its indicator and content, and is one child of the TabsSwipeView.
 * Swipes update the current tab through the view's displayed-child listener. Tab changes are
 * reported via onCurrentTabChanged unless suppressed.
 */
package ru.alleno.apwnd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import ru.alleno.apwnd.R;

public class TabHost extends FrameLayout {
	public enum Style {
		Unknown, Tabs, Swiping, SwipingWithoutHeader
	}

	/**
	 * One tab; addTab sets its host. Subclasses supply the content, the swiping page and the
	 * indicator view.
	 */
	public abstract static class TabBase implements
			android.view.View.OnClickListener, android.view.View.OnFocusChangeListener {
		private TabHost _tabHost = null;

		private View _tabIndicator = null;

		private ViewGroup _swipingPage = null;

		/**
		 * Created once; the click and focus listeners make the indicator the trigger that
		 * activates this tab.
		 */
		public final View getTabIndicator() {
			if (_tabIndicator == null) {
				_tabIndicator = newTabIndicator();
				_tabIndicator.setOnClickListener(this);
				_tabIndicator.setOnFocusChangeListener(this);
			}
			return _tabIndicator;
		}

		/**
		 * Empties the page's tabs_container and moves the indicator into it. The indicator is
		 * detached from any previous parent first, since a View can have only one parent. The tab
		 * content then goes into the page's tab_content.
		 */
		protected void initSwipingPage() {
			_swipingPage = getSwipingPage();
			if (_swipingPage != null) {
				View tabsContainer = _swipingPage.findViewById(R.id.tabs_container);
				if (tabsContainer instanceof ViewGroup) {
					((ViewGroup) tabsContainer).removeAllViews();
					View indicatorView = getTabIndicator();
					if (indicatorView.getParent() != null)
						((ViewGroup) indicatorView.getParent()).removeView(indicatorView);
					((ViewGroup) tabsContainer).addView(indicatorView);
				}
				View contentHolder = _swipingPage.findViewById(R.id.tab_content);
				if (contentHolder instanceof ViewGroup) ((ViewGroup) contentHolder).addView(getTabContent());
			}
		}

		/**
		 * Empties tab_content so the content can be placed again by a later initSwipingPage.
		 */
		protected void freeSwipingPage() {
			if (_swipingPage != null) {
				View indicator = _swipingPage.findViewById(R.id.tabs_container);
				if (indicator != null) _swipingPage.removeView(indicator);
				View contentHolder = _swipingPage.findViewById(R.id.tab_content);
				if (contentHolder instanceof ViewGroup) ((ViewGroup) contentHolder).removeAllViews();
			}
			_swipingPage = null;
		}

		public boolean isAttached() {
			return (_tabHost != null);
		}

		/**
		 * Position among all tabs, selectable or not; -1 when detached.
		 */
		public int getIndex() {
			return (isAttached()) ? _tabHost._tabs.indexOf(this) : -1;
		}

		public int getVisibleIndex() {
			return (isAttached()) ? _tabHost.getVisibleIndex(this) : -1;
		}

		public abstract View getTabContent();

		public abstract ViewGroup getSwipingPage();

		protected abstract View newTabIndicator();

		public boolean isSelectable() {
			return true;
		}

		/**
		 * Does nothing when the tab is detached, not selectable, or already current.
		 */
		public void activate() {
			if (isAttached() && isSelectable()) {
				int oldTabIndex = _tabHost.getCurrentTabIndex();
				if (oldTabIndex != getIndex()) {
					if (_tabHost.getCurrentTabIndex() >= 0) _tabHost.getCurrentTab().deactivateIndicator();
					if ((_tabHost._tabContent != null) && (_tabHost.getStyle() == Style.Tabs))
						_tabHost._tabContent.removeAllViews();
					// Set before the flip below. When setDisplayedChild fires the swipe listener,
					// that listener then finds the displayed page already matches the current tab
					// and does not fire a second change event.
					_tabHost._currentTab = getIndex();
					if ((_tabHost.getStyle() == Style.Swiping) && (_tabHost._tabContent != null))
						((TabsSwipeView) _tabHost._tabContent).setDisplayedChild(_tabHost._tabContent
								.indexOfChild(_swipingPage));
					if ((_tabHost._tabContent != null) && (_tabHost.getStyle() == Style.Tabs))
						_tabHost._tabContent.addView(getTabContent());
					_tabHost.updateIndicatorsPositionStates();
					activateIndicator();
					_tabHost.invokeCurrentTabChanged(oldTabIndex);
				}
			}
		}

		protected void activateIndicator() {
			View indicator = getTabIndicator();
			if (indicator != null) indicator.setSelected(true);
			// Focusing the indicator calls activate again through onFocusChange. That call returns
			// at once because this tab is already current.
			if (indicator != null) indicator.requestFocus();
		}

		protected void deactivateIndicator() {
			View indicator = getTabIndicator();
			if (indicator != null) indicator.setSelected(false);
		}

		public TabHost getTabHost() {
			return _tabHost;
		}

		@Override
		public void onClick(View v) {
			activate();
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Lets moving focus onto an indicator, for example with a keyboard, select the tab.
			if (hasFocus) activate();
		}

		protected View getCurrentSwipingPage() {
			return _swipingPage;
		}

		protected void onSelectableChanged() {
			_tabHost.updateIndicatorsPositionStates();
		}

		/**
		 * Flags the first and last visible indicators and whether the selected tab sits just
		 * before or after this one. For example, with 4 visible tabs and the selected one at
		 * visible index 1, the tab at visible index 2 gets (true, false).
		 */
		private void updateIndicatorPositionState() {
			View tabIndicator = getTabIndicator();
			if (isAttached()) {
				int index = getVisibleIndex();
				if (tabIndicator instanceof ICollectionPositionStatable) {
					int tabsCount = _tabHost.getVisibleTabCount();
					((ICollectionPositionStatable) tabIndicator).setPositionState((index == 0),
							(index == tabsCount - 1));
				}
				if (tabIndicator instanceof ICollectionSelectionPositionStatable) {
					int currentTabIndex = _tabHost.getVisibleIndex(_tabHost.getCurrentTab());
					((ICollectionSelectionPositionStatable) tabIndicator).setSelectionPositionState(
							((currentTabIndex >= 0) && (currentTabIndex == index - 1)),
							((currentTabIndex >= 0) && (currentTabIndex == index + 1)));
				}
				// Needed so the indicator's drawables pick up the new position flags.
				tabIndicator.refreshDrawableState();
			}
		}
	}

	private ViewGroup _tabsContainer = null;

	private FrameLayout _tabContent = null;

	private ArrayList<TabBase> _tabs = new ArrayList<TabBase>();

	/**
	 * Index into _tabs of the current tab, or -1 when there is none.
	 */
	private int _currentTab = -1;

	/**
	 * Nesting counter; change events fire only while it is zero.
	 */
	private int _tabChangingSuppressMutex = 0;

	private OnHierarchyChangeListener _onHierarchyChangeListener = null;

	public TabHost(Context context) {
		super(context);
		initialize();
	}

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		// Registered on super because this class's own setOnHierarchyChangeListener stores a user
		// listener, which this one forwards to.
		super.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
				// Removing the child layout drops the references to its containers and clears the
				// current tab.
				if (_tabsContainer != null) _tabsContainer.removeAllViews();
				_tabsContainer = null;
				if (_tabContent != null) _tabContent.removeAllViews();
				_tabContent = null;
				_currentTab = -1;
				if (_onHierarchyChangeListener != null)
					_onHierarchyChangeListener.onChildViewRemoved(parent, child);
			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				if (_onHierarchyChangeListener != null) _onHierarchyChangeListener.onChildViewAdded(parent, child);
			}
		});
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Only one child layout is allowed; a second addView throws.
		if (getChildCount() > 0) throw new IndexOutOfBoundsException("TabHost can hold the only View");
		if (_tabContent != null) _tabContent.removeAllViews();
		if (_tabsContainer != null) _tabsContainer.removeAllViews();

		// Detaches the swipe listener from the previous layout's TabsSwipeView.
		if ((_tabContent instanceof TabsSwipeView)) ((TabsSwipeView) _tabContent).setOnDisplayedChildChangedListener(null);

		_tabContent = (FrameLayout) child.findViewById(R.id.tab_content);
		// tabs_container is used only in Tabs style; in Swiping style the indicators live inside
		// each page.
		_tabsContainer = (getStyle() == Style.Tabs) ? (ViewGroup) child.findViewById(R.id.tabs_container) : null;

		// Releases pages built for the previous layout before they are placed again.
		for (TabBase tab : _tabs)
			tab.freeSwipingPage();

		if (getStyle() == Style.Swiping) {
			((TabsSwipeView) _tabContent)
					.setOnDisplayedChildChangedListener(new TabsSwipeView.OnDisplayedChildChangedListener() {
						@Override
						public void onDisplayedChildChanged(ViewAnimator v, int oldDisplayedChild) {
							View currView = v.getCurrentView();
							// A swipe changes the displayed page directly; this finds the tab
							// owning that page and makes it current.
							if (getCurrentTab()._swipingPage != currView) {
								int oldTabIndex = getCurrentTabIndex();
								for (TabBase tab : _tabs) {
									if (tab._swipingPage == currView) {
										_currentTab = tab.getIndex();
										tab.activateIndicator();
										break;
									}
								}
								invokeCurrentTabChanged(oldTabIndex);
							}
						}
					});
		}

		initializeTabs();

		super.addView(child, index, params);
	}

	/**
	 * Places every indicator and page into the current containers, then makes the first tab
	 * current.
	 */
	private void initializeTabs() {
		if (_tabsContainer != null) {
			_tabsContainer.removeAllViews();
			for (TabBase tab : _tabs) {
				tab.deactivateIndicator();
				_tabsContainer.addView(tab.getTabIndicator());
			}
		}
		if (_tabContent != null) {
			switch (getStyle()) {
				case Swiping:
					for (TabBase tab : _tabs) {
						tab.initSwipingPage();
						_tabContent.addView(tab._swipingPage);
					}
					break;
			}
		}
		// Reset first, since activate returns early when the tab is already current; otherwise tab
		// 0 would not be shown after a relayout.
		_currentTab = -1;
		if (getTabCount() > 0) setCurrentTab(0);
	}

	protected void updateIndicatorsPositionStates() {
		for (TabBase tab : _tabs)
			tab.updateIndicatorPositionState();
	}

	public Style getStyle() {
		return (_tabContent instanceof TabsSwipeView) ? TabHost.Style.Swiping
				: (_tabContent != null) ? TabHost.Style.Tabs : TabHost.Style.Unknown;
	}

	public int getTabCount() {
		return (_tabs != null) ? _tabs.size() : 0;
	}

	public int getVisibleTabCount() {
		int counter = 0;
		for (TabBase tab : _tabs)
			if (tab.isSelectable()) counter++;
		return counter;
	}

	public void setCurrentTab(int index) {
		if ((index >= 0) && (index < getTabCount())) getTabAt(index).activate();
	}

	public int getCurrentTabIndex() {
		return _currentTab;
	}

	/**
	 * Counts selectable tabs up to the target. For [A selectable, B not, C selectable], C gives 1.
	 * A tab not in the list gives -1.
	 */
	public int getVisibleIndex(TabBase tab) {
		int counter = 0;
		for (TabBase t : _tabs) {
			if (t.isSelectable()) counter++;
			if (t == tab) return counter - 1;
		}
		return -1;
	}

	public TabBase getCurrentTab() {
		return (_currentTab >= 0) ? _tabs.get(_currentTab) : null;
	}

	public TabBase getTabAt(int index) {
		return (TabBase) _tabs.get(index);
	}

	protected final void invokeCurrentTabChanged(int oldTabIndex) {
		if (_tabChangingSuppressMutex == 0) onCurrentTabChanged(oldTabIndex);
	}

	protected void suppressTabChangingEvent() {
		_tabChangingSuppressMutex++;
	}

	protected void resumeTabChangingEvent() {
		// Clamped so that an extra resume cannot drive the counter negative.
		_tabChangingSuppressMutex = Math.max(0, _tabChangingSuppressMutex - 1);
	}

	protected void onCurrentTabChanged(int oldTabIndex) {}

	protected void onTabAdded(TabBase addedTab) {}

	protected void onTabRemoved(TabBase removedTab) {}

	protected void onAllTabsRemoved() {}

	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
		_onHierarchyChangeListener = listener;
	}

	public ViewGroup getTabsContainer() {
		return _tabsContainer;
	}

	public ViewGroup getTabsContent() {
		return _tabContent;
	}

	public void addTab(int index, TabBase tab) {
		if (tab == null) throw new NullPointerException();
		if (tab.isAttached()) throw new InvalidParameterException("Tab is already attached to a TabHost");
		_tabs.add(index, tab);
		// Keeps the same tab current: if tab 2 is current and a tab is inserted at 1, the current
		// index becomes 3.
		if ((_currentTab >= 0) && (index <= _currentTab)) _currentTab++;
		tab._tabHost = this;
		switch (getStyle()) {
			case Swiping:
				tab.initSwipingPage();
				if (_tabContent != null) _tabContent.addView(tab._swipingPage);
				break;
			case Tabs:
				// Inserted at the same index to keep the indicator order equal to the tab order.
				if (_tabsContainer != null) _tabsContainer.addView(tab.getTabIndicator(), index);
				break;
		}
		// The first tab added becomes current.
		if (getCurrentTabIndex() < 0) tab.activate();
		updateIndicatorsPositionStates();
		onTabAdded(tab);
	}

	public void addTab(TabBase tab) {
		addTab(Math.max(0, getTabCount()), tab);
	}

	public void removeTab(TabBase tab) {
		if (tab == null) throw new NullPointerException();
		if (!tab.isAttached()) return;
		int index = tab.getIndex();
		_tabs.remove(tab);
		tab._tabHost = null;
		// The tab now at the same index takes over, or the last tab if the removed one was last.
		// For example, removing current tab 2 of 3 activates tab 1. The index is set to -1 first,
		// so activate neither skips nor deselects the removed tab.
		if (_currentTab == index) {
			int nextTab = Math.min(index, getTabCount() - 1);
			_currentTab = -1;
			if (nextTab >= 0) getTabAt(nextTab).activate();
			else if (_tabContent != null) _tabContent.removeAllViews();
		} else if (_currentTab > index) _currentTab--;
		if ((getStyle() == Style.Swiping) && (_tabContent != null)) {
			_tabContent.removeView(tab._swipingPage);
			// Shows the current tab's page again, since removing a page can shift child indices.
			if (getCurrentTab() != null)
				((TabsSwipeView) _tabContent).setDisplayedChild(_tabContent.indexOfChild(getCurrentTab()._swipingPage));
		}
		if (_tabsContainer != null) _tabsContainer.removeView(tab.getTabIndicator());
		updateIndicatorsPositionStates();
		onTabRemoved(tab);
	}

	public void removeTabAt(int index) {
		if ((index >= 0) && (index < getTabCount())) removeTab(getTabAt(index));
	}

	public void removeAllTabs() {
		_currentTab = -1;
		if (_tabsContainer != null) _tabsContainer.removeAllViews();
		if (_tabContent != null) _tabContent.removeAllViews();
		// Detaches each tab so it can be added to another host.
		for (TabBase tab : _tabs)
			tab._tabHost = null;
		_tabs.clear();
		updateIndicatorsPositionStates();
		onAllTabsRemoved();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (_tabsContainer != null) _tabsContainer.setEnabled(enabled);
		if (_tabContent != null) _tabContent.setEnabled(enabled);
	}
}
