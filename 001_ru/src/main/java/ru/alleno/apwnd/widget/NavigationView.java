/*
 * A slide-in navigation drawer: a full-screen FrameLayout whose background darkens while a menu
 * panel of width _menuWidth slides in from the left edge. Items are kept in three lists (the main
 * list and the top and bottom extra buttons), and each list is shown through a fresh
 * NavMenuAdapter whenever it changes. Tapping a row passes the item's long value to the native
 * cellMethodFromL9 and then collapses the drawer. Edge drags in onTouch and swipes on the main
 * list through NavGestureListener move the panel's x; on release, open() or collapse() snaps it
 * using _borderForOpenness. The INavMenuListener given at construction hears of every open and
 * close and of drag progress from 0 to 100.
 */
package ru.alleno.apwnd.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.utils.FontIcon;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("ClickableViewAccessibility")
public class NavigationView extends FrameLayout implements OnTouchListener
{
	/**
	 * Marks an item with no click or long-click callback; long-click handling is skipped when
	 * onLongClickPointer equals it.
	 */
	private static final long nil = 0L;

	/**
	 * Duration in milliseconds of both the slide and the background colour fade in open() and
	 * collapse().
	 */
	private static final int OPEN_AND_CLOSE_ANIMATION_TIME = 150;
	
	/**
	 * Panel width in pixels, derived from _screenWidth in the full constructor; the closed panel
	 * sits at x = -_menuWidth.
	 */
	private int _menuWidth;
	/**
	 * Shorter side of the display, so sizing is the same in portrait and landscape.
	 */
	private int _screenWidth;
	
	/**
	 * X of the last ACTION_DOWN in onTouch; a release closes an open drawer as a tap outside only
	 * when both this and the release lie right of _menuWidth.
	 */
	private float   _xStart;
	/**
	 * Set true only by open() and false only by collapse(); the background fade is added only when
	 * this flag changes, so repeated calls slide without fading again.
	 */
	private boolean _isOpen;
	/**
	 * While false, onTouch ignores every event and returns false.
	 */
	private boolean _enable;
	/**
	 * True while an edge drag is armed or the drawer has been opened; onTouch consumes events only
	 * while it is set, and ACTION_UP reopens only when it is set.
	 */
	private boolean _blockedWindow = false;
	
	private View        _navMenuHeader;
	private View        _navMenuLayout;
	private View        _navAdditionalPanel;
	private View        _navAdditionalDevider;
	private ListView    _listView;
	private ListView    _listViewTop;
	private ListView    _listViewBot;
	/**
	 * Backing lists for the three ListViews; after every change a new adapter over the same list
	 * is set so the rows are rebuilt.
	 */
	private List<NavItem> _navItems    = new ArrayList<NavItem>();
	private List<NavItem> _navItemsTop = new ArrayList<NavItem>();
	private List<NavItem> _navItemsBot = new ArrayList<NavItem>();

	/**
	 * Index into _navItems of the highlighted row, or -1. Because it is a plain index, addItem and
	 * deleteItem save the selected text and look it up again after the list shifts.
	 */
	private int _positionOfSelect = -1;

	/**
	 * Release threshold, 36.5% of _menuWidth: a width of 810 gives 295, and a release with the
	 * panel's right edge left of it collapses, otherwise the drawer opens.
	 */
	private int _borderForOpenness;
	/**
	 * Set by NavGestureListener when a leftward swipe over the main list starts dragging the
	 * panel; the list's touch listener then swallows moves and snaps on ACTION_UP.
	 */
	private boolean _isMoving = false;
	private final GestureDetector gestureDetector;

	/**
	 * Records any move since the last ACTION_DOWN, so a plain tap can be told from a drag when
	 * closing on a tap outside the panel.
	 */
	private boolean _isWasMoving = false;

	private INavMenuListener _iNavMenuListener;

	/**
	 * Row whose long-click icon swap is showing; reset to -1 when the 1850 ms timer restores the
	 * icons or when a release fires its callback.
	 */
	private int _longTappedPosition;
	private View _longTappedView;
	
	public static final int ICON_FRAME_COUNT = 28;

	/**
	 * Sets up only the gesture detector and _screenWidth; the panel, its lists and their listeners
	 * are built only by the other constructor.
	 */
	public NavigationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.gestureDetector = new GestureDetector(getContext(), new NavGestureListener());
		_screenWidth = Math.min(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * Builds the whole drawer: inflates the panel and its header, sizes the panel, hides it off
	 * the left edge and wires the list listeners. The listener is called without null checks by
	 * open, collapse and every drag.
	 */
	public NavigationView(Context context, INavMenuListener iNavMenuListener)
	{
		super(context);
		_screenWidth = Math.min(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		gestureDetector = new GestureDetector(getContext(), new NavGestureListener());
		_navMenuLayout      = inflate(context, R.layout.nav_view, null);
		_navMenuHeader      = inflate(context, R.layout.nav_menu_header, null);
		_navAdditionalPanel = _navMenuLayout.findViewById(R.id.nav_additional_panel);
		_navAdditionalDevider = _navMenuLayout.findViewById(R.id.nav_additional_devider);
		_listView           = (ListView)_navMenuLayout.findViewById(R.id.nav_list);
		_listViewTop        = (ListView)_navMenuLayout.findViewById(R.id.navTop_list);
		_listViewBot        = (ListView)_navMenuLayout.findViewById(R.id.navBot_list);
		_iNavMenuListener   = iNavMenuListener;

		setOnTouchListener(this);

		// Width by screen bucket: up to 720 px takes 90%, up to 800 px 60%, up to 1080 px 75%, and
		// above that 80% capped at 900. For example, 1080 gives 810, and 1440 gives min(1152, 900)
		// = 900.
		_menuWidth = (_screenWidth <= 720) ? (int)(_screenWidth * 0.9) : (_screenWidth <= 800) ? (int)(_screenWidth * 0.6) :  (_screenWidth <= 1080) ? (int)(_screenWidth * 0.75) : Math.min((int)(_screenWidth * 0.8), 900);
		_borderForOpenness = (int) (_menuWidth * 0.365);
		_isOpen = false;
		_enable = false;
		
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		setBackgroundColor(getResources().getColor(R.color.nav_foreground));

		_navAdditionalPanel.setBackgroundColor(BrandingHelper.getPrimaryColor(this.getContext()));
		// The header gets the primary colour shifted by +10 in brightness when ColorUtils reports
		// it dark and by -10 otherwise.
		_navMenuHeader.setBackgroundColor(ColorUtils.changeBrightness(ColorUtils.isDarkColor(BrandingHelper.getPrimaryColor(this.getContext())) ?  10 : -10, BrandingHelper.getPrimaryColor(this.getContext())));

		addView(_navMenuLayout, new LinearLayout.LayoutParams(_menuWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		// Starts fully hidden to the left of the view; open() animates x to 0.
		_navMenuLayout.setX(-_menuWidth);

		_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
			{
				// Only TYPE_ITEM rows act; taps on headers, separators and the menu header row are
				// ignored.
				if(_navItems.get(position).getType() == NavItem.TYPE_ITEM)
				{
					cellMethodFromL9(_navItems.get(position).onClickPointer);
					collapse();
				}
			}
		});
		
		_listViewTop.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
			{
				// Top and bottom buttons fire their callback and close the drawer without any type
				// check.
				cellMethodFromL9(_navItemsTop.get(position).onClickPointer);
				collapse();
			}
		});

		_listViewBot.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
			{
				cellMethodFromL9(_navItemsBot.get(position).onClickPointer);
				collapse();
			}
		});
		
		_listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) 
			{
				// The swap runs only when no swipe drag is active, the item has a long-click
				// callback and the row is a TYPE_ITEM. The method returns true in every case, so
				// onItemClick never follows a long press.
				if(_isMoving == false && _navItems.get(position).onLongClickPointer != nil && _navItems.get(position).getType() == NavItem.TYPE_ITEM)
				{
					final View icon = view.findViewById(R.id.nav_item_icon);
					final View icon2 = view.findViewById(R.id.nav_item_icon2);
					final View iconTxt = view.findViewById(R.id.nav_item_icon_txt);
					final View iconTxt2 = view.findViewById(R.id.nav_item_icon_txt2);
					
					// Shrinks the main icon and glyph to zero width in 75 ms, then grows the
					// second pair to full width in 75 ms; getView starts the second pair at scaleX
					// 0.
					ObjectAnimator c_icon_a1 = ObjectAnimator.ofFloat(icon, "scaleX", new float[] { 0f });
					ObjectAnimator c_icon_a2 = ObjectAnimator.ofFloat(iconTxt, "scaleX", new float[] { 0f });
					c_icon_a1.setDuration(75);
					c_icon_a2.setDuration(75);
					
					final ObjectAnimator icon_a1 = ObjectAnimator.ofFloat(icon2, "scaleX", new float[] { 1f });
					final ObjectAnimator icon_a2 = ObjectAnimator.ofFloat(iconTxt2, "scaleX", new float[] { 1f });
					
					icon_a1.setDuration(75);
					icon_a2.setDuration(75);
					
					AnimatorSet _animatorSet = new AnimatorSet();
					
					AnimatorSet set1 = new AnimatorSet();
					AnimatorSet set2 = new AnimatorSet();
					set1.playTogether(c_icon_a1, c_icon_a2);
					set2.playTogether(icon_a1, icon_a2);
					_animatorSet.playSequentially(set1, set2);
					_animatorSet.start();
					
					// Remembers the row, so that a release on it before the timer fires runs the
					// long-click callback in the list's touch listener.
					_longTappedView = view;
					_longTappedPosition = position;
					
					Handler handler = new Handler();
					// After 1850 ms, the pending long tap is cleared and the swap plays in
					// reverse, bringing the main icon back.
					handler.postDelayed(
							new Runnable()
							{
								@Override
								public void run() 
								{
									_longTappedPosition = -1;
									
									ObjectAnimator c_icon_a1 = ObjectAnimator.ofFloat(icon2, "scaleX", new float[] { 0f });
									ObjectAnimator c_icon_a2 = ObjectAnimator.ofFloat(iconTxt2, "scaleX", new float[] { 0f });
									c_icon_a1.setDuration(75);
									c_icon_a2.setDuration(75);
									
									final ObjectAnimator icon_a1 = ObjectAnimator.ofFloat(icon, "scaleX", new float[] { 1f });
									final ObjectAnimator icon_a2 = ObjectAnimator.ofFloat(iconTxt, "scaleX", new float[] { 1f });
									
									icon_a1.setDuration(75);
									icon_a2.setDuration(75);
									
									AnimatorSet _animatorSet = new AnimatorSet();
									
									AnimatorSet set1 = new AnimatorSet();
									AnimatorSet set2 = new AnimatorSet();
									set1.playTogether(c_icon_a1, c_icon_a2);
									set2.playTogether(icon_a1, icon_a2);
									_animatorSet.playSequentially(set1, set2);
									
									_animatorSet.start();
								}
							}, 1850);
				}
				
				return true;
			}
		});
		
		_listView.setOnTouchListener(new OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Every event goes to the gesture detector first so NavGestureListener can move
				// the panel; if the detector reports the event handled, the list sees nothing more
				// of it.
				if (true == gestureDetector.onTouchEvent(event))
				{
					return true;
				} 
				// On release after a swipe drag, the panel snaps by its right edge: with x -500
				// and width 810 the edge is at 310, not below the 295 border, so the drawer opens.
				if (_isMoving && event.getAction() == MotionEvent.ACTION_UP)
				{
					if (_navMenuLayout.getX() + _menuWidth < _borderForOpenness) collapse();
					else open();
					_isMoving = false;
					return true;
				}
				else if (_isMoving && event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Moves during a drag are consumed so the list does not scroll under the
					// panel.
					return true;
				}
				
				// A release over the same row that was long-pressed, before the timer, runs the
				// long-click callback and closes the drawer; pointToPosition maps the touch point
				// to a row index.
				if(_longTappedPosition != -1 && _navItems.get(_longTappedPosition).onLongClickPointer != nil && event.getAction() == MotionEvent.ACTION_UP && _longTappedPosition == _listView.pointToPosition((int)event.getX(), (int)event.getY()))
				{
					cellMethodFromL9(_navItems.get(_longTappedPosition).onLongClickPointer);
					_longTappedPosition = -1;
					collapse();
				}
				
				return false;
			}
		});
		
		// Seeds the main list with the menu header row and binds all three adapters.
		clearAll();
		refreshVisible();
	}

	/**
	 * Converts density-independent pixels to pixels, truncating: 56 dp at density 2.0 gives 112.
	 */
	private int dip(int val)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
	}

	public boolean isOpen()
	{
		return _isOpen;
	}

	/**
	 * Reports the drawer's own flag, not the view's enabled state.
	 */
	@Override
	public boolean isEnabled() 
	{
		return _enable;
	}

	/**
	 * Disabling also collapses the drawer.
	 */
	@Override
	public void setEnabled(boolean enable) 
	{
		_enable = enable;
		if (_enable == false) this.collapse();
	}

	/**
	 * Closes the listener's floating button, arms _blockedWindow so onTouch consumes events,
	 * slides the panel to x 0 and reports progress 100.
	 */
	public void open()
	{
		_iNavMenuListener.collapseFAB();
		_blockedWindow = true;
		// Rows are taken as 56 dp tall. The divider is hidden when both extra lists are tall
		// enough for all their rows and shown when either is not; three top buttons, for example,
		// need 168 dp.
		if(_listViewTop.getHeight() >= dip(56)* _navItemsTop.size() && _listViewBot.getHeight() >= dip(56)* _navItemsBot.size()) _navAdditionalDevider.setVisibility(View.INVISIBLE);
		else _navAdditionalDevider.setVisibility(View.VISIBLE);
		
		AnimatorSet animatorSet = new AnimatorSet();
		List<Animator> animatorList = new ArrayList<Animator>();
		
		// open
		animatorList.add(ObjectAnimator.ofFloat(_navMenuLayout, "x", new float[] { 0f }));
		// shadow
		if(!isOpen()) animatorList.add(ObjectAnimator.ofObject(this, "backgroundColor", new ArgbEvaluator(), getResources().getColor(R.color.nav_foreground), getResources().getColor(R.color.nav_foreground_dark)));
		// The fade to the dark background is added only when the drawer was closed, so a repeated
		// open only slides.
		animatorSet.playTogether(animatorList);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.setDuration(OPEN_AND_CLOSE_ANIMATION_TIME);
		animatorSet.start();
		
		// The state flips at once rather than at the end of the 150 ms animation, so isOpen() is
		// already true while it runs.
		_isOpen = true;
		_iNavMenuListener.progressChanged(100);
	}

	/**
	 * Slides the panel back to x = -_menuWidth, clears _blockedWindow so onTouch stops consuming,
	 * and reports progress 0.
	 */
	public void collapse() 
	{
		_blockedWindow = false;
		AnimatorSet animatorSet = new AnimatorSet();
		List<Animator> animatorList = new ArrayList<Animator>();
		
		// close
		animatorList.add(ObjectAnimator.ofFloat(_navMenuLayout, "x", new float[] { -_menuWidth }));
		// shadow
		if(isOpen()) animatorList.add(ObjectAnimator.ofObject(this, "backgroundColor", new ArgbEvaluator(), getResources().getColor(R.color.nav_foreground_dark), getResources().getColor(R.color.nav_foreground)));
		animatorSet.playTogether(animatorList);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.setDuration(OPEN_AND_CLOSE_ANIMATION_TIME);
		animatorSet.start();
		
		_isOpen = false;
		_iNavMenuListener.progressChanged(0);
	}

	/**
	 * Headers and separators carry no icon and nil as their callback.
	 */
	public void addHeader(String header)
	{
		addItem(NavItem.TYPE_HEADER, null, header, nil);
	}

	public void addSeparator(String text)
	{
		addItem(NavItem.TYPE_SEPARATOR, null, text, nil);
	}

	public void addItem(int type, Object bitmap, String text, long onClickPointer)
	{
		addItem(type, bitmap, text, onClickPointer, null, nil);
	}
	
	/**
	 * Item, header and separator types go to the main list, and the two extra-button types go to
	 * their own lists with bitmap2 and the long-click value dropped. Any other type adds nothing
	 * but still refreshes.
	 */
	public void addItem(int type, Object bitmap, String text, long onClickPointer, Object bitmap2, long onLongClickPointer)
	{
		if (type == NavItem.TYPE_ITEM || type == NavItem.TYPE_HEADER || type == NavItem.TYPE_SEPARATOR)
		{
			// The selected row is remembered by its text, since the new adapter and the grown list
			// would otherwise lose it.
			String selectedTextSave = null;
			if (_positionOfSelect != -1) selectedTextSave = _navItems.get(_positionOfSelect).text;

			_navItems.add(new NavItem(type, bitmap, text, onClickPointer, bitmap2, onLongClickPointer));

			NavMenuAdapter adapter = new NavMenuAdapter(getContext(), _navItems);
			_listView.setAdapter(adapter);
			
			// Finds the saved text again; with nothing saved, no row is left selected.
			selectItem(selectedTextSave);
		}
		else if (type == NavItem.TYPE_ADDITIONAL_TOP_BUTTON)
		{
			_navItemsTop.add(new NavItem(type, bitmap, text, onClickPointer));
			NavMenuAdapter adapter = new NavMenuAdapter(getContext(), _navItemsTop);
			_listViewTop.setAdapter(adapter);
		}
		else if (type == NavItem.TYPE_ADDITIONAL_BOT_BUTTON)
		{
			_navItemsBot.add(new NavItem(type, bitmap, text, onClickPointer));
			NavMenuAdapter adapter = new NavMenuAdapter(getContext(), _navItemsBot);
			_listViewBot.setAdapter(adapter);
		}
		
		refreshVisible();
	}

	/**
	 * Takes the first element for as long as the list has any, recycles Bitmap icons that are not
	 * already recycled, nulls both icon fields and removes the element; String glyph icons are
	 * simply dropped. It ends with the list empty.
	 */
	private void removeSubItems(List<NavItem> list)
	{
		NavItem o = null;
		Iterator<NavItem> iterator = list.iterator();
		while (iterator.hasNext())
		{
			o = list.get(0);
			if(o.bitmap != null)
			{
				if(o.bitmap instanceof Bitmap && !((Bitmap)o.bitmap).isRecycled()) ((Bitmap)o.bitmap).recycle();
				o.bitmap = null;
			}
			
			if(o.bitmap2 != null)
			{
				if(o.bitmap2 instanceof Bitmap && !((Bitmap)o.bitmap2).isRecycled()) ((Bitmap)o.bitmap2).recycle();
				o.bitmap2 = null;
			}
			
			list.remove(o);
		}
	}

	/**
	 * Teardown: empties and drops the three lists, recycles bitmap backgrounds of the panel,
	 * header, extra panel and divider, and detaches the list listeners. These fields are null
	 * afterwards, and methods such as open, addItem and clearAll dereference them, so this must be
	 * the last call on the view.
	 */
	public void removeItems()
	{
		if (_navItems != null) 
		{
			removeSubItems(_navItems);
			_navItems = null;
		}
		if (_navItemsTop != null) 
		{
			removeSubItems(_navItemsTop);
			_navItemsTop = null;
		}
		if (_navItemsBot != null) 
		{
			removeSubItems(_navItemsBot);
			_navItemsBot = null;
		}
		if (_navMenuLayout != null) 
		{
			if (_navMenuLayout.getBackground() instanceof BitmapDrawable && !((BitmapDrawable)_navMenuLayout.getBackground()).getBitmap().isRecycled()) 
				((BitmapDrawable)_navMenuLayout.getBackground()).getBitmap().recycle();
			
			_navMenuLayout.setBackgroundDrawable(null);
			_navMenuLayout = null;
		}
		if (_navMenuHeader != null) 
		{
			if (_navMenuHeader.getBackground() instanceof BitmapDrawable && !((BitmapDrawable)_navMenuHeader.getBackground()).getBitmap().isRecycled()) 
				((BitmapDrawable)_navMenuHeader.getBackground()).getBitmap().recycle();
			
			_navMenuHeader.setBackgroundDrawable(null);
			_navMenuHeader = null;
		}
		if (_navAdditionalPanel != null) 
		{
			if (_navAdditionalPanel.getBackground() instanceof BitmapDrawable && !((BitmapDrawable)_navAdditionalPanel.getBackground()).getBitmap().isRecycled()) 
				((BitmapDrawable)_navAdditionalPanel.getBackground()).getBitmap().recycle();
			
			_navAdditionalPanel.setBackgroundDrawable(null);
			_navAdditionalPanel = null;
		}
		if (_navAdditionalDevider != null) 
		{
			if (_navAdditionalDevider.getBackground() instanceof BitmapDrawable && !((BitmapDrawable)_navAdditionalDevider.getBackground()).getBitmap().isRecycled()) 
				((BitmapDrawable)_navAdditionalDevider.getBackground()).getBitmap().recycle();
			
			_navAdditionalDevider.setBackgroundDrawable(null);
			_navAdditionalDevider = null;
		}
		
		if (_listView != null)
		{
			if (_listViewTop != null) 
			{
				_listViewTop.setOnItemClickListener(null);
				_listViewTop = null;
			}
			if (_listViewBot != null) 
			{
				_listViewBot.setOnItemClickListener(null);
				_listViewBot = null;
			}
			_listView.setOnItemClickListener(null);
			_listView.setOnItemLongClickListener(null);
			_listView.setOnTouchListener(null);
			_listView = null;
		}
		
	}
	
	/**
	 * Only the first item with matching text gets the colour, searching the main list, then the
	 * top buttons, then the bottom ones. No adapter is reset here, so the colour shows when
	 * getView next builds that row.
	 */
	public void setItemColor(String text, int color)
	{
		for(NavItem item : _navItems)
			if(item.text.equals(text))
			{
				item.setColor(color);
				return;
			}
		
		for(NavItem item : _navItemsTop)
			if(item.text.equals(text))
			{
				item.setColor(color);
				return;
			}
		
		for(NavItem item : _navItemsBot)
			if(item.text.equals(text))
			{
				item.setColor(color);
				return;
			}
	}
	
	/**
	 * Removes the first match from each of the three lists, so the same text can disappear from
	 * all of them. The selection is restored by text, so deleting the selected row leaves nothing
	 * selected unless another main row has the same text.
	 */
	public void deleteItem(String text)
	{
		String selectedTextSave = null;
		if(_positionOfSelect != -1) selectedTextSave = _navItems.get(_positionOfSelect).text;

		for(int i = 0; i < _navItems.size(); i++)
			if(_navItems.get(i).text.equals(text)) 
			{
				_navItems.remove(i);
				
				NavMenuAdapter adapter = new NavMenuAdapter(getContext(), _navItems);
				_listView.setAdapter(adapter);
				break;
			}
		
		if(selectedTextSave != null) selectItem(selectedTextSave);
		
		for(int i = 0; i < _navItemsTop.size(); i++)
			if(_navItemsTop.get(i).text.equals(text)) 
			{
				_navItemsTop.remove(i);
				NavMenuAdapter adapter = new NavMenuAdapter(getContext(), _navItemsTop);
				_listViewTop.setAdapter(adapter);
				break;
			}
		
		for(int i = 0; i < _navItemsBot.size(); i++)
			if(_navItemsBot.get(i).text.equals(text)) 
			{
				_navItemsBot.remove(i);
				NavMenuAdapter adapter = new NavMenuAdapter(getContext(), _navItemsBot);
				_listViewBot.setAdapter(adapter);
				break;
			}
		
		refreshVisible();
	}
	   
	/**
	 * Hides the extra panel when both extra lists are empty, and rebinds all three lists so rows
	 * rebuild with the current selection and colours.
	 */
	private void refreshVisible()
	{
		if(_navItemsTop.size() == 0 && _navItemsBot.size() == 0) _navAdditionalPanel.setVisibility(View.GONE);
		else _navAdditionalPanel.setVisibility(View.VISIBLE);
		
		NavMenuAdapter adapterItems = new NavMenuAdapter(getContext(), _navItems);
		_listView.setAdapter(adapterItems);
		
		NavMenuAdapter adapterTop = new NavMenuAdapter(getContext(), _navItemsTop);
		_listViewTop.setAdapter(adapterTop);
		
		NavMenuAdapter adapterBot = new NavMenuAdapter(getContext(), _navItemsBot);
		_listViewBot.setAdapter(adapterBot);
	}

	/**
	 * After a clear, the main list holds only the menu header row at index 0 and nothing is
	 * selected.
	 */
	public void clearAll()
	{
		_navItems.clear();
		_navItemsTop.clear();
		_navItemsBot.clear();
		
		_positionOfSelect = -1;

		_navItems.add(new NavItem(NavItem.TYPE_MENU_HEADER, null, "MT_NAV_VIEW_HEADER", nil));
		
		NavMenuAdapter adapterItems = new NavMenuAdapter(getContext(), _navItems);
		_listView.setAdapter(adapterItems);
		
		NavMenuAdapter adapterTop = new NavMenuAdapter(getContext(), _navItemsTop);
		_listViewTop.setAdapter(adapterTop);
		
		NavMenuAdapter adapterBot = new NavMenuAdapter(getContext(), _navItemsBot);
		_listViewBot.setAdapter(adapterBot);
		refreshVisible();
	}

	/**
	 * Handles drags from the left edge of the whole view, taps outside an open panel, and drag
	 * progress reporting.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (_enable == false) return false;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN: 
				_xStart = event.getX();
				_isWasMoving = false;
				if (isOpen() == false)
				{
					// The edge strip is 12 dp wide on screens wider than 480 px and 6 dp
					// otherwise; a down inside it arms the drag, and a down elsewhere disarms it.
					int widthRect = (_screenWidth > 480) ? 12 : 6;
					_blockedWindow = _xStart >= 0 && _xStart <= dip(widthRect);
				}
				break;
			case MotionEvent.ACTION_UP: 
				// A release opens the drawer only when it is armed and the finger is at or past
				// the border; any other release collapses. A tap right of an open panel lies past
				// the border, so it reopens here, and the check below then closes it.
				if (_blockedWindow == true && event.getX() >= _borderForOpenness)
				{
					open();
				}
				else
				{
					collapse();
				}
				if(isOpen() && _isWasMoving == false && event.getX() > _menuWidth && _xStart > _menuWidth)
				{
					collapse();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				_isWasMoving = true;
				// Both branches put the panel's right edge under the finger, but only while the
				// finger is left of _menuWidth; beyond it the panel stays where it was.
				if(!isOpen() && _blockedWindow == true && event.getX() < _menuWidth) 
					_navMenuLayout.setX(-_menuWidth + event.getX());
				else if(event.getX() < _menuWidth) 
					_navMenuLayout.setX(-_menuWidth + event.getX());
				// Progress is the visible share of the panel in percent: x -405 with width 810
				// gives (810 - 405) * 100 / 810 = 50.
				_iNavMenuListener.progressChanged((_menuWidth - Math.abs((int)(_navMenuLayout.getX())))*100/_menuWidth);
				break;
		}
		
		boolean _isConsume = false;
		// Events are consumed only while a drag is armed or the drawer is open, so other touches
		// reach the views beneath.
		if (_blockedWindow) _isConsume =  true;
		
		return _isConsume;
	}

	/**
	 * Shows the round image and hides the glyph text, then sets the title and subtitle.
	 */
	public void inflateHeader(Bitmap imgRound, String badge, String favorite)
	{
		_navMenuHeader.findViewById(R.id.nav_menu_header_icon).setVisibility(View.VISIBLE);
		_navMenuHeader.findViewById(R.id.nav_menu_header_text).setVisibility(View.INVISIBLE);
		((ImageView) _navMenuHeader.findViewById(R.id.nav_menu_header_icon)).setImageBitmap(imgRound);
		((TextView)(_navMenuHeader.findViewById(R.id.nav_menu_header_title))).setText(badge);
		((TextView)(_navMenuHeader.findViewById(R.id.nav_menu_header_subtitle))).setText(favorite);
	}
	
	/**
	 * Shows a font glyph instead of the image, loading the typeface from assets on each call.
	 */
	public void inflateHeader(String fontIconName, String badge, String favorite)
	{
		_navMenuHeader.findViewById(R.id.nav_menu_header_icon).setVisibility(View.INVISIBLE);
		_navMenuHeader.findViewById(R.id.nav_menu_header_text).setVisibility(View.VISIBLE);
		((TextView) _navMenuHeader.findViewById(R.id.nav_menu_header_text)).setText(fontIconName);
		((TextView) _navMenuHeader.findViewById(R.id.nav_menu_header_text)).setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/apfont.otf"));
		((TextView)(_navMenuHeader.findViewById(R.id.nav_menu_header_title))).setText(badge);
		((TextView)(_navMenuHeader.findViewById(R.id.nav_menu_header_subtitle))).setText(favorite);
	
	}

	/**
	 * Clears the selection, then selects the first main-list row with that text. The lists are
	 * rebound only on a match; null or no match leaves nothing selected without a rebind.
	 */
	public void selectItem(String text)
	{
		_positionOfSelect = -1;
		
		if(text == null)
			return;
		
		for(int i=0; i<_navItems.size(); i++)
			if(_navItems.get(i).text.equals(text))
			{
				_positionOfSelect = i;
				refreshVisible();
				return;
			}
	}

	/**
	 * Builds one row view per item type for any of the three lists. The recycled view passed in is
	 * never reused, so each call inflates a new row, except for the menu header.
	 */
	private class NavMenuAdapter extends BaseAdapter
	{
		private Context _context;
		private List<NavItem> _items;
		private LayoutInflater _layoutInflater;

		public NavMenuAdapter(Context context, List<NavItem> objects)
		{
			_context = context;
			_items = objects;
			
			_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return _items.size();
		}

		@Override
		public NavItem getItem(int position)
		{
			return _items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			View rowView = null;
			NavItem item = getItem(position);
			

			switch(item.getType())
			{
				case NavItem.TYPE_MENU_HEADER:
				{
					// The menu header row reuses the single _navMenuHeader view instead of
					// inflating one.
					rowView = _navMenuHeader;
					break;
				}
				case NavItem.TYPE_ITEM:
				{
					// All four icon views start hidden. The item's bitmap then shows either the
					// image view for a Bitmap or the font glyph for a String; any other value
					// leaves no icon.
					rowView = (View) _layoutInflater.inflate(R.layout.nav_item, viewGroup, false);
					ImageView icon  = (ImageView) rowView.findViewById(R.id.nav_item_icon);
					ImageView icon2 = (ImageView) rowView.findViewById(R.id.nav_item_icon2);
					FontIcon iconTxt  = (FontIcon) rowView.findViewById(R.id.nav_item_icon_txt);
					FontIcon iconTxt2 = (FontIcon) rowView.findViewById(R.id.nav_item_icon_txt2);
					TextView text   = (TextView) rowView.findViewById(R.id.nav_item_text);
					
					// clear all
					icon.setVisibility(View.INVISIBLE);
					icon2.setVisibility(View.INVISIBLE);
					iconTxt.setVisibility(View.INVISIBLE);
					iconTxt2.setVisibility(View.INVISIBLE);
					
					iconTxt.padding(dip(12));
					iconTxt2.padding(dip(12));
					
					iconTxt.setTypeface(Typeface.createFromAsset(NavigationView.this.getContext().getAssets(), "fonts/apfont.otf"));
					iconTxt.color(item.color);
					iconTxt2.setTypeface(Typeface.createFromAsset(NavigationView.this.getContext().getAssets(), "fonts/apfont.otf"));
					iconTxt2.color(item.color);

					if (item.bitmap instanceof Bitmap)
					{
						icon.setVisibility(View.VISIBLE);
	                    iconTxt.setVisibility(View.INVISIBLE);
						icon.setImageBitmap((Bitmap) item.bitmap);
						icon.setPadding(getIconPadding(), getIconPadding(), getIconPadding(), getIconPadding());
					}
					else if (item.bitmap instanceof String)
					{
						iconTxt.setVisibility(View.VISIBLE);
	                    icon.setVisibility(View.INVISIBLE);
						iconTxt.text(((String) item.bitmap));
					}
					
					if (item.bitmap2 != null)
					{
						if (item.bitmap2 instanceof Bitmap)
						{
							icon2.setVisibility(View.VISIBLE);
							iconTxt2.setVisibility(View.INVISIBLE);
							icon2.setImageBitmap((Bitmap) item.bitmap2);
							icon2.setPadding(getIconPadding(), getIconPadding(), getIconPadding(), getIconPadding());
						}
						else if (item.bitmap2 instanceof String)
						{
							iconTxt2.setVisibility(View.VISIBLE);
							icon2.setVisibility(View.INVISIBLE);
							iconTxt2.text(((String) item.bitmap2));
						}
					}
					text.setText(item.text);
					
					// The second icon pair starts at zero width, so only the long-click animation
					// reveals it.
					icon2.setScaleX(0);
					iconTxt2.setScaleX(0);
					
					break;
				}
				case NavItem.TYPE_SEPARATOR:
				{
					rowView = _layoutInflater.inflate(R.layout.nav_separator, viewGroup, false);
					break;
				}
				case NavItem.TYPE_HEADER:
				{
					rowView = _layoutInflater.inflate(R.layout.nav_header, viewGroup, false);
					TextView text = (TextView) rowView.findViewById(R.id.nav_header_text);
					text.setText(item.text);
					break;
				}
				case NavItem.TYPE_ADDITIONAL_TOP_BUTTON:
				case NavItem.TYPE_ADDITIONAL_BOT_BUTTON:
				{
					
					// Extra buttons show only an icon, and the text view is GONE; the second icon
					// is not used.
					rowView = (View) _layoutInflater.inflate(R.layout.nav_item, viewGroup, false);
					ImageView icon = (ImageView) rowView.findViewById(R.id.nav_item_icon);
					FontIcon	icn_txt = (FontIcon) rowView.findViewById(R.id.nav_item_icon_txt);
					TextView text = (TextView) rowView.findViewById(R.id.nav_item_text);
					
					icon.setVisibility(View.GONE);
					icn_txt.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
					
					icn_txt.setTypeface(Typeface.createFromAsset(NavigationView.this.getContext().getAssets(), "fonts/apfont.otf"));
					icn_txt.color(item.color);
					icn_txt.padding(dip(14));
					
					if (item.bitmap instanceof Bitmap)
					{
						icon.setVisibility(View.VISIBLE);
						icon.setImageBitmap((Bitmap) item.bitmap);
						icon.setPadding(getIconPadding(), getIconPadding(), getIconPadding(), getIconPadding());
					}
					else if (item.bitmap instanceof String)
					{
						icn_txt.setVisibility(View.VISIBLE);
						icn_txt.text((String) item.bitmap);
					}
					break;
				}
			}
			// The highlight is applied to the returned row of the main list.
			if(_positionOfSelect == position && _items == _navItems && rowView != null) rowView.setBackgroundColor(getResources().getColor(R.color.nav_selected_item));
			return rowView;
		}

		/**
		 * 14 dp up to 480 px and from 801 to 1080 px, 12 dp otherwise: 720 gives 12 dp and 1080
		 * gives 14 dp.
		 */
		private int getIconPadding()
		{
			return (_screenWidth <= 480) ? dip(14) : (_screenWidth <= 720) ? dip(12) : (_screenWidth <= 800) ? dip(12) : (_screenWidth <= 1080) ? dip(14) : dip(12);
		}
	}

	/**
	 * Data for one row. bitmap and bitmap2 hold either a Bitmap or a String shown with the glyph
	 * font, and color starts black and tints glyph icons.
	 */
	public class NavItem
	{
		public static final int TYPE_MENU_HEADER = 0;
		public static final int TYPE_ITEM = 1;
		public static final int TYPE_SEPARATOR = 2;
		public static final int TYPE_HEADER = 3;
		public static final int TYPE_ADDITIONAL_TOP_BUTTON = 4;
		public static final int TYPE_ADDITIONAL_BOT_BUTTON = 5;

		private int _type;
		public String text;
		public Object   bitmap;
		public long onClickPointer;
		public Object   bitmap2;
		public long onLongClickPointer;
		public int color;

		public NavItem(int type, Object iconPair, String text, long onClickPointer)
		{
			this(type, iconPair, text, onClickPointer, null, 0);
		}

		public NavItem(int type, Object iconPair, String text, long onClickPointer, Object iconPair2, long onLongClickPointer)
		{
			_type = type;
			this.text = text;
			this.bitmap = iconPair;
			this.onClickPointer = onClickPointer;
			this.bitmap2 = iconPair2;
			this.onLongClickPointer = onLongClickPointer;
			this.color =  Color.BLACK;
			
		}

		int getType()
		{
			return _type;
		}
		
		public void setColor(int color)
		{
			this.color = color;
		}
	}

	/**
	 * On a rightward or zero horizontal scroll, the panel is pinned at x 0. A leftward scroll
	 * moves it when a drag is already running while open or when the step distanceX exceeds 15 px;
	 * then x = -(start - current), so 200 px left gives -200. The base
	 * SimpleOnGestureListener.onScroll returns false, so the detector does not report scrolls
	 * handled.
	 */
	private class NavGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			boolean result;
			if (e2.getRawX() >= e1.getRawX())
			{
				_navMenuLayout.setX(0);
				result = super.onScroll(e1, e2, distanceX, 0f);
			}
			else if ((isOpen() && _isMoving) || distanceX > 15)
			{
				_isMoving = true;
				_navMenuLayout.setX(0 - (e1.getRawX() - e2.getRawX()));
				result = super.onScroll(e1, e2, distanceX, distanceY);
			}
			else
			{
				result = super.onScroll(e1, e2, distanceX, distanceY);
			}
			return result;
		}
	}

	/**
	 * Receives the click or long-click value stored on a tapped item.
	 */
	public static native void cellMethodFromL9(long pointer);

	/**
	 * collapseFAB is called at the start of every open(); progressChanged gets 0 to 100, ending at
	 * 100 on open and 0 on collapse.
	 */
	public interface INavMenuListener
	{
		void collapseFAB();

		void progressChanged(int value);
	}
}
