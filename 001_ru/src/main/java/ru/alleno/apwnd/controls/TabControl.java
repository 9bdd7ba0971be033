/*
 * A TabHost view that shows its tabs either as a scrollable header row above a content frame or as
 * swipeable pages, with or without a header strip of page dots. setStyle rebuilds the whole child
 * tree and then restores the current tab index. The inner swipe layout finds the next or previous
 * selectable tab, wrapping around, and picks slide animations from the direction. Each Tab builds
 * its own indicator (icon plus state-coloured text) and a content container that dims and blocks
 * input while the tab is disabled. A tab's own font wins over the control's font, and adding or
 * removing a tab refreshes the current tab's navigation dots.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.graphics.proxy.MaskedStateListDrawable;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.apwnd.widget.ICollectionPositionStatable;
import ru.alleno.apwnd.widget.ICollectionSelectionPositionStatable;
import ru.alleno.apwnd.widget.IOnViewSizeChangedListener;
import ru.alleno.apwnd.widget.TabHost;
import ru.alleno.apwnd.widget.TabNavigator;
import ru.alleno.apwnd.widget.TabsSwipeView;

public class TabControl extends TabHost {	
	/**
	 * Style used by the constructors that take no style argument.
	 */
	private static final Style STYLE_DEFAULT = Style.Tabs;				
	/**
	 * Header height in pixels until setHeaderHeight is called; swiping pages with a header also
	 * use it as their fixed strip height.
	 */
	private static final int HEADERHEIGHT_DEFAULT = 22;
	
	/**
	 * Control-wide font, used by each Tab whose own font is null when Tab.applyFont resolves its
	 * typeface and size.
	 */
	private Font _font = null;

	
	private boolean _showTabHeader = true;
	private int _headerHeight = HEADERHEIGHT_DEFAULT;
	/**
	 * getSelected reads this flag rather than View.isSelected, because setSelected below does not
	 * pass the value on to View.
	 */
	private boolean _isSelected = false;
	/**
	 * Wraps this view; setHeaderHeight reads its height to cap the header, and the positioned
	 * constructors store their bounds in it.
	 */
	private ViewMeasures _measures = new ViewMeasures(this);
	
	public ViewMeasures getMeasures() {
		return _measures;
	}

	public TabControl(Context context) {
		this(context, STYLE_DEFAULT);
	}		

	public TabControl(Context context, int left, int top, int width, int height) {
		this(context, left, top, width, height, STYLE_DEFAULT);
	}
	
	/**
	 * The style layout is built right after super, so the tabs_container and tab_content ids exist
	 * before the default background is applied.
	 */
	public TabControl(Context context, Style style) {
		super(context);
		setStyle(style);
		setBackgroundResource(R.drawable.tabcontrol_default);
	}

	/**
	 * Bounds are stored only after the style layout exists; the header height keeps its default
	 * and is not clamped against them here.
	 */
	public TabControl(Context context, int left, int top, int width, int height, Style style) {
		this(context, style);
		_measures.setMeasures(left, top, width, height);
	}
	
	/**
	 * The swiper takes the R.id.tab_content id, the same id that getTabsStyleLayout gives its
	 * content frame, so content is found under one id in both styles.
	 */
	private View getSwipeStyleLayout() {
		FrameLayout fl = new FrameLayout(getContext());
		TabsSwipeView swiper = new TabsSwipeLayout(getContext());
		
		swiper.setId(R.id.tab_content);
		fl.addView(swiper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));			
		return fl;
	}
	
	/**
	 * Builds a vertical stack: a horizontal scroll view holding the tabs_container row, then a
	 * content frame that fills the remaining height.
	 */
	private View getTabsStyleLayout() {
		
		LinearLayout ll = new LinearLayout(getContext());						
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		HorizontalScrollView tabsScroll = new HorizontalScrollView(getContext());
		tabsScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Fill-viewport stretches the tab row to the full width when the tabs together are
		// narrower than the control.
		tabsScroll.setFillViewport(true);
		
		LinearLayout tabWidget = new LinearLayout(getContext());
		tabWidget.setId(R.id.tabs_container);
		// The row height is fixed at the current _headerHeight when built; later changes reach it
		// only through setHeaderHeight.
		tabsScroll.addView(tabWidget, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int)(_headerHeight)));
		
		ll.addView(tabsScroll);
		
		FrameLayout fl = new FrameLayout(getContext());
		fl.setId(R.id.tab_content);
		ll.addView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return ll;
	}
	
	protected class TabsSwipeLayout extends TabsSwipeView {
		/**
		 * Direction of the pending switch: true forward, false backward, null when the switch did
		 * not come from showNext or showPrevious. setDisplayedChild resets it after each switch.
		 */
		private Boolean _leftToRight = null;
		public TabsSwipeLayout(Context context) {
			super(context);
		}
		@Override
		protected boolean beforeChangeDisplayedChild() {
			boolean success;
			if (_leftToRight != null) {
				if (_leftToRight) {
					setInAnimation(getSlideLeftIn());
					setOutAnimation(getSlideLeftOut());
				}
				else {
					setInAnimation(getSlideRightIn());
					setOutAnimation(getSlideRightOut());	
				}
				success = true;
			}
			else {
				success = false;
			}
			return success;
		}
		@Override
		public void setDisplayedChild(int whichChild) {
			TabBase currTab = TabControl.this.getCurrentTab();			
			if (currTab instanceof Tab) {
				Tab tab = (Tab)currTab;
				tab.deactivateIndicator();
			}			
			super.setDisplayedChild(whichChild);
			_leftToRight = null;
		}
		@Override
		public void showNext() {
			int nextChild = -1;
			for (int i = TabControl.this.getCurrentTabIndex() + 1; i < TabControl.this.getTabCount(); i++)
				if (TabControl.this.getTabAt(i).isSelectable()) {
					nextChild = i;				
					break;
				}				
			if (nextChild < 0) { //Not found any selectable tabs toward "right" direction
				for (int i = 0; i < TabControl.this.getCurrentTabIndex(); i++)
					if (TabControl.this.getTabAt(i).isSelectable()) {
						nextChild = i;
						break;
					}
			}
			if (nextChild >= 0) {
				_leftToRight = true;
				setDisplayedChild(nextChild);
			}			
		}
		@Override
		public void showPrevious() {
			int nextChild = -1;
			for (int i = TabControl.this.getCurrentTabIndex() - 1; i >= 0; i--)
				if (TabControl.this.getTabAt(i).isSelectable()) {
					nextChild = i;
					break;
				}
			if (nextChild < 0) { //Not found any selectable tabs toward "left" direction
				// The wrap-around search stops above the displayed child index.
				for (int i = TabControl.this.getTabCount() - 1; i > getDisplayedChild(); i--)
					if (TabControl.this.getTabAt(i).isSelectable()) {
						nextChild = i;
						break;
					}
			}
			if (nextChild >= 0) {
				_leftToRight = false;			
				setDisplayedChild(nextChild);
			}
		}
	}
	
	public int getHeaderHeight() {
		return _headerHeight;
	}
	
	/**
	 * Clamps the value to at least 5 and at most 90% of the measured height. Example: height 100
	 * and value 200 give min(90, 200) = 90. With a height of 0, min gives 0 and max raises it to
	 * 5.
	 */
	public void setHeaderHeight(int value) {
		_headerHeight = Math.max(5, Math.min((int)(this.getMeasures().getHeight() * 0.9), value)); //Не менее 5 и не более 90% от Height
		// While the header is hidden the value is only stored; the live row is resized only when
		// it is shown.
		if (isShowTabHeader()) {
			ViewGroup tc = getTabsContainer();
			if (tc != null) {
				tc.getLayoutParams().height = _headerHeight;
				tc.requestLayout();
			}
		}
	}
	
	public void setFont(Font f) {
		_font = f;
		// Re-applies the font to the tabs, so a control-level change reaches every tab that has no
		// font of its own.
		applyFont();
	}
	
	public Font getFont() {
		return _font;
	}
	
	/**
	 * Each tab is cast to Tab. Tabs with their own font are skipped, because their font takes
	 * precedence.
	 */
	private void applyFont() {
		int l = getTabCount();
		for (int i = 0; i < l; i++) {
			Tab tab = (Tab)getTabAt(i);
			if (tab.getFont() == null)
				tab.applyFont();
		}
	}
	
	public boolean getSelected() {
		return _isSelected;
	}
	
	@Override
	public void setSelected(boolean value) {
		_isSelected = value;
		if (_isSelected) {
			super.setBackgroundResource(R.drawable.tabcontrol_selected_shape);
		} else {
			super.setBackgroundResource(R.drawable.tabcontrol_default);
		}
	}
	
	public void setStyle(Style style) {
		// The index is read before removeAllViews tears down the old layout, and setCurrentTab
		// restores it once the new layout is in place.
		int tabIdx = getCurrentTabIndex();
		switch (style) {
		case Tabs:
			removeAllViews();
			_showTabHeader = true;
			addView(getTabsStyleLayout());
			break;
		case Swiping:
		case SwipingWithoutHeader:
			removeAllViews();			
			// Swiping shows the page header and SwipingWithoutHeader hides it; Tab.getSwipingPage
			// reads this flag to choose the page layout.
			_showTabHeader = style == Style.Swiping ? true : false;
			addView(getSwipeStyleLayout());			
			break;
		default:
			throw new UnsupportedOperationException("Style.Tabs and Style.Swiping are supported only");
		}
		setCurrentTab(tabIdx);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// While the control is disabled, key events are reported as handled before IME processing,
		// so no child receives them.
		return isEnabled() ? super.dispatchKeyEventPreIme(event) : true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the control is disabled, touches are consumed here, so neither the children nor
		// any view behind react.
		return isEnabled() ? super.dispatchTouchEvent(ev) : true;
	}

	@Override
	protected void onTabAdded(TabBase addedTab) {
		// After the base class registers the tab, the selectable counts have changed, so the
		// current tab's dots are rebuilt. A new Tab then takes on its own font or the control's.
		super.onTabAdded(addedTab);
		updateCurrentTabParams();
		if (addedTab instanceof Tab) {
			Tab tab = (Tab)addedTab;
			tab.applyFont(); //Apply TabControl font for adding tab
		}
	}
	
	@Override
	protected void onTabRemoved(TabBase removedTab) {
		super.onTabRemoved(removedTab);
		updateCurrentTabParams();
	}
	
	/**
	 * Only Tab instances have navigation dots; other TabBase types are left unchanged.
	 */
	protected void updateCurrentTabParams() {
		TabBase currTab = getCurrentTab();
		if (currTab instanceof Tab) {
			((Tab)currTab).updateNavigation();
		}
	}

	public boolean isShowTabHeader() {
		return _showTabHeader;
	}
	
	/**
	 * A tab page whose indicator and content views are created once, in the constructor;
	 * newTabIndicator returns that same indicator view every time.
	 */
	public static class Tab extends TabBase {		
		/**
		 * Header text size in points, turned into pixels with the display metrics; applyFont later
		 * replaces it.
		 */
		private static final float HEADER_TEXTSIZE_PT = 5.1f; // 5.1 pt
		
		/**
		 * Static, so it is shared by all Tab instances and reassigned by each constructor; the
		 * static setTabIndicatorStyle reads it.
		 */
		private static Context _context;
		private Font _font = null;
		
		private View _tabIndicator;
		private ViewGroup _content = null; //content
		private boolean _enabled = true;
		
		@Override
		protected View newTabIndicator() {
			return _tabIndicator;
		}
		
		public Tab(Context context) {
			// The context must be stored before generateHeader runs, because the header's state
			// colours and size read it.
			if (context == null)
				throw new java.lang.NullPointerException();
			_context = context;
			_tabIndicator = generateHeader(getContext());
			_content = generateContent();
		}
		
		public Context getContext() {
			return _context;
		}
		
		@Override
		public ViewGroup getTabContent() {
			return _content;
		}
		
		@Override
		public ViewGroup getSwipingPage() {
			TabHost th = getTabHost();
			if (th instanceof TabControl && !(((TabControl)th).isShowTabHeader()))
				return (ViewGroup)getSwipingPageWithoutHeader();
			else
				return (ViewGroup)getSwipingPageWithHeader();
		}
		
		/**
		 * Content fills the page, and a TabNavigator is overlaid at the bottom edge across the
		 * full width.
		 */
		private ViewGroup getSwipingPageWithoutHeader() {
			FrameLayout fl = new FrameLayout(getContext());
			fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			
			FrameLayout view = new FrameLayout(getContext());				
			view.setId(R.id.tab_content);
			fl.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			
			FrameLayout tabNav = new FrameLayout(getContext());
			TabNavigator tn = new TabNavigator(getContext());
			tn.setId(R.id.tab_navigation);
			tabNav.addView(tn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			fl.addView(tabNav, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL));

			return (ViewGroup)fl;
		}
		
		/**
		 * A header strip of HEADERHEIGHT_DEFAULT pixels stacks the left-aligned tab_previous dot
		 * row, the right-aligned tab_next dot row and the tabs_container frame, with the content
		 * below. updateNavigation looks up these ids.
		 */
		private ViewGroup getSwipingPageWithHeader() {
			LinearLayout ll = new LinearLayout(getContext());		
			ll.setOrientation(LinearLayout.VERTICAL);		
			ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			
			FrameLayout fl = new FrameLayout(getContext());
			fl.setBackgroundResource(R.drawable.tab_swiping_page_header);			
			
			LinearLayout ll1 = new LinearLayout(getContext()); 
			ll1.setId(R.id.tab_previous);
			ll1.setOrientation(LinearLayout.HORIZONTAL);			
			ll1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			ll1.setPadding(3, 0, 0, 0);		
			fl.addView(ll1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			LinearLayout ll2 = new LinearLayout(getContext());
			ll2.setId(R.id.tab_next);
			ll2.setOrientation(LinearLayout.HORIZONTAL);			
			ll2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			ll2.setPadding(0, 0, 3, 0);		
			fl.addView(ll2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));		
			
			fl.setPadding(0, 0, 0, 0);
			
			FrameLayout fl2 = new FrameLayout(getContext());
			fl2.setId(R.id.tabs_container); //Required
			
			fl.addView(fl2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			
			ll.addView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, HEADERHEIGHT_DEFAULT));
			
			FrameLayout view = new FrameLayout(getContext()); 				
			view.setId(R.id.tab_content);
			ll.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));					
			return (ViewGroup)ll;
		}
		
		/** Builds the tab indicator with an icon and a text **/
		protected View generateHeader(Context context) {
			// Icon and text duplicate the indicator's state, so selected and pressed reach their
			// colour lists and drawables.
			ImageView iconImage = new ImageView(context);
			iconImage.setId(R.id.tab_header_icon);
			iconImage.setScaleType(ImageView.ScaleType.CENTER);
			iconImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT));			
			iconImage.setDuplicateParentStateEnabled(true);
			
			TextView tv = new TextView(context);
			tv.setId(R.id.tab_header_text);
	
			//Добавляем цветовое оформление для выделения/нажатия. Отключено оформляется в обработчике события dispatchDraw.
			int[][] colorStates = new int[][]{ new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed}, 
											   new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
											   new int[]{android.R.attr.state_pressed} };			
			// Each text colour is the contrast colour of the matching tab background colour, in
			// the same order as colorStates. Normal and selected both require not-pressed, so any
			// pressed state falls through to the third entry.
			int[] colors = new int[] { ColorUtils.calcContrastColor(BrandingHelper.getUnselectedTabColor(_context)), //Normal  
					                   ColorUtils.calcContrastColor(BrandingHelper.getSelectedTabColor(_context)), //Select 
					                   ColorUtils.calcContrastColor(BrandingHelper.getPressedTabColor(_context)) }; //Pressed

			tv.setTextColor(new ColorStateList(colorStates, colors)); //MANUAL: PREDEFINED COLOR LIST!
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, HEADER_TEXTSIZE_PT, SystemInfo.getDisplayMetrics(context)));
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			tv.setDuplicateParentStateEnabled(true);
			
			//Торчащий элемент
			LinearLayoutExt tabIndicator = new LinearLayoutExt(context) {
				@Override
				protected void dispatchDraw(Canvas canvas) {					
					// The overlay is drawn after the children, so the disabled colour covers both
					// the icon and the text.
					super.dispatchDraw(canvas);
					if (!Tab.this.isEnabled())
						canvas.drawColor(getResources().getColor(R.color.control_disabled));
				}
				
			};
			tabIndicator.setOrientation(LinearLayout.HORIZONTAL);
			tabIndicator.addView(iconImage);
			tabIndicator.addView(tv);
			tabIndicator.setGravity(Gravity.CENTER);

			// The static helper is shared with freeSwipingPage, which restores this look after a
			// swiping page borrowed the indicator.
			setTabIndicatorStyle(tabIndicator);
			tabIndicator.setFocusableInTouchMode(true);
			tabIndicator.setAddStatesFromChildren(false); //For proper inheritance of selected/pressed states
			return tabIndicator;
		}
		
		private static void setTabIndicatorStyle(View tabIndicator) {
			// A weight of 1 lets the indicators share the row width. The tab_leftborder shape
			// serves as a mask, filled with the per-state branding colour.
			tabIndicator.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT, 1));
			
			Drawable drawable = _context.getResources().getDrawable(R.drawable.tab_leftborder).mutate();
			int[][] colorStates = new int[][]{ new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed}, 
											   new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
											   new int[]{android.R.attr.state_pressed} };
			int[] colors = new int[] { BrandingHelper.getUnselectedTabColor(_context), //Normal  
					                   BrandingHelper.getSelectedTabColor(_context), //Select 
					                   BrandingHelper.getPressedTabColor(_context) }; //Pressed
			MaskedStateListDrawable msld = new MaskedStateListDrawable(
					drawable, //Mask
					colorStates,
					colors); //Mask color
			
			tabIndicator.setBackgroundDrawable(msld);			
		}

		public void setEnabled(boolean value) {
			// Content is invalidated only when the value actually changes; its dispatchDraw and
			// input overrides read isEnabled directly.
			if (_enabled != value) {
				_enabled = value;
				getTabContent().invalidate(); //Tab content have one to don't draw his children if disabled
			}
		}
		
		public boolean isEnabled() {
			return _enabled;
		}
		
		/** Builds the tab content, which is dimmed and blocks touches while the tab is disabled **/
		protected ViewGroup generateContent() {
			// An ExactLayout whose drawing and input dispatch follow Tab.isEnabled, not the view's
			// own enabled flag.
			ExactLayout content = new ExactLayout(getContext()) {
				@Override
				protected void dispatchDraw(Canvas canvas) {
					// draw children normally 
					super.dispatchDraw(canvas);
					
					// Draw semitransparent overlay 
					if (!Tab.this.isEnabled()) {
						canvas.drawColor(getResources().getColor(R.color.control_disabled));
						
					}
				}
				
				// Denial access to children
				@Override
				public boolean dispatchTouchEvent(MotionEvent e) {
					// Returning false while disabled keeps children from receiving the touch and
					// lets it go back to the parent.
					return Tab.this.isEnabled() ? super.dispatchTouchEvent(e) : false;
				}
				
			    @Override
			    public boolean dispatchKeyEventPreIme(KeyEvent e) {
				   // Key events are consumed while disabled, so children never see them.
				   return Tab.this.isEnabled() ? super.dispatchKeyEventPreIme(e) : true;
			    }
			};
			
			// This background switches on the content view's own state_enabled. The default branch
			// is built from the tab_content template, with the given colour replaced by the
			// branding secondary colour.
			StateListDrawable disabledOverlay = new StateListDrawable();
			disabledOverlay.addState(new int[] { -android.R.attr.state_enabled }, getContext().getResources().getDrawable(R.drawable.tab_content_disabled));
			disabledOverlay.addState(new int[] { }, ManagedBitmaps.getDrawableFromTemplateRes(getContext(), R.drawable.tab_content, new int[] {android.graphics.Color.parseColor("#FF00FF")}, new int[] { BrandingHelper.getSecondaryColor(getContext()) } ) );
		    content.setBackgroundDrawable(disabledOverlay);
		    return content;
		}
		/**
		 * Rebuilds the default state-list background and puts the given drawable above it in a
		 * two-layer stack, so the state behaviour stays underneath a custom background.
		 */
		public void setBackgroundDrawable(Drawable drawable) {									
			Drawable[] layers = new Drawable[2];
			StateListDrawable disabledOverlay = new StateListDrawable(); 
			disabledOverlay.addState(new int[] { -android.R.attr.state_enabled }, getContext().getResources().getDrawable(R.drawable.tab_content_disabled));
			disabledOverlay.addState(new int[] { }, ManagedBitmaps.getDrawableFromTemplateRes(getContext(), R.drawable.tab_content, new int[] {android.graphics.Color.parseColor("#FF00FF")}, new int[] { BrandingHelper.getSecondaryColor(getContext()) } ) );
			
			layers[0] = disabledOverlay;
			layers[1] = drawable;
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			_content.setBackgroundDrawable(layerDrawable);
		}
		
		/**
		 * On a swiping page the indicator becomes a plain full-size title: not clickable, no
		 * background, small padding. Navigation is refreshed first.
		 */
		protected void initSwipingPage() {
			super.initSwipingPage();			
			updateNavigation();
			
			_tabIndicator.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

			_tabIndicator.setClickable(false);
			_tabIndicator.setBackgroundDrawable(null);			
			_tabIndicator.setPadding(5, 1, 5, 2);
		}
		
		/**
		 * When the page is released, the tab-header background and layout come back and the click
		 * listener is set again, since the header is not clickable by default.
		 */
		protected void freeSwipingPage() {
			super.freeSwipingPage();

			setTabIndicatorStyle(_tabIndicator);
			_tabIndicator.setOnClickListener(this); //Owner of header is not click-able by default, set listener
		}
		
		public void setFont(Font f) {
			_font = f;
			applyFont();
		}
		
		public Font getFont() {
			return _font;
		}
		
		private void applyFont() {
            TextView tv = (TextView)_tabIndicator.findViewById(R.id.tab_header_text);
            //build spannable from text. We need spannable because font can set formatting in text.
            //Note: we presume, that text have selectable type (editable for example) because we can change it :)
            Spannable txt;
            if (tv.getText() instanceof Spannable) {
                txt = (Spannable)tv.getText();
            } else {
                txt = new SpannableString(tv.getText().toString());
            }
            Font f;
            // The cast needs the tab to be hosted by a TabControl. The tab's font wins, then the
            // control's. With neither, the default typeface and 6 pt text are used.
            TabControl tc = (TabControl)getTabHost();
            if (_font == null) {
                f = tc.getFont();
            } else {
                f = _font;
            }
            if (f != null) {
            	tv.setTypeface(f.getTypeface());
            	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(f.getFontSizeUnit(), f.getFontSizeBase(), SystemInfo.getDisplayMetrics(getContext())));
	            f.fillSpannable(txt);
            }
            else {
            	tv.setTypeface(null);
            	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6.0f, SystemInfo.getDisplayMetrics(getContext())));	            
            }
            // An EDITABLE buffer keeps the text Spannable, so a later applyFont reuses it instead
            // of copying it.
            tv.setText(txt, TextView.BufferType.EDITABLE);
		}
			
		public CharSequence getText() {
			return ((TextView)_tabIndicator.findViewById(R.id.tab_header_text)).getText();
		}
		public void setText(CharSequence text) {
			((TextView)_tabIndicator.findViewById(R.id.tab_header_text)).setText(text, TextView.BufferType.EDITABLE);
		}
		
		public void setIconDrawable(Drawable d) {
			((ImageView)_tabIndicator.findViewById(R.id.tab_header_icon)).setImageDrawable(d);
		}
		
		@Override
		protected void deactivateIndicator() {
			super.deactivateIndicator();
		}
		
		@Override
		public void activate() {
			// Dots and navigator are refreshed before the base class activates the tab.
			updateNavigation();
			super.activate();
		}
		
		private View generatePageDot() {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(R.drawable.tab_header_dot);
			return imageView; 
		}
		
		/**
		 * Counts the selectable tabs before and after this one and trims surplus dots from the
		 * start of each row. Missing dots are then added, reusing removed views before creating
		 * new ones. Example: with 2 selectable tabs on the left, 1 on the right, 0 dots in
		 * previous and 3 in next, two dots move from next to previous and none are created.
		 */
		protected void updateNavigation() {
			View v = getCurrentSwipingPage(); //Active for swiping
			// With no current swiping page, nothing is updated.
			ArrayList<View> removedViews = new ArrayList<View>(); 
			if (v != null) {
				int lefts = 0, rights = 0;
				for (int i = getIndex() - 1; i >= 0; i--)
					if (getTabHost().getTabAt(i).isSelectable())					
						lefts++;
				for (int i = getIndex() + 1; i < getTabHost().getTabCount(); i++)
					if (getTabHost().getTabAt(i).isSelectable())
						rights++;
				
				LinearLayout tabPrevious = (LinearLayout)v.findViewById(R.id.tab_previous);
				if (tabPrevious != null) {
					int count = tabPrevious.getChildCount();					
					if (count > lefts) {
						for (int i = 0; i < count - lefts; i++)
							removedViews.add(tabPrevious.getChildAt(i));						
						tabPrevious.removeViews(0, count - lefts);
					}
				}
				LinearLayout tabNext = (LinearLayout)v.findViewById(R.id.tab_next);
				if (tabNext != null) {
					int count = tabNext.getChildCount();
					if (count > rights) {
						for (int i = 0; i < count - rights; i++)
							removedViews.add(tabNext.getChildAt(i));
						tabNext.removeViews(0, count - rights);
					}
				}
				// Add missing page dots
				if (tabPrevious != null)
					for (int i = tabPrevious.getChildCount(); i < lefts;i++	) {
						View page = removedViews.size() > 0 
								? removedViews.remove(0) 
								: generatePageDot();
						tabPrevious.addView(page);
					}
				if (tabNext != null)
					for (int i = tabNext.getChildCount(); i < rights; i++)
						tabNext.addView(removedViews.size() > 0 
								? removedViews.remove(0) 
								: generatePageDot());
					
				// Select current page in navigator
				TabNavigator tabNavigation = (TabNavigator)v.findViewById(R.id.tab_navigation);
				if (tabNavigation != null) {
					// The selected position is the number of selectable tabs to the left, matching
					// the dot count in tab_previous.
					tabNavigation.setSelectedTab(lefts);
					tabNavigation.setTabsCount(getTabHost().getVisibleTabCount());
				}
			}
		}
		
		/**
		 * Indicator layout that adds collection-position and selection-neighbour drawable states
		 * and reports size changes to a listener.
		 */
		private static class LinearLayoutExt extends LinearLayout implements IOnViewSizeChangedListener.IViewNotifyingSizeChanged, ICollectionPositionStatable, ICollectionSelectionPositionStatable {	
			private static final int[] POSITION_STATE_SINGLE = {android.R.attr.state_single};
			private static final int[] POSITION_STATE_MIDDLE = {android.R.attr.state_middle};
			private static final int[] POSITION_STATE_FIRST = {android.R.attr.state_first};
			private static final int[] POSITION_STATE_LAST = {android.R.attr.state_last};
			
			private static final int[] SELECTION_POSITION_STATE_FIRST_AFTER_SELECTED = {R.attr.state_previous_selected}; 
			private static final int[] SELECTION_POSITION_STATE_FIRST_BEFORE_SELECTED = {R.attr.state_next_selected}; 
						
			private IOnViewSizeChangedListener _onViewSizeChangedListener = null;
			private int[] _positionState;
			private int[] _selectionPositionState;
			
			public LinearLayoutExt(Context context) {
				super(context);
			}

			@Override
			public void setOnViewSizeChangedListener(IOnViewSizeChangedListener onViewSizeChangedListener) {
				_onViewSizeChangedListener = onViewSizeChangedListener;
			}
			
			@Override 
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				if (_onViewSizeChangedListener != null)
					_onViewSizeChangedListener.onViewSizeChanged(this, w, h, oldw, oldh);
			}

			@Override
			public void setPositionState(boolean firstInCollection, boolean lastInCollection) {
				// Both flags true gives single, both false gives middle, and otherwise first or
				// last.
				if (firstInCollection == true && lastInCollection == true)
					_positionState = POSITION_STATE_SINGLE;
				else
					if (firstInCollection == false && lastInCollection == false)
						_positionState = POSITION_STATE_MIDDLE;
					else
						if (firstInCollection == true)
							_positionState = POSITION_STATE_FIRST;
						else 
							if (lastInCollection == true)
								_positionState = POSITION_STATE_LAST;
							else 
								_positionState = null;
			}
		    
			@Override
		    protected int[] onCreateDrawableState(int extraSpace) {
				int[] drawableState;
				if (_positionState != null && _selectionPositionState != null) {
					// Extra states are merged only when both arrays are set; if either is null,
					// neither is added. Example: position first with an empty selection array
					// reserves one extra slot and merges only first.
					drawableState = super.onCreateDrawableState(extraSpace + _positionState.length + _selectionPositionState.length);
					if (_positionState.length > 0)
						mergeDrawableStates(drawableState, _positionState);
					if (_selectionPositionState.length > 0)
						mergeDrawableStates(drawableState, _selectionPositionState);
				}
				else {
					drawableState = super.onCreateDrawableState(extraSpace);
				}
				return drawableState;
		    }

			@Override
			public void setSelectionPositionState(boolean firstPreviousSelected, boolean firstNextSelected) {			
				// The array is sized to the number of true flags and filled in order. Two false
				// flags give an empty array, which still counts as set for onCreateDrawableState.
				int[] positionState = new int[(firstPreviousSelected ? 1 : 0) + (firstNextSelected ? 1 : 0)];
				
				if (firstPreviousSelected)
					mergeDrawableStates(positionState, SELECTION_POSITION_STATE_FIRST_AFTER_SELECTED);
				if (firstNextSelected)
					mergeDrawableStates(positionState, SELECTION_POSITION_STATE_FIRST_BEFORE_SELECTED);
				
				_selectionPositionState = positionState;
			}
		}
		
	}
}
