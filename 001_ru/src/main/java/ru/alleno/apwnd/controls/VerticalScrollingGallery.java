/*
 * A pinch-zoomable grid gallery built on AsyncGridView. It divides the width held in its
 * ViewMeasures into columns, and each accepted pinch step adds or removes one column, after which
 * calculateParameters rescales the frame to fill the row. The inner listener routes clicks, long
 * clicks, idle scrolling and scale gestures back into the view, and drops clicks while _isZooming
 * is set. Two loading pipelines are configured here: an ItemManager fed by a GalleryLoader, and
 * the shared ImageLoader singleton; changing a thread or cache setting rebuilds the matching one.
 * Caption FieldSettings report changes through propertyChange, which forwards indexed events to
 * matching listeners and redraws.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import ru.alleno.apwnd.asyncloader.AsyncGridView;
import ru.alleno.apwnd.asyncloader.ItemManager;
import ru.alleno.apwnd.data.GalleryLoader;
import ru.alleno.apwnd.data.IHierarchicalDataSource;
import ru.alleno.apwnd.data.VerticalGalleryAdapter;
import ru.alleno.apwnd.events.IndexedPropertyChangeListener;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.utils.FieldSettings;
import ru.alleno.apwnd.widget.GalleryItemView;

public class VerticalScrollingGallery extends AsyncGridView implements PropertyChangeListener {

	/**
	 * Shared by all instances but recomputed from the Context by every constructor, so the last
	 * gallery constructed sets them for all galleries.
	 */
	public static int FRAME_HEIGHT_MIN, FRAME_WIDTH_MIN, FRAME_SPACING_MIN;
	public static int FRAME_HEIGHT_DEFAULT, FRAME_WIDTH_DEFAULT;

	/**
	 * Indexes that each FieldSettings setter writes into its settings object;
	 * FIELD_BORDERCOLOR_INDEX continues the same numbering.
	 */
	public static final int FIELD_SETTINGS_TITLE_TEXT_INDEX = 0;
	public static final int FIELD_SETTINGS_POPUP_TEXT_INDEX = 1;
	public static final int FIELD_SETTINGS_LEFT_TEXT_INDEX = 2;
	public static final int FIELD_SETTINGS_RIGHT_TEXT_INDEX = 3;

	public static final int FIELD_BORDERCOLOR_INDEX = 4;

	private FieldSettings _titleText = null;
	private FieldSettings _popupText = null;
	private FieldSettings _leftText = null;
	private FieldSettings _rightText = null;


	private String _pictureMember = null;


	/**
	 * Kept as floats so the ratio in calculateParameters is applied without rounding;
	 * getFrameWidth and getFrameHeight truncate them to int.
	 */
	private float _frameHeight = 0;
	private float _frameWidth = 0;
	private int _framePadding = 0;
	/**
	 * Copy of the last value given to setNumColumns, which getNumColumns returns; it holds
	 * GridView.AUTO_FIT until calculateParameters sets a real count.
	 */
	private int _numColumns = 0;
	private boolean _isZooming = false;

	/**
	 * The first pair configures the ItemManager and the *Image pair configures the ImageLoader;
	 * each setter rebuilds only the pipeline its value belongs to.
	 */
	private int threadPriority = 5;
	private int threadPoolSize = 5;
	private int threadPriorityImage = 5;
	private int threadPoolSizeImage = 5;

	/**
	 * Memory-cache limit handed to FIFOLimitedMemoryCache, which measures it in bytes.
	 */
	private int sizeLimitCache = 20971520;
	private boolean stopWorkWhenScrolling = true;
	/**
	 * Starting preload count; it becomes three times the child count once the grid has children.
	 */
	private int preloadItemsCount = 100;

	private IHierarchicalDataSource _dataSource = null;
	/**
	 * Initialised before the constructor body runs, so the view already carries ExactLayout params
	 * when the constructor calls setMeasures.
	 */
	private ViewMeasures _measures = new ViewMeasures(this);
	private VerticalGalleryAdapter _adapter = null;

	private ScaleGestureDetector _scaleGestureDetector = null;

	private ItemManager itemManager;

	private GalleryLoader galleryLoader;

	/**
	 * Holds the listeners that propertyChange forwards indexed events to.
	 */
	private PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);

	private static final String TAG = "VerticalScrollingGallery";

	private int _borderColor = GalleryItemView.BORDER_COLOR;

	/**
	 * One object serves as the grid's click, long-click and scroll listener and as the
	 * ScaleGestureDetector's listener, so the zoom flag it sets is the same one its click handlers
	 * check.
	 */
	private class VerticalScrollingGalleryListener implements OnItemLongClickListener, OnItemClickListener, OnScrollListener,
			ScaleGestureDetector.OnScaleGestureListener {

		VerticalScrollingGallery _galery = null;

		/**
		 * Registers itself on the gallery as soon as it is built; the gallery constructor
		 * separately passes it to the ScaleGestureDetector.
		 */
		public VerticalScrollingGalleryListener(VerticalScrollingGallery galery) {
			super();

			_galery = galery;

			_galery.setOnItemClickListener(this);
			_galery.setOnItemLongClickListener(this);
			_galery.setOnScrollListener(this);
		}

		/**
		 * Taps are ignored while zooming; otherwise the overridable onItemClick hook receives the
		 * adapter position.
		 */
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			if (!_galery.getIsZooming()) {
				_galery.onItemClick(position);
			}
		}

		public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Same suppression for long clicks; while zooming, false is returned so the event is
			// not consumed.
			return !_galery.getIsZooming() ? _galery.onItemLongClick(position) : false;
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		/**
		 * Only the change to idle is reported, through the overridable onFinishedScroll.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				_galery.onFinishedScroll();
			}
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
			_galery.setIsZooming(false);
		}

		/**
		 * Picks the cell under the pinch focus. pointToPosition gives -1 when the focus lies in
		 * the spacing between cells, and then the visible cell with the nearest centre is used
		 * instead. The adapter is told which element scales, and setIsZooming(true) redraws.
		 */
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			int scalingElement = _galery.pointToPosition(((int) detector.getFocusX()), (int) detector.getFocusY());
			if (scalingElement == -1) {
				scalingElement = _galery.findNearPos(((int) detector.getFocusX()), (int) detector.getFocusY());
			}

			_adapter.setScalingElement(scalingElement);
			_galery.setIsZooming(true);

			return true;
		}

		/**
		 * Returning false for factors within 15% of 1 leaves the detector accumulating, so a slow
		 * pinch can still cross the threshold. For example, 1.10 is ignored, 1.20 gives UP (one
		 * more column, smaller frames) and 0.80 gives DOWN.
		 */
		public boolean onScale(ScaleGestureDetector detector) {
			float _delta = detector.getScaleFactor();
			if (Math.abs(_delta - 1) < 0.15F) {
				return false;
			} else {
				calculateParameters((_delta > 1) ? WhichWayEnum.UP : ((_delta < 1) ? WhichWayEnum.DOWN : WhichWayEnum.NONE));
			}
			return true;
		}
	}

	/**
	 * Order matters: the adapter must exist before InitNewConfigAsyncAdapter attaches it, and
	 * setMeasures must run before calculateParameters divides the measured width into columns.
	 */
	public VerticalScrollingGallery(Context context, int left, int top, int width, int height) {
		super(context);

		_adapter = new VerticalGalleryAdapter(this);

		// Size limits and defaults are converted to pixels for this context through SystemInfo;
		// the defaults seed the first layout pass.
		FRAME_HEIGHT_DEFAULT = SystemInfo.convertToPixels(context, 25, "ymm");
		FRAME_WIDTH_DEFAULT = SystemInfo.convertToPixels(context, 20, "xmm");

		FRAME_HEIGHT_MIN = SystemInfo.convertToPixels(context, 10, "ymm");
		FRAME_WIDTH_MIN = SystemInfo.convertToPixels(context, 10, "xmm");
		FRAME_SPACING_MIN = SystemInfo.convertToPixels(context, 1, "xmm");

		_frameHeight = FRAME_HEIGHT_DEFAULT;
		_frameWidth = FRAME_WIDTH_DEFAULT;

		_measures.setMeasures(left, top, width, height);

		// AUTO_FIT is only a starting value; calculateParameters at the end of the constructor
		// replaces it with a computed column count.
		setNumColumns(GridView.AUTO_FIT);
		setStretchMode(GridView.STRETCH_SPACING);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		VerticalScrollingGalleryListener _listener = new VerticalScrollingGalleryListener(this);

		_scaleGestureDetector = new ScaleGestureDetector(context, _listener);

        InitNewConfigAsyncAdapter();
        InitNewConfigForImageLoader();

		// Both caches of the newly configured singleton are emptied, so images cached under an
		// earlier configuration are not reused.
		ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();

		calculateParameters(WhichWayEnum.NONE);
	}

    /**
     * ImageLoader is a process-wide singleton that ignores init once it is initialised, so it is
     * destroyed first. This drops any configuration installed earlier and applies this gallery's
     * pool size, priority and FIFO memory cache.
     */
    private void InitNewConfigForImageLoader() {
        ImageLoader.getInstance().destroy();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .threadPoolSize(getThreadPoolSizeImage())
                .memoryCache(new FIFOLimitedMemoryCache(getSizeLimitCache()))
                .threadPriority(getThreadPriorityImage())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();

		ImageLoader.getInstance().init(config);
	}

    /**
     * Builds a new GalleryLoader and ItemManager from the current settings and reattaches the
     * adapter. The constructor and every ItemManager-related setter call it. With 12 children the
     * preload count becomes 36; with no children the previous count is kept (100 at first).
     */
    private void InitNewConfigAsyncAdapter() {
        if (getChildCount() != 0) {
            preloadItemsCount = getChildCount() * 3;
        }
        int height = getMeasures().getHeight();
        galleryLoader = new GalleryLoader(this);
        ItemManager.Builder builder = new ItemManager.Builder(galleryLoader)
                .setPreloadItemsEnabled(true)
                        .setPreloadItemsCount(preloadItemsCount)
                        .setStopWorkWhenScrolling(isStopWorkWhenScrolling())
                        .setThreadPoolSize(getThreadPoolSize())
                        .threadPriority(getThreadPriority());
        setItemManager(builder.build());
        setAdapter(_adapter);
    }

    /**
     * Every event goes to the scale detector first. When the action matches either pointer-down
     * mask, or a zoom is under way, the grid's own scroll and click handling is skipped and false
     * is returned, so a pinch does not also scroll the list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		_scaleGestureDetector.onTouchEvent(ev);
		return (ev.getAction() & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN || (ev.getAction() & MotionEvent.ACTION_POINTER_2_DOWN) == MotionEvent.ACTION_POINTER_2_DOWN || getIsZooming() ? false : super.onTouchEvent(ev);
	}

	/**
	 * Redraws the grid and rebuilds its item views; called after any change that affects how cells
	 * look.
	 */
	private void update() {
		invalidate();

		invalidateViews();

		_adapter.notifyDataSetChanged();

		invalidate();
	}

	/**
	 * Redraws only on an actual change, so repeated calls during one gesture cost nothing.
	 */
	public void setIsZooming(boolean isZooming) {
		if (_isZooming != isZooming) {
			_isZooming = isZooming;
			update();
		}
	}

	public boolean getIsZooming() {
		return _isZooming;
	}

	/**
	 * Fits whole frames plus FRAME_SPACING_MIN gaps into the measured width, shifts the count by
	 * whichWay, then scales both frame sides by one ratio so the new width fills a column.
	 * Example: width 1000, frame 200 and spacing 10 give floor 5, but 5·200+6·10 = 1060 > 1000, so
	 * the count is 4. NONE keeps 4, and the new width is (1000−50)/4 = 237.5, a ratio of 1.1875.
	 * If setFrameSize clamps the result so that its rounded width differs, the method recurses
	 * with NONE.
	 */
	private void calculateParameters(WhichWayEnum whichWay) {

		int numColumns = (int) Math.floor((getMeasures().getWidth() * 1.0F) / getFrameWidth());
		if (numColumns != 1 && (getFrameWidth() * numColumns) + FRAME_SPACING_MIN * (numColumns + 1) > getMeasures().getWidth()) {
			numColumns -= 1;
		}
		// A single column is not reduced on DOWN; otherwise UP adds one column and DOWN removes
		// one.
		numColumns += numColumns == 1 && whichWay == WhichWayEnum.DOWN ? 0 : whichWay.getValue();

		float newWidth = (getMeasures().getWidth() * 1.0F - (numColumns + 1) * FRAME_SPACING_MIN) / numColumns;
		float delWiidth = newWidth / _frameWidth;

		setFrameSize(_frameWidth * delWiidth, _frameHeight * delWiidth);

		// Rounded values are compared so that small float differences alone do not cause another
		// pass.
		if (Math.round(_frameWidth) != Math.round(newWidth)) {
			calculateParameters(WhichWayEnum.NONE);
		} else {
			// Column width uses the truncated frame width; spacing and the left, top and right
			// padding use FRAME_SPACING_MIN, and the bottom padding is zero.
			setColumnWidth((int) getFrameWidth());
			setNumColumns(numColumns);
			setFramePadding((int) (FRAME_SPACING_MIN));
			setPadding((int) (FRAME_SPACING_MIN), (int) (FRAME_SPACING_MIN), (int) (FRAME_SPACING_MIN), (int) (0));
			setVerticalSpacing((int) (FRAME_SPACING_MIN));
			setHorizontalSpacing((int) (FRAME_SPACING_MIN));

			// The preload count follows the child count, so 10 children give 30; where both the
			// manager and loader fields are set, the loader gets a third more, 40.
			if (getChildCount() != 0) {
				preloadItemsCount = getChildCount() * 3;
			}
			if (itemManager != null && galleryLoader != null) {
				itemManager.setPreloadItemsCount(preloadItemsCount);
				galleryLoader.setPreloadItemsCount(preloadItemsCount + preloadItemsCount / 3);
			}
		}
	}

	/**
	 * Returns the adapter position of the visible cell whose centre is closest to (x, y) in
	 * straight-line distance, or -1 when there are no children. On a tie the earlier child wins
	 * because the comparison is strict.
	 */
	public int findNearPos(int x, int y) {

		// get numbers of childviews
		int lCount = getChildCount();

		// find first visibleview position in the adapterview
		int lFirstVisblePos = getFirstVisiblePosition();

		int lpos = -1;
		double lminDist = Double.MAX_VALUE;

		for (int i = 0; i < lCount; i++) {

			View lv = this.getChildAt(i);

			// get the midpoint coords of childview
			double mx = lv.getLeft() + lv.getWidth() / 2d;
			double my = lv.getTop() + lv.getHeight() / 2d;

			// calculate distance using basic pythagoras
			double lDist = Math.sqrt(Math.pow(mx - x, 2) + Math.pow(my - y, 2));

			// check if calculated distance is less than last distance
			if (lDist < lminDist) {
				lminDist = lDist;
				lpos = lFirstVisblePos + i;
			}

		}
		return lpos;
	}

	public ViewMeasures getMeasures() {
		return _measures;
	}

	/**
	 * Records the value because getNumColumns answers from this copy.
	 */
	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		_numColumns = numColumns;
	}

	@Override
	public int getNumColumns() {
		return _numColumns;
	}

	public IHierarchicalDataSource getDataSource() {
		return _dataSource;
	}

	/**
	 * Compares by identity, so setting the same source again does not redraw.
	 */
	public void setDataSource(IHierarchicalDataSource value) {
		if (_dataSource != value) {
			_dataSource = value;
			update();
		}
	}

	public void setBorderColor(int value) {
		if (_borderColor != value) {
			_borderColor = value;
			update();
		}
	}

	public int getBorderColor() {
		return _borderColor;
	}

	/**
	 * Setting the same object again does nothing. Otherwise the settings are tagged with this
	 * field's index, the gallery subscribes to their changes, and a background of -1 is replaced
	 * by a default. The popup, left and right setters follow the same pattern: popup uses the
	 * popup colour, left and right reuse the title colour.
	 */
	public void setTitleText(FieldSettings field) {
		if (_titleText != field) {
			_titleText = field;
			_titleText.setFieldInedx(FIELD_SETTINGS_TITLE_TEXT_INDEX);
			_titleText.addPropertyChangeListener(this);

			if (_titleText.getBackgroundColor() == -1) {
				_titleText.setBackgroundColor(GalleryItemView.BACKGROUND_COLOR_TITLE);
			}
		}
	}

	public FieldSettings getTitleText() {
		return _titleText;
	}

	public void setPopupText(FieldSettings field) {
		if (_popupText != field) {
			_popupText = field;
			_popupText.setFieldInedx(FIELD_SETTINGS_POPUP_TEXT_INDEX);
			_popupText.addPropertyChangeListener(this);

			if (_popupText.getBackgroundColor() == -1) {
				_popupText.setBackgroundColor(GalleryItemView.BACKGROUND_COLOR_POP_UP);
			}
		}
	}

	public FieldSettings getPopupText() {
		return _popupText;
	}

	public void setLeftText(FieldSettings field) {
		if (_leftText != field) {
			_leftText = field;
			_leftText.setFieldInedx(FIELD_SETTINGS_LEFT_TEXT_INDEX);
			_leftText.addPropertyChangeListener(this);

			if (_leftText.getBackgroundColor() == -1) {
				_leftText.setBackgroundColor(GalleryItemView.BACKGROUND_COLOR_TITLE);
			}
		}
	}

	public FieldSettings getLeftText() {
		return _leftText;
	}

	public void setRightText(FieldSettings field) {
		if (_rightText != field) {
			_rightText = field;
			_rightText.setFieldInedx(FIELD_SETTINGS_RIGHT_TEXT_INDEX);
			_rightText.addPropertyChangeListener(this);

			if (_rightText.getBackgroundColor() == -1) {
				_rightText.setBackgroundColor(GalleryItemView.BACKGROUND_COLOR_TITLE);
			}
		}
	}

	public FieldSettings getRightText() {
		return _rightText;
	}

	/**
	 * Unlike the other setters, this one redraws even when the value is unchanged.
	 */
	public void setPictureMember(String value) {
		_pictureMember = value;

		update();
	}

	public String getPictureMember() {
		return _pictureMember;
	}

	/**
	 * Applies a requested size with its aspect ratio kept, by multiplying both sides by one
	 * factor, del. For frames narrower than tall, a width at or below FRAME_WIDTH_MIN is scaled up
	 * to it (min 60 with a 40×50 request gives 60×75). A width above the measured view width is
	 * scaled down to that width minus 4. Other frames use the height floor or the same width cap.
	 * Nothing changes when both sides equal the current ones.
	 */
	public void setFrameSize(float frameWidth, float frameHeight) {
		if (frameWidth != _frameWidth || frameHeight != _frameHeight) {

			float del = 1;
			if (frameWidth < frameHeight) {
				if (frameWidth <= FRAME_WIDTH_MIN) {
					del = (FRAME_WIDTH_MIN / frameWidth);
				} else {
					if (frameWidth > getMeasures().getWidth()) {
						del = (getMeasures().getWidth() - 4) * 1.0F / frameWidth;
					}
				}

				_frameWidth = frameWidth * del;
				_frameHeight = frameHeight * del;
			} else {
				if (frameHeight <= FRAME_HEIGHT_MIN) {
					del = FRAME_HEIGHT_MIN / _frameHeight;
				} else {
					if (frameWidth > getMeasures().getWidth()) {
						del = (getMeasures().getWidth() - 4) * 1.0F / frameWidth;
					}
				}

				_frameWidth = frameWidth * del;
				_frameHeight = frameHeight * del;
			}
		}
	}

	/**
	 * The clamped value is stored, then calculateParameters refits it to whole columns. Because
	 * the field now equals the argument or FRAME_HEIGHT_MIN, the argument is below it only when
	 * clamping occurred, which passes UP; otherwise NONE is passed.
	 */
	public void setFrameHeight(int frameHeight) {
		if (_frameHeight != frameHeight) {
			_frameHeight = frameHeight < FRAME_HEIGHT_MIN ? FRAME_HEIGHT_MIN : frameHeight;

			calculateParameters(frameHeight < _frameHeight ? WhichWayEnum.UP : (frameHeight > _frameHeight ? WhichWayEnum.DOWN : WhichWayEnum.NONE));

			update();

		}
	}

	public int getFrameHeight() {
		return (int) _frameHeight;
	}

	/**
	 * Same flow as setFrameHeight, for width; the final width is whatever calculateParameters fits
	 * into the columns, not necessarily the value passed in.
	 */
	public void setFrameWidth(int frameWidth) {
		if (_frameWidth != frameWidth) {
			_frameWidth = frameWidth < FRAME_WIDTH_MIN ? FRAME_WIDTH_MIN : frameWidth;

			calculateParameters(frameWidth < _frameWidth ? WhichWayEnum.UP : (frameWidth > _frameWidth ? WhichWayEnum.DOWN : WhichWayEnum.NONE));

			update();
		}
	}

	public int getFrameWidth() {
		return (int) _frameWidth;
	}

	public void setFramePadding(int value) {
		_framePadding = value;
	}

	public int getFramePadding() {
		return _framePadding;
	}

	/**
	 * Events that are not indexed are ignored. For an indexed event, only registered
	 * IndexedPropertyChangeListeners whose index equals the event's index are called; plain
	 * listeners added here are not called by this method. The gallery then redraws.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt instanceof IndexedPropertyChangeEvent) {
			IndexedPropertyChangeEvent indexedEvent = (IndexedPropertyChangeEvent) evt;
			PropertyChangeListener[] listeners = propertyChanges.getPropertyChangeListeners();
			for (PropertyChangeListener listener : listeners) {
				if (listener instanceof IndexedPropertyChangeListener) {
					IndexedPropertyChangeListener indexedProperty = (IndexedPropertyChangeListener) listener;
					if (indexedEvent.getIndex() == indexedProperty.getIndex()) {
						indexedProperty.propertyChange(indexedEvent);
					}
				}
			}
			update();
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChanges.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChanges.removePropertyChangeListener(listener);
	}

	/**
	 * Empty hooks for subclasses that receive adapter positions; the onItemLongClick result goes
	 * back to the grid as the consumed flag.
	 */
	protected void onItemClick(int where) {

	}

	protected boolean onItemLongClick(int where) {
		return false;
	}

	protected boolean onFinishedScroll() {
		return false;
	}

	/**
	 * Step added to the column count in calculateParameters: NONE keeps the count, UP adds one,
	 * DOWN removes one.
	 */
	enum WhichWayEnum {

		NONE(0),

		UP(1),

		DOWN(-1);

		private int whichWay;

		private WhichWayEnum(int _whichWay) {
			whichWay = _whichWay;
		}

		public int getValue() {
			return whichWay;
		}

	};

	public int getThreadPriority() {
		return threadPriority;
	}

    /**
     * Rebuilds only on a real change, because each rebuild creates a new loader and manager and
     * reattaches the adapter.
     */
    public void setThreadPriority(int threadPriority) {
        if (this.threadPriority != threadPriority) {
            this.threadPriority = threadPriority;
            InitNewConfigAsyncAdapter();
        }
    }

	public int getSizeLimitCache() {
		return sizeLimitCache;
	}

	/**
	 * ImageLoader-related setters re-run InitNewConfigForImageLoader, which destroys and
	 * re-initialises the shared singleton.
	 */
	public void setSizeLimitCache(int sizeLimitCache){
        if (this.sizeLimitCache!= sizeLimitCache) {
            this.sizeLimitCache = sizeLimitCache;
            InitNewConfigForImageLoader();
        }
	}

	public boolean isStopWorkWhenScrolling() {
		return stopWorkWhenScrolling;
	}

    public void setStopWorkWhenScrolling(boolean stopWorkWhenWcrolling) {
        if (stopWorkWhenScrolling != stopWorkWhenWcrolling) {
            stopWorkWhenScrolling = stopWorkWhenWcrolling;
            InitNewConfigAsyncAdapter();
        }
    }

    public int getThreadPriorityImage() {
        return threadPriorityImage;
    }

    public void setThreadPriorityImage(int threadPriorityImage) {
        if (this.threadPriorityImage != threadPriorityImage) {
            this.threadPriorityImage = threadPriorityImage;
            InitNewConfigForImageLoader();
        }
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        if (this.threadPoolSize != threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            InitNewConfigAsyncAdapter();
        }
    }

    public int getThreadPoolSizeImage() {
        return threadPoolSizeImage;
    }

    public void setThreadPoolSizeImage(int threadPoolSizeImage) {
        if (this.threadPoolSizeImage != threadPoolSizeImage) {
            this.threadPoolSizeImage = threadPoolSizeImage;
            InitNewConfigForImageLoader();
        }
    }
}
