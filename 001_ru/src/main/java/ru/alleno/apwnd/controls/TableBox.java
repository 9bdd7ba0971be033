/*
 * A vertical container that holds a ListView driven by a TableBoxAdapterBase, with the adapter's
 * header view shown above the list. The child tree is built once in the constructor: a FrameLayout
 * table holder wraps a vertical LinearLayout holding the header holder, then the FastScrollView
 * inflated around the list, and a SlidingCommentPanel overlays that list holder. Every public add,
 * remove and orientation call throws, so the tree stays fixed and only subclasses can add through
 * addViewImpl. setAdapter swaps the list's adapter and header together. When scrolling stops, the
 * adapter is asked to invalidate its row layouts, and the scroll position can be saved to and
 * restored from a Bundle.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.tablebox.widget.TableBoxAdapterBase;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.widget.FastScrollView;

public class TableBox extends LinearLayout {
	protected Context _context;
	protected ListView _list;
	private FastScrollView _listHolder;
	private static final String LISTSTATE_FIRSTITEMTOP = "ListState_FirstItemTop";
	private static final String LISTSTATE_FIRSTVISIBLEPOSITION = "ListState_FirstVisiblePosition";

	private static final int[] SELECTED_STATE_SET = new int[] { android.R.attr.state_selected };
	private boolean _isSelected = false;

	private FrameLayout _tableHolder;
	private LinearLayout _controlHolder;
	private FrameLayout _headerHolder;

	private View _header;

	private SlidingCommentPanel _slidingCommentPanel;

	public TableBox(Context context) {
		super(context);
		_context = context;

		// Calls super because this class's setOrientation override throws.
		super.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		_controlHolder = new LinearLayout(this.getContext());
		_controlHolder.setOrientation(LinearLayout.VERTICAL);
		_tableHolder = new FrameLayout(this.getContext());
		_headerHolder = new FrameLayout(this.getContext());

		// Index -1 appends; weight 0 lets the header take only its own height.
		_controlHolder.addView(_headerHolder, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
		
		LayoutInflater inflater = (LayoutInflater) context
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must have a FastScrollView at its root holding a ListView with id
		// limitedlistview, or the casts fail.
		_listHolder = (FastScrollView) inflater.inflate(R.layout.tablebox_listview, null);
		_list = (ListView) _listHolder.findViewById(R.id.limitedlistview);
		_list.setVerticalFadingEdgeEnabled(true);
		_list.setDivider(null);

		// A null background with cache color hint 0 keeps the list transparent while scrolling, so
		// the TableBox background shows through.
		_list.setBackgroundDrawable(null);
		_list.setCacheColorHint(0);

		// Weight 1 gives the list holder all height left under the header.
		_controlHolder.addView(_listHolder, -1,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

		_tableHolder.addView(_controlHolder);

		// Goes through addViewImpl because the public addView throws.
		this.addViewImpl(_tableHolder, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));
		
		_slidingCommentPanel = new SlidingCommentPanel(this.getContext());
		// The panel covers the whole list holder but starts GONE, so it is drawn only once a
		// caller shows it.
		_listHolder.addView(_slidingCommentPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	
            }
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            	// Row layouts are refreshed only when this list comes to rest, not on every scroll
            	// frame.
            	if ((view.getId() == _list.getId()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE))
            	{
            		getAdapter().invalidateTableRowLayouts();
            	}
            }
        });
	}

	public FrameLayout getTableHolder() {
		return _tableHolder;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Drawn after the children so the disabled color lies over the whole table.
		if (!this.isEnabled()) {
			canvas.drawColor(getContext().getResources().getColor(R.color.control_disabled));
		}
	}

	public boolean getSelected() {
		return _isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		_isSelected = isSelected;
		super.setSelected(_isSelected);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Same merge as a selectable control: one extra slot holds state_selected while
		// _isSelected is true.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + SELECTED_STATE_SET.length);
		return _isSelected ? mergeDrawableStates(drawableState, SELECTED_STATE_SET) : drawableState;
	}

	protected FrameLayout getHeaderHolder() {
		return _headerHolder;
	}

	protected FrameLayout getListHolder() {
		return _listHolder;
	}
	
	protected SlidingCommentPanel getSlidingTextPanel() {
		return _slidingCommentPanel;
	}

	/**
	 * The only path that adds children, since the public addView throws.
	 */
	protected void addViewImpl(View view, int index, ViewGroup.LayoutParams params) {
		super.addView(view, index, params);
	}

	/**
	 * ViewGroup's shorter addView overloads route through this signature, so any outside add
	 * throws here.
	 */
	public final void addView(View view, int index, ViewGroup.LayoutParams params) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAllViews() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAllViewsInLayout() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeView(View view) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeViewAt(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeViewInLayout(View view) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeViews(int start, int count) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void setOrientation(int orientation) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only setAdapter fills the list, so the cast holds; with no adapter this returns null.
	 */
	public TableBoxAdapterBase getAdapter() {
		return (TableBoxAdapterBase) (_list.getAdapter());
	}

	public void setAdapter(TableBoxAdapterBase adapter) {
		// Setting the current adapter again does nothing, so its header is not rebuilt; a null
		// adapter leaves the header holder empty.
		if (adapter != this.getAdapter()) {
			_headerHolder.removeAllViews();
			_header = null;

			_list.setAdapter(adapter);

			if (adapter != null) {
				_header = this.getAdapter().getHeaderView();
				if (_header != null)
					_headerHolder.addView(_header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
			}
		}
	}

	public View getHeaderView() {
		return _header;
	}

	public int getHeaderVisibility() {
		return _headerHolder.getVisibility();
	}

	public void setHeaderVisibility(int headerVisibility) {
		if (_headerHolder != null) {
			_headerHolder.setVisibility(headerVisibility);
		}
	}

	public boolean isFastScrollEnabled()
	{
		return _listHolder.isFastScrollEnabled();
	}
	
	public void setFastScrollEnabled(boolean fastScrollEnabled)
	{
		// Fast scrolling replaces the list's standard scrollbar, so the two are never shown
		// together.
		_listHolder.setFastScrollEnabled(fastScrollEnabled);
		_list.setVerticalScrollBarEnabled(!fastScrollEnabled);
	}
	
	public Parcelable onSaveListInstanceState() {
		return _list.onSaveInstanceState();
	}

	public void onRestoreListInstanceState(Parcelable parcelable) {
		_list.onRestoreInstanceState(parcelable);
	}

	/**
	 * Saves the first visible position and that row's pixel top; for example, position 12 with top
	 * -35 means row 12 is scrolled 35 px above the list's edge.
	 */
	public Bundle saveScrollState() {
		Bundle result = new Bundle();
		result.putInt(LISTSTATE_FIRSTVISIBLEPOSITION, _list.getFirstVisiblePosition());

		View firstChild = _list.getChildAt(0);
		// Stays 0 when the list has no children, so an empty list restores to its top.
		int firstChildTop = 0;

		if (firstChild != null) {
			firstChildTop = firstChild.getTop();
		}
		result.putInt(LISTSTATE_FIRSTITEMTOP, firstChildTop);

		return result;
	}

	public void restoreScrollState(Bundle itemToSelect) {
		if (itemToSelect != null) {
			// A null bundle is ignored, and missing keys fall back to position 0 at offset 0.
			_list.setSelectionFromTop(itemToSelect.getInt(LISTSTATE_FIRSTVISIBLEPOSITION, 0),
					itemToSelect.getInt(LISTSTATE_FIRSTITEMTOP, 0));
		}
	}

	public int getListFirstVisiblePosition() {
		return _list.getFirstVisiblePosition();
	}

	public int getListLastVisiblePosition() {
		return _list.getLastVisiblePosition();
	}

	public void setListSelection(int position) {
		// The smooth scroll is started, then setSelection jumps to the row at once.
		_list.smoothScrollToPosition(position);
		_list.setSelection(position);
	}

	public void setListSelection(int position, int y) {
		_list.setSelectionFromTop(position, y);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Layers, bottom to top: the given background, the fixed tablebox background, then the
		// tablebox_default template with its placeholder color swapped for the branding secondary
		// color.
		LayerDrawable ld = new LayerDrawable(new Drawable[] {background, 
				this.getResources().getDrawable(R.drawable.tablebox_background),
				ManagedBitmaps.getDrawableFromTemplateRes(this.getContext(), R.drawable.tablebox_default, new int[] {Color.parseColor("#FF00FF")}, new int[] {BrandingHelper.getSecondaryColor(getContext())})});
		
		super.setBackgroundDrawable(ld);
	}
	
	/**
	 * An overlay that draws a TextView held in a LinearLayout that is never attached, shifted by
	 * an offset set through setPosition.
	 */
	public class SlidingCommentPanel extends View
	{
		public SlidingCommentPanel(Context context)
		{
			super(context);
			_context = context;
			
			_x = 0;
			_y = 0;
			_textView = new TextView(_context);
			_textView.setVisibility(View.VISIBLE);
			_layout = new LinearLayout(_context);
			_layout.addView(_textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			this.setVisibility(GONE);
		}

		private Context _context;

		private LinearLayout _layout;
		private TextView _textView;
		private int _x, _y;

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// The detached layout gets no layout pass from the view tree, so it is measured and
			// laid out to the canvas size on each draw.
			_layout.measure(canvas.getWidth(), canvas.getHeight());
			_layout.layout(0, 0, canvas.getWidth(), canvas.getHeight());
			
			canvas.translate(_x, _y);
			_layout.draw(canvas);
		}
		
		public void setPosition(int parentX, int parentY, int x, int y)
		{
			// Puts the text's right edge at x, in this panel's coordinates; for example parentX
			// 100, x 400 and text width 150 give _x 150, so the text spans 150 to 300.
			_x = x - parentX - _textView.getWidth();
			_y = y - parentY;
			
			int h = _textView.getHeight();
			int parentH = this.getBottom();  
			
			// Keep the panel from running past the bottom edge
			if ((_y + h) > parentH)
			{
				// For example, _y 500, text height 80 and bottom 540: 580 exceeds 540 by 40, so _y
				// becomes 460 and the text ends at the bottom edge.
				_y -= ((_y + h) - parentH);
			}
		}

		public void setWidth(int width)
		{
			// Sets the text view's width, which setPosition then uses to place the text left of x.
			_textView.setWidth(width);
		}
		
		public TextView getTextView()
		{
			return _textView;
		}
		
	}

}
