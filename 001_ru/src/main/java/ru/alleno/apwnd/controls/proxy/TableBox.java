/*
 * A table control backed by a native data wrapper. The adapter proxy reads each row into one
 * shared RowDataDefinition cursor through native calls. Each column proxy turns a cell's value and
 * its layered appearance settings into a cached CellDrawingData while measuring, then paints
 * background, selection, checkmark, icon, photo and text from that cache. Rows can carry a comment
 * button that either grows the row to show comment text below the cells or opens a sliding panel.
 * Touches feed a pinch detector that rescales column heights, a tap detector for the whole control
 * and one for cells, all reporting through EventHelper with the wrapper pointer, and an adjustment
 * mode shows a wheel for resizing the selected column.
 */
package ru.alleno.apwnd.controls.proxy;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.Calendar;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.ViewMeasures;
import ru.alleno.apwnd.controls.WheelControl;
import ru.alleno.apwnd.data.IDataSource;
import ru.alleno.apwnd.data.widgets.WheelView;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;
import ru.alleno.apwnd.graphics.CombinedDrawable;
import ru.alleno.apwnd.graphics.ImageCache;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.graphics.RowScaleView;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.system.TapsDetector;
import ru.alleno.apwnd.tablebox.widget.ColumnBase;
import ru.alleno.apwnd.tablebox.widget.IRow;
import ru.alleno.apwnd.tablebox.widget.RowSpecificMetrics;
import ru.alleno.apwnd.tablebox.widget.SharedMetrics;
import ru.alleno.apwnd.utils.IDisposable;
import ru.alleno.apwnd.utils.PhotocatalogImageLoader;
import ru.alleno.apwnd.widget.SlidingDrawer;
import ru.alleno.apwnd.wrappers.CellDataWrapper;
import ru.alleno.apwnd.wrappers.L9Helper;

public class TableBox extends ru.alleno.apwnd.controls.TableBox implements IWrapped {

	/**
	 * Alignment keywords come in a _RUS and an _ENG spelling. parseGravity compares
	 * case-insensitively against both. The horizontal and vertical center keys share the English
	 * word, so the vertical flag passed to parseGravity decides which gravity a center value
	 * yields.
	 */
	public static final String ALIGN_LEFT_RUS = "\u0412\u043b\u0435\u0432\u043e";
	public static final String ALIGN_LEFT_ENG = "Left";
	public static final String ALIGN_RIGHT_RUS = "\u0412\u043f\u0440\u0430\u0432\u043e";
	public static final String ALIGN_RIGHT_ENG = "Right";
	public static final String ALIGN_CENTER_RUS = "\u041f\u043e\u0426\u0435\u043d\u0442\u0440\u0443";
	public static final String ALIGN_CENTER_ENG = "Center";
	public static final String ALIGN_TOP_RUS = "\u0412\u0435\u0440\u0445";
	public static final String ALIGN_TOP_ENG = "Top";
	public static final String ALIGN_BOTTOM_RUS = "\u041d\u0438\u0437";
	public static final String ALIGN_BOTTOM_ENG = "Bottom";
	public static final String ALIGN_CENTER_VERTICAL_RUS = "\u0426\u0435\u043d\u0442\u0440";
	public static final String ALIGN_CENTER_VERTICAL_ENG = "Center";

	/**
	 * Appearance member keys, each in two spellings. Every lookup in this class passes the English
	 * key first, so when an appearance holds both spellings the English one wins.
	 */
	public static final String APPEARANCE_SHOWCOMMENTBUTTON_RUS = "\u041e\u0442\u043e\u0431\u0440\u0430\u0436\u0430\u0442\u044c\u041a\u043d\u043e\u043f\u043a\u0443\u041a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u044f";
	public static final String APPEARANCE_SHOWCOMMENTBUTTON_ENG = "ShowCommentButton";
	public static final String APPEARANCE_COMMENTBUTTON_BACKGROUND_RUS = "\u0424\u043e\u043d\u041a\u043d\u043e\u043f\u043a\u0438\u041a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u044f";
	public static final String APPEARANCE_COMMENTBUTTON_BACKGROUND_ENG = "CommentButtonBackground";
	public static final String APPEARANCE_CELLS_RUS = "\u042f\u0447\u0435\u0439\u043a\u0438";
	public static final String APPEARANCE_CELLS_ENG = "Cells";
	public static final String APPEARANCE_ALIGN_RUS = "\u0412\u044b\u0440\u0430\u0432\u043d\u0438\u0432\u0430\u043d\u0438\u0435";
	public static final String APPEARANCE_ALIGN_ENG = "Align";
	public static final String APPEARANCE_ICON_LOCATION_RUS = "\u041f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0418\u043a\u043e\u043d\u043a\u0438";
	public static final String APPEARANCE_ICON_LOCATION_ENG = "IconLocation";
	public static final String APPEARANCE_CELL_BACKGROUND_RUS = "\u0424\u043e\u043d\u042f\u0447\u0435\u0439\u043a\u0438";
	public static final String APPEARANCE_CELL_BACKGROUND_ENG = "CellBackground";
	public static final String APPEARANCE_FONT_RUS = "\u0428\u0440\u0438\u0444\u0442";
	public static final String APPEARANCE_FONT_ENG = "Font";
	public static final String APPEARANCE_TEXTCOLOR_RUS = "\u0426\u0432\u0435\u0442\u0422\u0435\u043a\u0441\u0442\u0430";
	public static final String APPEARANCE_TEXTCOLOR_ENG = "TextColor";
	public static final String APPEARANCE_VERTICAL_ALIGN_RUS = "\u0412\u0435\u0440\u0442\u0438\u043a\u0430\u043b\u044c\u043d\u043e\u0435\u0412\u044b\u0440\u0430\u0432\u043d\u0438\u0432\u0430\u043d\u0438\u0435";
	public static final String APPEARANCE_VERTICAL_ALIGN_ENG = "VerticalAlign";
	public static final String APPEARANCE_CELL_TYPE_RUS = "\u0422\u0438\u043f\u042f\u0447\u0435\u0439\u043a\u0438";
	public static final String APPEARANCE_CELL_TYPE_ENG = "CellType";
	public static final String APPEARANCE_PICTURE_RUS = "\u041f\u0443\u0442\u044c\u041a\u0424\u043e\u0442\u043e";
	public static final String APPEARANCE_PICTURE_ENG = "PicturePath";
	public static final String APPEARANCE_ICON_RUS = "\u0418\u043a\u043e\u043d\u043a\u0430";
	public static final String APPEARANCE_ICON_ENG = "Icon";
	public static final String APPEARANCE_HTML_TEXT_RUS = "HTML\u0422\u0435\u043a\u0441\u0442";
	public static final String APPEARANCE_HTML_TEXT_ENG = "HTMLText";
	
	/**
	 * Cell type values that mark a photo cell. When the appearance names such a type but gives no
	 * picture path, the path becomes IMAGE_NOT_FOUND so the cell still goes through the
	 * picture-loading branch.
	 */
	public static final String CELL_TYPE_IMAGE_RUS = "\u042f\u0447\u0435\u0439\u043a\u0430\u0424\u043e\u0442\u043e";
	public static final String CELL_TYPE_IMAGE_ENG = "PhotoCell";
	public static final String CELL_TYPE_HTML_TEXT_RUS = "\u042f\u0447\u0435\u0439\u043a\u0430HTML\u0422\u0435\u043a\u0441\u0442\u0430";
	public static final String CELL_TYPE_HTML_TEXT_ENG = "HTMLTextCell";

	/**
	 * Picture path handed to the image loader when a picture is expected but no path was supplied,
	 * either by cell type or by a photo column type.
	 */
	public static final String IMAGE_NOT_FOUND = "agentp2_image_null";
	
	/**
	 * Column type names compared after lower-casing the column's type. A column whose type matches
	 * gets IMAGE_NOT_FOUND as its picture path when no path is given.
	 */
	private static final String PHOTOCATALOG_PHOTO_BOX_RUS = "\u0444\u043e\u0442\u043e\u0442\u043e\u0432\u0430\u0440\u0430";
	private static final String PHOTOCATALOG_PHOTO_BOX_ENG = "goodphoto";

	/**
	 * Data and header gridlines use the same value. The header paint copies the data paint and
	 * then sets its own color, so only the color differs between them.
	 */
	private static final int DATA_CELL_GRIDLINES_COLOR = -4276546;
	private static final int HEADER_CELL_GRIDLINES_COLOR = -4276546;

	/**
	 * RowExtension grows a row to show its comment under the cells; SlidingPanel reserves a left
	 * row padding for a drawer handle. The int accessors exchange the ordinal, so the order of
	 * these constants is part of that contract.
	 */
	public static enum CommentDisplayingMode { RowExtension, SlidingPanel }

	/**
	 * Exchanged with callers as 0 for Left and 1 for Right by the int getter and setter of the
	 * comment button alignment.
	 */
	public static enum HorizontalAlign { Left, Right }

	/**
	 * Optional callback for showing or hiding an add button. When none is set, setInAdjustmentMode
	 * sends a broadcast intent instead.
	 */
	public interface ITableBoxFABhider{
		/**
		 * @param show Скрыть или показать кнопку добавления
		 */
		void showFAB(boolean show);
	}
	
	/**
	 * Result type of the native getCommentInfo. Its appearance is read by
	 * CommentContentDescriptor, and its text becomes the comment's StaticLayout or sliding panel
	 * content.
	 */
	public class CommentInfo {

		public CharSequence commentText;
		public CellDataWrapper commentAppearance;

		public CommentInfo(String commentText, CellDataWrapper commentAppearance) {
			this.commentText = commentText;
			this.commentAppearance = commentAppearance;
		}

	}	
	
	/**
	 * Floor for a column height after pinch-scaling: a height of 40 scaled by 0.3 gives 12, which
	 * is raised to 15.
	 */
	private static final int SCALE_MIN_CELLHEIGHT = 15;
	private static final int[] SHOWGRIDLINES_STATE_SET = { R.attr.state_gridlines };
	private static final int[] SHOWCELLSELECTION_STATE_SET = { android.R.attr.state_checkable };
	private static final int[] SHOWGRIDLINES_SHOWCELLSELECTION_STATE_SET = { R.attr.state_gridlines, android.R.attr.state_checkable };
	/**
	 * Drawable state for an expanded comment. Under it the comment mask switches to the upward
	 * triangle.
	 */
	private static final int[] COMMENTBUTTON_EXPANDED_STATE_SET = { android.R.attr.state_checked };

	/**
	 ** Data
	 */
	private long _wrapperPtr = 0;
	/**
	 * Supplies the adapter's row count, items and ids. While it is null the table reports zero
	 * rows.
	 */
	private IDataSource _dataSource = null;
	private boolean _showGridLines = true;
	private boolean _showCellSelection = true;
	/**
	 * While true, both tap detectors' onDown return false, the wheel control is shown, and header
	 * taps move the selection to the tapped column.
	 */
	private boolean _inAdjustmentMode = false;
	private boolean _allowChangeRowHeight = true;
	private ru.alleno.apwnd.controls.graphics.Font _font = null;
	private int _textColor = Color.BLACK;
	private ru.alleno.apwnd.controls.graphics.Font _headerFont = null;
	private int _headerTextColor = Color.BLACK;
	private HorizontalAlign _commentButtonHorizontalAlign = HorizontalAlign.Right;
	private CommentDisplayingMode _commentDisplayingMode = CommentDisplayingMode.RowExtension;
	/**
	 * Registered on the adapter at the end of the constructor and unregistered in finalize. Every
	 * data-set change requests layout and redraw of this view.
	 */
	private TableBoxObserver observer = new TableBoxObserver(); 
	private TableBox _this = this;
	/**
	 * Package-visible hook; setInAdjustmentMode checks it on every mode change.
	 */
	ITableBoxFABhider _iTableBoxFABhider = null;

	/**
	 ** Controls
	 */
	private ViewMeasures _measures = new ViewMeasures(_this);

	/**
	 * Pinch gesture that resizes all rows. It is only started when row height changes are allowed,
	 * and a RowScaleView overlay previews the scale until the gesture ends.
	 */
	private ScaleGestureDetector.SimpleOnScaleGestureListener _scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
		
			boolean result = false;
			if (getAbilityToChangeRowHeight()) {
				
				// The preview band is centred on the pinch focus and spans the finger distance, in
				// list coordinates. With focus at 500, span 200 and list top 100, the band runs
				// from 300 to 500.
				float halfDiastance = 0.5f * detector.getCurrentSpan();
				float deltaY = getListHolder().getTop();
				_rowScaleView.initialize(
							detector.getFocusY() - deltaY - halfDiastance, 
							detector.getFocusY() - deltaY + halfDiastance,
							detector.getScaleFactor());
				getListHolder().addView(_rowScaleView);
				result = true;
			}
			return result;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
		
			_rowScaleView.setScale(detector.getScaleFactor());
			// Returning false keeps the detector accumulating movement from the gesture start, so
			// getScaleFactor stays relative to the start rather than to the previous event.
			return false;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		
			// Applies the final preview scale to every column height with the minimum floor. The
			// overlay is removed in every case, and the event fires only when the adapter reports
			// a change.
			boolean changed = getAdapter().applyCellsHeightScale(_rowScaleView.getScale(), SCALE_MIN_CELLHEIGHT);
			getListHolder().removeView(_rowScaleView);
			if (changed) {
				EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnCellsHeightChanged);
			}
		}
	};
	/**
	 * Taps on the control as a whole, fed after normal dispatch in dispatchTouchEvent. In
	 * adjustment mode onDown declines the gesture, so no click or long-click events are reported
	 * then.
	 */
	private TapsDetector.SimpleTapsDetectorListener _generalTapsDetectorListener = new TapsDetector.SimpleTapsDetectorListener() {
		
		@Override
		public boolean onDown(MotionEvent e) {
			return !_inAdjustmentMode;
		}

		@Override
		public void onLongClick() {

            EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnLongClick);
		}

		@Override
		public void onClickConfirmed() {
		
			EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnClick);
		}
		
	};

	/**
	 * One cursor shared by every row read. getItem reloads it in place, so a returned
	 * RowDataDefinition is valid only until the next getItem for another row or until it is marked
	 * dirty.
	 */
	private RowDataDefinition _rowDefinition = new RowDataDefinition();
				
	private TapsDetector _generalTapsDetector;
	private WheelControl _wheelControl;
	private ScaleGestureDetector _scaleGestureDetector;
	private RowScaleView _rowScaleView;
	private ImageCache _imageCache;
	private PhotocatalogImageLoader _imageLoader;

	/**
	 * Metric constants fixed in the constructor from the display metrics. Cell padding and element
	 * margins are physical millimetres; comment button sizes and margins are dip.
	 */
	private final int CELL_PADDING;
	private final int CELLELEMENT_MARGIN_HORIZONTAL;
	private final float GRIDLINE_WIDTH;
	private final float GRIDLINE_START_OFFSET;
	private final float GRIDLINE_END_OFFSET;
	private final int COMMENTBUTTON_WIDTH;
	private final int COMMENTBUTTON_HEIGHT;
	private final int COMMENTBUTTON_MARGIN_HORIZONTAL;
	private final int COMMENTBUTTON_MARGIN_VERTICAL;
	/**
	 * Decoded once. Its width plus a margin is taken from the text width of checkable cells, and
	 * its height is a floor for their cell height.
	 */
	private final Bitmap _checkMarkIcon;
	
	/**
	 * Resource defaults. The matching setters can swap in other drawables; any new instance
	 * triggers a re-measure or a header refresh.
	 */
	private final Drawable ROWSELECTIONDRAWABLE_DEFAULT;
	private final Drawable CELLSELECTIONDRAWABLE_DEFAULT;
	private final Drawable HEADERROWDRAWABLE_DEFAULT;
	private final Drawable HEADERCELLDRAWABLE_DEFAULT;
	private final Drawable HEADERCELLSELECTIONDRAWABLE_DEFAULT;
	
	private Drawable _rowSelectionDrawable;
	private Drawable _cellSelectionDrawable;
	private Drawable _headerRowDrawable;
	private Drawable _headerCellDrawable;
	private Drawable _headerCellSelectionDrawable;
	
	/*
	 *	Смена иконок
	 */
	private int[] _valid_icon_sizes = new int[] { 16, 32, 48, 72, 96, 144 };
	/**
	 * Starts from L9Helper's active size. setIconSize only accepts values found in
	 * _valid_icon_sizes.
	 */
	private int _iconSize = L9Helper.getActiveIconSize();
	
	/**
	 * The order matters here: the wheel is added and hidden before the adapter exists, and
	 * adjustRowPadding and the observer registration need the adapter, so they come after
	 * setAdapter.
	 */
	public TableBox(Context context, int x, int y, int width, int height) {
	
		super(context);

		DisplayMetrics displayMetrics = SystemInfo.getDisplayMetrics(context);
		
		// Cell padding of 0.6 mm and element margin of 0.4 mm, converted to pixels for the current
		// display density.
		CELL_PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.6f, displayMetrics);
		CELLELEMENT_MARGIN_HORIZONTAL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.4f, displayMetrics);
		GRIDLINE_WIDTH = (float) 1;
		// With a 1 px gridline the start offset is round(1.0) - 1 = 0 and the end offset is
		// round(0.5) = 1, so the grid rectangle runs from 0 to measuredWidth - 1.
		GRIDLINE_START_OFFSET = (float) Math.round((GRIDLINE_WIDTH + 1.0f) / 2.0f) - 1;
		GRIDLINE_END_OFFSET = (float) Math.round(GRIDLINE_WIDTH / 2.0f);
		COMMENTBUTTON_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
		COMMENTBUTTON_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
		COMMENTBUTTON_MARGIN_HORIZONTAL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics());
		COMMENTBUTTON_MARGIN_VERTICAL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics());
		_checkMarkIcon = ManagedBitmaps.decodeResource(getResources(), R.drawable.tablebox_cell_checkmark);

		ROWSELECTIONDRAWABLE_DEFAULT = context.getResources().getDrawable(R.drawable.tablebox_row_checked);
		CELLSELECTIONDRAWABLE_DEFAULT = context.getResources().getDrawable(R.drawable.tablebox_cell_checked);
		HEADERROWDRAWABLE_DEFAULT = context.getResources().getDrawable(R.drawable.tablebox_header_row_background);
		HEADERCELLDRAWABLE_DEFAULT = context.getResources().getDrawable(R.drawable.tablebox_header_default);
		HEADERCELLSELECTIONDRAWABLE_DEFAULT = context.getResources().getDrawable(R.drawable.tablebox_header_checked);
		
		_rowSelectionDrawable = ROWSELECTIONDRAWABLE_DEFAULT;
		_cellSelectionDrawable = CELLSELECTIONDRAWABLE_DEFAULT;
		_headerRowDrawable = HEADERROWDRAWABLE_DEFAULT;
		_headerCellDrawable = HEADERCELLDRAWABLE_DEFAULT;
		_headerCellSelectionDrawable = HEADERCELLSELECTIONDRAWABLE_DEFAULT;
		
		_wheelControl = new WheelControl(getContext());
		_wheelControl.setVisibility(View.GONE);
		// Runs the exit path of adjustment mode. On newer API levels this also notifies the
		// add-button hider or broadcast, and it reports OnAdjustTableBox with a false flag.
		setInAdjustmentMode(false);
		_wheelControl.decreaseWidth(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Narrows the selected column by one unit and moves the wheel to the new width, so
				// the wheel and the column stay in step.
				TableBoxColumn column = getAdapter().getSelectedColumn(); 
				if (column != null) {
					column.setWidth(column.getWidth() - 1);
					_wheelControl.getWheel().setValue(column.getWidth());
				}
			}
		});
		_wheelControl.increaseWidth(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				TableBoxColumn column = getAdapter().getSelectedColumn(); 
				if (column != null) {
					column.setWidth(column.getWidth() + 1);
					_wheelControl.getWheel().setValue(column.getWidth());
				}
			}
		});
		_wheelControl.moveWheel(new WheelView.IValueConfirmListener() {
			
			@Override
			public void onValueConfirmed(WheelView sender) {

				TableBoxColumn column = getAdapter().getSelectedColumn();
				if (column != null) {
					// The wheel reports fractional values. The width only changes when the
					// difference reaches a whole unit, so a confirm at the same width does not
					// re-layout.
					if (Math.abs(column.getWidth() - sender.getValue()) >= 1.0f) {
						column.setWidth((int) sender.getValue());
					}
				}
			}
		});
		_wheelControl.exitAdjustmentMode(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setInAdjustmentMode(false);
			}
		});
		_wheelControl.setPrevColumn(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps the selection to the previous visible column; see nextColumn for the
				// wrap-around and the row reset.
				getAdapter().nextColumn(false);
			}
		});

		_wheelControl.setNextColumn(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAdapter().nextColumn(true);
			}
		});

		// The wheel overlays the bottom of the table holder at full width.
		getTableHolder().addView(_wheelControl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		_generalTapsDetector = new TapsDetector(context, _generalTapsDetectorListener);
		_scaleGestureDetector = new ScaleGestureDetector(getContext(), _scaleGestureListener);
		_rowScaleView = new RowScaleView(getContext());
		_measures.setMeasures(x, y, width, height);
		TableBoxAdapterProxy adapter = new TableBoxAdapterProxy();
		setAdapter(adapter);
		// Needs the adapter set just above, because it writes the adapter's row padding for the
		// current comment mode.
		adjustRowPadding();
		getAdapter().registerDataSetObserver(observer);
		_imageCache = new ImageCache(context, "PhotocatalogImageCache");
		_imageLoader = new PhotocatalogImageLoader(context);
	}
	
	public TableBox(Context context) {

		this(context, 0, 0, 0, 0);
	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}

	public void setITableBoxFABhider(ITableBoxFABhider iTableBoxFABhider){

		_iTableBoxFABhider = iTableBoxFABhider;

	}

	/**
	 * Balances the observer registration from the constructor.
	 */
	@Override
	protected void finalize() throws Throwable {
		getAdapter().unregisterDataSetObserver(observer);
		super.finalize();
	}

	public Drawable getRowSelectionDrawabe() {

		return _rowSelectionDrawable;
	}

	/**
	 * Only a different drawable instance triggers work. Row drawables re-measure heights, and the
	 * header drawables below refresh only the header.
	 */
	public void setRowSelectionDrawable(Drawable d) {

		if (_rowSelectionDrawable != d) {
			_rowSelectionDrawable = d;
			getAdapter().notifyHeightsChanged();
		}
	}

	public Drawable getCellSelectionDrawabe() {

		return _cellSelectionDrawable;
	}

	public void setCellSelectionDrawable(Drawable d) {

		if (_cellSelectionDrawable != d) {
			_cellSelectionDrawable = d;
			getAdapter().notifyHeightsChanged();
		}
	}

	public Drawable getHeaderRowDrawabe() {

		return _headerRowDrawable;
	}

	public void setHeaderRowDrawable(Drawable d) {

		if (_headerRowDrawable != d) {
			_headerRowDrawable = d;
			getAdapter().refreshHeader();
		}
	}

	public Drawable getHeaderCellDrawabe() {

		return _headerCellDrawable;
	}

	public void setHeaderCellDrawable(Drawable d) {

		if (_headerCellDrawable != d) {
			_headerCellDrawable = d;
			getAdapter().refreshHeader();
		}
	}

	public Drawable getHeaderCellSelectionDrawabe() {

		return _headerCellSelectionDrawable;
	}

	public void setHeaderCellSelectionDrawable(Drawable d) {

		if (_headerCellSelectionDrawable != d) {
			_headerCellSelectionDrawable = d;
			getAdapter().refreshHeader();
		}
	}

	public ViewMeasures getMeasures() {

		return _measures;
	}

	public void show(boolean show) {

		setVisibility((show) ? VISIBLE : GONE);
	}

	public boolean isVisible() {

		return (getVisibility() == VISIBLE);
	}

	public boolean getDisabled() {

		return !isEnabled();
	}

	public void setDisabled(boolean disabled) {

		setEnabled(!disabled);
	}
	
	public boolean isHeaderVisible() {

		return getHeaderVisibility() == VISIBLE;
	}
	
	public void setHeaderVisible(boolean headerVisible) {
	
		setHeaderVisibility((headerVisible) ? View.VISIBLE : View.GONE);	
	}
	
	public boolean isShowGridLines() {
		
		return _showGridLines;
	}
	
	/**
	 * Gridline and cell-selection flags are read at draw time; notifying a width change makes the
	 * adapter lay out and redraw the rows.
	 */
	public void setShowGridLines(boolean showGridLines) {
		
		_showGridLines = showGridLines;
		getAdapter().notifyWidthsChanged();
	}
	
	public boolean isShowCellSelection() {
		
		return _showCellSelection;
	}
	
	public void setShowCellSelection(boolean showCellSelection) {
		
		_showCellSelection = showCellSelection;
		getAdapter().notifyWidthsChanged();
	}
	
	public ru.alleno.apwnd.controls.graphics.Font getFont() {
		
		return _font;
	}
	
	public void setFont(ru.alleno.apwnd.controls.graphics.Font font) {
		
		if (_font != font) {
			_font = font;
			getAdapter().notifyHeightsChanged();
		}
	}

	public int getTextColor() {
		
		return _textColor;
	}
	
	/**
	 * Text color is read when cell drawing data is rebuilt, so a data-set change is sent to
	 * rebuild it.
	 */
	public void setTextColor(int textColor) {
		
		if (_textColor != textColor) {
			_textColor = textColor;
			getAdapter().notifyDataSetChanged();
		}
	}
	
	public ru.alleno.apwnd.controls.graphics.Font getHeaderFont() {
		
		return _headerFont;
	}
	
	/**
	 * Unlike setFont, this refreshes the header even when the same font is passed again.
	 */
	public void setHeaderFont(ru.alleno.apwnd.controls.graphics.Font font) {
		
		_headerFont = font;
		getAdapter().refreshHeader();
	}

	public int getHeaderTextColor() {
		
		return _headerTextColor;
	}
	
	/**
	 * Only redraws the header view; nothing is re-measured, so a color change cannot alter the
	 * header's size.
	 */
	public void setHeaderTextColor(int textColor) {
		
		_headerTextColor = textColor;

		View header = getHeaderView();
		if (header != null) {
			header.invalidate();
		}
	}

	public void setAbilityToChangeRowHeight(boolean value){
		_allowChangeRowHeight = value;
	}

	public boolean getAbilityToChangeRowHeight(){
		return _allowChangeRowHeight;
	}	
	
    /**
     * Applies layout attributes through the public setters, so each step sends its own adapter
     * notification; the alignment int follows setCommentButtonHorizontalAlign's 0/1 rule.
     */
    public void XmlInitialize(boolean enabled, boolean headerVisible, boolean showGridLines, boolean activeScrollBox, boolean showCellSelection, int commentButtonHorizontalAlign) {
		
    	setEnabled(enabled);
    	setHeaderVisible(headerVisible);
    	setShowGridLines(showGridLines);
    	setFastScrollEnabled(activeScrollBox);
    	setShowCellSelection(showCellSelection);
    	setCommentButtonHorizontalAlign(commentButtonHorizontalAlign);
	}
	

	public void XmlInitializeSize(int left, int top, int width, int height){
		getMeasures().setMeasures(left, top, width, height);
	}
	
	@Override
	public long getWrapperPtr() {

		return _wrapperPtr;
	}

	/**
	 * Marks the row cursor dirty so the next read goes back to the native side, even for the same
	 * row position.
	 */
	public void setDataSource(IDataSource dataSource) {

		if (_dataSource != dataSource) {
			_dataSource = dataSource;
			_rowDefinition.markAsDirty();
			getAdapter().notifyHeightsChanged();
		}
	}
	
	/**
	 * Sums the heights of the first lines rows, building a fresh view for each and measuring it
	 * with unspecified height. lines must not exceed the adapter's row count.
	 */
	public int getRowsHeight(int lines){
		int res = 0;
		for(int i = 0; i < lines; i++){
			View v = _list.getAdapter().getView(i, null, _list);
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			v.measure(widthMeasureSpec, heightMeasureSpec);
			
			res+=v.getMeasuredHeight();
		}
		return res;
	}
			
	public TableBoxColumnsProxy getColumns(){
		return getAdapter().getColumns();
	}
	
	public int getCurrentRow(){
		return getAdapter().getSelectedRow();
	}
	
	/**
	 * A negative row clears the column selection too; a row of 0 or more keeps the currently
	 * selected column.
	 */
	public void setCurrentRow(int value){
		getAdapter().setSelectedCell(
				value, 
				value >= 0 ? getAdapter().getSelectedColumn() : null
		);
	}

	/**
	 * @return возвращает ptr на активную колонку
	 */
	public long getCurrentColumn(){
		// Returns the selected column's native pointer, or 0 when no column is selected.
		TableBoxColumn column = getAdapter().getSelectedColumn();
		return column != null ? column.getWrapperPtr() : 0;
	}
	
	public void	setCurrentColumn(TableBoxColumn value){
		getAdapter().setSelectedCell(
				getCurrentRow(), 
				value
		);
	}
	
	/**
	 * Native bridges keyed by the wrapper pointer. getItemPtr fills the passed RowDataDefinition
	 * by calling its set method.
	 */
	public native static int getItemsCount(long ptr);
	
	public void invalidateLayout(){
		getAdapter().invalidateLayout();
	}

	public native static CommentInfo getCommentInfo(long wrapperPtr, int rowPosition);

	public native static void getItemPtr(long wrapperPtr, int rowPosition, RowDataDefinition rowDefinition);

	public native static Object getCellValue(long wrapperPtr, long rowDataPtr, long columnPtr);

	@Override
	public TableBoxAdapterProxy getAdapter() {

		return (TableBoxAdapterProxy) super.getAdapter();
	}
	
	/**
	 * Lets the pinch detector see every event; once a pinch is in progress the events are taken
	 * from the child rows.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		_scaleGestureDetector.onTouchEvent(ev);
		return _scaleGestureDetector.isInProgress();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		return _scaleGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * While layout is suspended every event is consumed without being passed on. A disabled
	 * control reports nothing. Otherwise normal dispatch runs and then the general tap detector,
	 * and either one can claim the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!getAdapter().isLayoutSuspended()) {
			if (isEnabled()) {
				result = super.dispatchTouchEvent(ev);
				result = _generalTapsDetector.onTouchEvent(ev) || result;
			}
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * The cursor is marked dirty before the adapter refreshes, so rows redrawn for these indexes
	 * read fresh native data.
	 */
	public void invalidateData(int[] rowIndexes){
	
		_rowDefinition.markAsDirty();
		getAdapter().invalidateData(rowIndexes);
	}
	
	public void setSelectedHeaderCellDrawable(Drawable d){
	
		setHeaderCellSelectionDrawable(d);
	}
	
	public boolean isInAdjustmentMode() {
		
		return _inAdjustmentMode;
	}
	
	/**
	 * Entering the mode makes sure a cell is selected (row 0 and the first visible column when
	 * nothing is selected and rows exist), closes any expanded comment and loads the wheel from
	 * the selected column.
	 */
	public void setInAdjustmentMode(boolean inAdjustmentMode) {

		_inAdjustmentMode = inAdjustmentMode;
		if (_inAdjustmentMode) {
			TableBoxAdapterProxy adapter = getAdapter();
			int row = adapter.getSelectedRow();
			if (row < 0 && adapter.getCount() > 0) {
				row = 0;
			}
			TableBoxColumn column = adapter.getSelectedColumn();
			if (column == null) {
				column = adapter.getColumns().getFirstVisibleColumn();
			}
			adapter.setSelectedCell(row, column);
			adapter.collapseAllComments();

			initWheelState();
		}

		int visibility = _inAdjustmentMode ? View.VISIBLE : View.GONE;
		// Visibility changes and animation only run on Honeycomb and later. The add-button hider
		// is asked first, and when none is set an intent is broadcast.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			if (_inAdjustmentMode) {

				if (_iTableBoxFABhider == null) {
					Intent intent = new Intent();
					intent.setAction("MT_HIDE_FAB");
					_context.sendBroadcast(intent);
				} else {
					_iTableBoxFABhider.showFAB(false);
				}

				_wheelControl.setVisibility(visibility);
				// The wheel slides in from x = -1000 to 0 over 150 ms after being made visible.
				ObjectAnimator o1 = ObjectAnimator.ofFloat(_wheelControl, "x", -1000.f, 0.f);
				o1.setDuration(150);
				o1.start();
			} else {

				if (_iTableBoxFABhider == null) {
					Intent intent = new Intent();
					intent.setAction("MT_SHOW_FAB");
					_context.sendBroadcast(intent);
				} else {
					_iTableBoxFABhider.showFAB(true);
				}

				ObjectAnimator o2 = ObjectAnimator.ofFloat(_wheelControl, "x", 0.f, -1000.f);
				o2.setDuration(150);
				o2.start();

				// On exit the wheel slides out over 150 ms and is hidden by a post timed to the
				// same 150 ms, so it stays visible while it moves.
				Handler afterAnimation = new Handler();
				final int visibilityAfterAnimation = visibility;
				afterAnimation.postDelayed(
						new Runnable() {
							@Override
						public void run() {

								_wheelControl.setVisibility(visibilityAfterAnimation);
							}
						},
						150
				);
			}
		}
		// Fired on every call, including the exit call made from the constructor.
		EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnAdjustTableBox, _inAdjustmentMode);
	}
	
	/**
	 * Loads the wheel's range, value and title from the selected column. With no selected column
	 * the range is cleared and the mode is left, which calls back into setInAdjustmentMode with
	 * false, so no loop can occur.
	 */
	private void initWheelState() {
		
		if (_inAdjustmentMode) {
			TableBoxColumn column = getAdapter().getSelectedColumn();
			if (column != null) {
				_wheelControl.getWheel().setValueRange(column.getMaximumWidth(), column.getMinimumWidth());
				_wheelControl.getWheel().setValue(column.getWidth());
				_wheelControl.setText(column.getTitle());
			}
			else {
				_wheelControl.getWheel().setValueRange(0, 0);
				setInAdjustmentMode(false);
			}
		}
	}
	
	public void adjustTableBox() {
		
		setInAdjustmentMode(true);
	}
	
	/**
	 * Maps the enum back to the 0/1 form used by the setter and XmlInitialize.
	 */
	public int getCommentButtonHorizontalAlign() {
		
		return _commentButtonHorizontalAlign == HorizontalAlign.Left ? 0 : 1;
	}

	public void setCommentButtonHorizontalAlign(int commentButtonHorizontalAlign) {
		
		HorizontalAlign value = null;
		// Only 0 and 1 are accepted; any other value leaves the alignment unchanged and sends no
		// notification.
		switch (commentButtonHorizontalAlign) {
		case 0:
			value = HorizontalAlign.Left;
			break;
		case 1:
			value = HorizontalAlign.Right;
			break;
		}
		if (value != null) {
			_commentButtonHorizontalAlign = value;
			getAdapter().applyCommentButtonGravity();
			getAdapter().notifyHeightsChanged();
		}
	}
	
	public CommentDisplayingMode getCommentDisplayingMode() {

		return _commentDisplayingMode;
	}
	
	public int getCommentDisplayingModeInt() {

		return getCommentDisplayingMode().ordinal();
	}

	public void setCommentDisplayingMode(CommentDisplayingMode value) {

		if (_commentDisplayingMode != value) {
			_commentDisplayingMode = value;
			adjustRowPadding();
			getAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * value must be a CommentDisplayingMode ordinal, 0 or 1; any other index throws
	 * ArrayIndexOutOfBoundsException from the values array.
	 */
	public void setCommentDisplayingModeInt(int value) {
		setCommentDisplayingMode(CommentDisplayingMode.values()[value]);
	}
	
	private void adjustRowPadding() {
		
		// In SlidingPanel mode every row is padded on the left by the drawer handle width;
		// RowExtension uses no padding.
		getAdapter().setRowPadding(_commentDisplayingMode == CommentDisplayingMode.RowExtension ? 0 : Math.round(getContext().getResources().getDimension(R.dimen.tablebox_comment_handle_width)), 0, 0, 0);
	}
	
	/**
	 * Turns one keyword into one gravity flag. null and unrecognised values give 0, which callers'
	 * alignment switches treat as left or top.
	 */
	private int parseGravity(String alignValue, boolean vertical) {
		
		int gravity = 0;
		if ((alignValue != null) && (alignValue != "")) {
			if (alignValue.equalsIgnoreCase(ALIGN_LEFT_ENG) || alignValue.equalsIgnoreCase(ALIGN_LEFT_RUS)) {
				gravity = gravity | Gravity.LEFT;
			}
			else if (alignValue.equalsIgnoreCase(ALIGN_RIGHT_ENG) || alignValue.equalsIgnoreCase(ALIGN_RIGHT_RUS)) {
				gravity = gravity | Gravity.RIGHT;
			}
			else if (alignValue.equalsIgnoreCase(ALIGN_CENTER_ENG) || alignValue.equalsIgnoreCase(ALIGN_CENTER_RUS) ||
					alignValue.equalsIgnoreCase(ALIGN_CENTER_VERTICAL_ENG) || alignValue.equalsIgnoreCase(ALIGN_CENTER_VERTICAL_RUS)) {
				gravity = gravity | (vertical ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
			}
			else if (alignValue.equalsIgnoreCase(ALIGN_TOP_ENG) || alignValue.equalsIgnoreCase(ALIGN_TOP_RUS)) {
				gravity = gravity | Gravity.TOP;
			}
			else if (alignValue.equalsIgnoreCase(ALIGN_BOTTOM_ENG) || alignValue.equalsIgnoreCase(ALIGN_BOTTOM_RUS)) {
				gravity = gravity | Gravity.BOTTOM;
			}
		}
		return gravity;
	}

	public void suspendLayout() {

		getAdapter().suspendLayout();
	}

	public void resumeLayout() {

		getAdapter().resumeLayout();
	}

	/**
	 * Loads the row into the shared cursor only when it is dirty or at another position; negative
	 * positions leave the cursor as it was.
	 */
	private RowDataDefinition getItem(int position) {

		_rowDefinition.loadData(position);
		return _rowDefinition;
	}

	private Object getCellData(int rowPosition, TableBoxColumnProxy column) {

		return getItem(rowPosition).getCellData(column);
	}

	/**
	 * Ignores sizes outside _valid_icon_sizes and repeats of the current size. An accepted size
	 * redraws the control, and icons are rescaled when cell data is next rebuilt.
	 */
	public void setIconSize(int size) {

		if (size != _iconSize) {
			for (int validSize : _valid_icon_sizes) {
				if (validSize == size) {
					_iconSize = size;
					invalidate();
					return;
				}
			}
		}
	}

	public int getIconSize() {

		return _iconSize;
	}

	/**
	 * Tries the keys in order and returns the first member value whose class is assignable to
	 * valueClass, so a value of the wrong type under the first key falls through to the next key.
	 * appearance must not be null.
	 */
	public static Object getApperanceMemberValue(CellDataWrapper appearance, Class<?> valueClass, String... keys) {

		for (String key : keys) {
			Object memberValue = appearance.getMemberValue(key);
			if (memberValue != null && valueClass.isAssignableFrom(memberValue.getClass())) {
				return memberValue;
			}
		}
		return null;
	}

	/**
	 * Same key order as above, but returns the nested wrapper itself; no type check is made.
	 */
	public static CellDataWrapper getApperanceMember(CellDataWrapper appearance, String... keys) {

		for (String key : keys) {
			CellDataWrapper member = appearance.getMember(key);
			if (member != null) {
				return member;
			}
		}
		return null;
	}

    public class TableBoxColumnsProxy extends TableBoxColumns<TableBoxColumnProxy> {

        /**
         * Creates the column, names and types it, and inserts it at index before returning it for
         * further setup.
         */
        public TableBoxColumnProxy addColumn(String name, String title, String type, int index) {

            TableBoxColumnProxy column = new TableBoxColumnProxy();
            column.setName(name);
            column.setTitle(title);
            column.setType(type);
            add(column, index);
            return column;
        }
    }

	/**
	 * Per-row state stored on the IRow. It is reset on every minimum-height measure and then
	 * refilled by measureRowHeight, and onDrawRow reads the comment layout and gravity from it.
	 */
	private class RowDrawingInfo implements IDisposable {

		public boolean commentButtonVisible = false;
		public Rect commentButtonRect = new Rect();
		public Layout commentTextLayout = null;
		public Drawable commentButtonDrawable = null;
		public int commentTextVerticalGravity = 0;

		public void reset() {
			commentButtonVisible = false;
			commentButtonRect.setEmpty();
			commentButtonDrawable = null;
			commentTextLayout = null;
			commentTextVerticalGravity = 0;
		}

		@Override
		public void Dispose() {
		}
	}

	/**
	 * Remembers which row and column an event came from. onRowTouchEvent sets both fields before
	 * feeding the detector, so the callbacks always see the current target.
	 */
	private static class CellsTapsDetectorListener extends TapsDetector.SimpleTapsDetectorListener {

		public IRow touchedRow = null;
		public TableBoxColumnProxy touchedColumn = null;
	}

	/**
	 * Column that measures and draws its own cells. Measuring fills a CellDrawingData per row, and
	 * drawing uses only that data plus the table's selection state.
	 */
	public class TableBoxColumnProxy extends TableBoxColumn {

		/**
		 * Drawing cache for one cell in one row, stored in rowSpecificMetrics.data. It keeps the
		 * text layout, gravity, icon, picture request and check state.
		 */
		public class CellDrawingData implements IDisposable {
			
			public Layout textLayout = null;
			public int verticalGravity = Gravity.TOP;
			public Bitmap icon = null;
			public String picturePath = null;
			public PhotocatalogImageLoader.Size pictureSize = null;
			public String htmlFormattedString = null;
			public int iconLocation = ICON_LOCATION_LEFT;
			public boolean checkable = false;
			public boolean checked = false;
			public Drawable cellBackground = null;
			/**
			 * Each cache owns its own loader task, created with the shared image cache and loader.
			 */
			public PhotocatalogImageLoader.LoadBitmapTask loadBitmapTask = new PhotocatalogImageLoader.LoadBitmapTask(this, _imageCache, _imageLoader);
			
			/**
			 * Called when a data cell has no CellDataDefinition. It clears the drawing fields and
			 * cancels any picture load in progress.
			 */
			public void reset() {
				textLayout = null;
				verticalGravity = Gravity.TOP;
				icon = null;
				picturePath = null;
				htmlFormattedString = null;
				checkable = false;
				checked = false;
				cellBackground = null;
	
				if(!loadBitmapTask.isCancelled())
					loadBitmapTask.cancel(true);
	
				pictureSize = null;
				_imageCache.removeFromCache(picturePath);
			}
	
			@Override
			public void Dispose() {
			
			}
			
			/**
			 * Lets the image loader ask the whole table to lay out again when a picture arrives.
			 */
			public void invalidate() {
				
				TableBox.this.invalidateLayout();
			}
			
		};
		
		/**
		 * Stroke paints for the cell border. The header paint is built from the data paint, so
		 * stroke style and width stay identical.
		 */
		private final Paint _gridLinesPaint = new Paint() {
			{
				setStyle(Paint.Style.STROKE);
				setStrokeWidth(GRIDLINE_WIDTH);
				setColor(DATA_CELL_GRIDLINES_COLOR);
			}
		};
		private final Paint _headerGridLinesPaint = new Paint(_gridLinesPaint) {
			{
				setColor(HEADER_CELL_GRIDLINES_COLOR);
			}
		};
		
		/**
		 * Adds one gridline width on each side: a column width of 100 measures as 102. Columns
		 * with changeable width get a stretch weight equal to that width, and the others get none.
		 */
		@Override
		protected void onMeasureCellWidth(IRow row, SharedMetrics sharedMetrics, RowSpecificMetrics rowSpecificMetrics) {
			
			sharedMetrics.width = getWidth() + (int) (2.0f * GRIDLINE_WIDTH);
			sharedMetrics.horizontalWeight = isWidthChangeable() ? sharedMetrics.width : 0.0f;
			sharedMetrics.fixedWidth = getFixedWidth();
		}

		/**
		 * Rebuilds the cell's drawing data on each measure, then derives the row-specific height
		 * from the text, icon and checkmark.
		 */
		@Override
		protected void onMeasureCellHeight(IRow row, SharedMetrics sharedMetrics, RowSpecificMetrics rowSpecificMetrics) {
			
			if (rowSpecificMetrics.data == null) {
				rowSpecificMetrics.data = new CellDrawingData();
			}
			CellDrawingData drawingData = (CellDrawingData) rowSpecificMetrics.data;
				
			// The header row has a negative position; its text, font and color come from the
			// column title and the table's header settings.
			boolean isHeader = (row.getPosition() < 0);
			if (isHeader) {
				// With an empty title the header icon is centred instead of placed to the left of
				// the text.
				if (getTitle().equals("")) {
					fillCellDrawingData(
									drawingData,
									false, 
									false, 
									sharedMetrics.measuredWidth - (int) (2.0f * GRIDLINE_WIDTH), 
									getTitle(), 
									TableBox.this.getHeaderFont(), 
									Integer.valueOf(TableBox.this.getHeaderTextColor()),
									Gravity.CENTER_VERTICAL,
									Gravity.LEFT,
									getHeaderIcon(), 
									ICON_LOCATION_CENTER, 
									null, 
									null);
				}
				else
				{
					fillCellDrawingData(
									drawingData,
									false, 
									false, 
									sharedMetrics.measuredWidth - (int) (2.0f * GRIDLINE_WIDTH), 
									getTitle(), 
									TableBox.this.getHeaderFont(), 
									Integer.valueOf(TableBox.this.getHeaderTextColor()),
									Gravity.CENTER_VERTICAL,
									Gravity.LEFT,
									getHeaderIcon(), 
									ICON_LOCATION_LEFT, 
									null, 
									null);
				}
			}
			else {
				// Data cells read through the shared row cursor. Anything other than a
				// CellDataDefinition clears the cache.
				Object data = TableBox.this.getCellData(row.getPosition(), this);
				if (data != null && data instanceof CellDataDefinition) {
					fillCellDrawingData(
									drawingData, 
									(CellDataDefinition) data, 
									sharedMetrics.measuredWidth - (int) (2.0f * GRIDLINE_WIDTH));
				}
				else {
					drawingData.reset();
				}
			}
			
			// With padding 4, no icon and no checkmark, height is 8. A 30 px text gives a content
			// height of 38, and the row-specific height becomes 38 + 2 = 40.
			int height = Math.max(
					((drawingData.icon != null) ? drawingData.icon.getHeight() : 0), 
					((drawingData.checkable) ? _checkMarkIcon.getHeight() : 0)) + CELL_PADDING * 2;
			
			int contentHeight;
			// Header and auto-height cells size to their text and do not stretch. Fixed-height
			// cells use the column height and carry a vertical weight of 1.
			if (isHeader || isAutoHeight()) {
				contentHeight = ((drawingData.textLayout != null) ? drawingData.textLayout.getHeight() : 0) + CELL_PADDING * 2;
				rowSpecificMetrics.verticalWeight = 0.0f;
			}
			else {
				contentHeight = getHeight();
				rowSpecificMetrics.verticalWeight = 1.0f;
			}
			
			rowSpecificMetrics.height = Math.max(height, contentHeight) + (int) (2.0f * GRIDLINE_WIDTH);
		}
		
		/**
		 * Resolves each appearance value by precedence: the cell's own appearance, then the row
		 * appearance, then the column's defaults, then the table's font and color. The result is
		 * passed to the layout builder.
		 */
		private void fillCellDrawingData(CellDrawingData drawingData, CellDataDefinition cellDataDefinition, int cellMeasuredWidth) {
			
			CellDataWrapper appearance = cellDataDefinition.getAppearance();
			CellDataWrapper rowAppearance = cellDataDefinition.getParentRowData().getRowAppearance();

			boolean fontDefined = false;
			ru.alleno.apwnd.controls.graphics.Font font = null;
			boolean textColorDefined = false;
			Integer textColor = null;
			boolean textGravityDefined = false;
			String textGravity = null;
			boolean textVerticalGravityDefined = false;
			String textVerticalGravity = null;
			Bitmap icon = null;
			String picturePath = null;
			String htmlFormattedText = null;
			boolean iconLocationDefined = false;
			Integer iconLocation = null;
			Drawable cellBackground = null;

			if (appearance != null) {
				if (!fontDefined) {
					font = (ru.alleno.apwnd.controls.graphics.Font)getApperanceMemberValue(appearance, Font.class, APPEARANCE_FONT_ENG, APPEARANCE_FONT_RUS);
				}
				if (!textColorDefined) {
					textColor = L9Helper.getColor(getApperanceMember(appearance, APPEARANCE_TEXTCOLOR_ENG, APPEARANCE_TEXTCOLOR_RUS));
				}
				if (!textGravityDefined) {
					textGravity = (String) getApperanceMemberValue(appearance, String.class, APPEARANCE_ALIGN_ENG, APPEARANCE_ALIGN_RUS);
				}
				if (!textVerticalGravityDefined) {
					textVerticalGravity = (String) getApperanceMemberValue(appearance, String.class, APPEARANCE_VERTICAL_ALIGN_ENG, APPEARANCE_VERTICAL_ALIGN_RUS);
				}
				
				// Icons are rescaled to a supported square size: 32 and 72 keep their size, 96 and
				// 144 both give 96, and 16, 48 and any other size give 48.
				int iconSize = TableBox.this.getIconSize();
				icon = L9Helper.getIcon(getApperanceMember(appearance, APPEARANCE_ICON_ENG, APPEARANCE_ICON_RUS), iconSize);
				if (icon != null)
					switch (iconSize) {
						case 32:
							icon = ManagedBitmaps.createScaledBitmap(icon, 32, 32, false);
							break;
						case 72:
							icon = ManagedBitmaps.createScaledBitmap(icon, 72, 72, false);
							break;
						case 96: case 144:
							icon = ManagedBitmaps.createScaledBitmap(icon, 96, 96, false);
							break;
						default:
							icon = ManagedBitmaps.createScaledBitmap(icon, 48, 48, false);
							break;
					}
				
				if (!iconLocationDefined) {
					iconLocation = (Integer) getApperanceMemberValue(appearance, Integer.class, APPEARANCE_ICON_LOCATION_ENG, APPEARANCE_ICON_LOCATION_RUS);
				}
				cellBackground = (Drawable) getApperanceMemberValue(appearance, Drawable.class, APPEARANCE_CELL_BACKGROUND_ENG, APPEARANCE_CELL_BACKGROUND_RUS);
				String cellType = (String) getApperanceMemberValue(appearance, String.class, APPEARANCE_CELL_TYPE_ENG, APPEARANCE_CELL_TYPE_RUS);
				picturePath = (String) getApperanceMemberValue(appearance, String.class, APPEARANCE_PICTURE_ENG, APPEARANCE_PICTURE_RUS);
				htmlFormattedText = (String) getApperanceMemberValue(appearance, String.class, APPEARANCE_HTML_TEXT_ENG, APPEARANCE_HTML_TEXT_RUS);
				
				// A photo cell type without a path still gets the not-found path, so the picture
				// branch draws and requests something.
				if (cellType != null) {
					if (picturePath == null && (cellType.equals(CELL_TYPE_IMAGE_ENG) || cellType.equals(CELL_TYPE_IMAGE_RUS)))
						picturePath = IMAGE_NOT_FOUND;
				}
			}
			
			// Photo columns, matched by type after lower-casing, also default to the not-found
			// path. The row appearance is never consulted for a picture path.
			if (picturePath == null && getType() != null){
				if (getType().toLowerCase().equals(PHOTOCATALOG_PHOTO_BOX_RUS) || getType().toLowerCase().equals(PHOTOCATALOG_PHOTO_BOX_ENG))
					picturePath = IMAGE_NOT_FOUND;
			}
				
			// Row-level fallbacks apply only to font, text color and both alignments. Icon,
			// background and picture come from the cell appearance alone.
			if (rowAppearance != null) {
				if (font == null) {
					font = (ru.alleno.apwnd.controls.graphics.Font)getApperanceMemberValue(rowAppearance, Font.class, APPEARANCE_FONT_ENG, APPEARANCE_FONT_RUS);
				}
				if (textColor == null) {
					textColor = L9Helper.getColor(getApperanceMember(rowAppearance, APPEARANCE_TEXTCOLOR_ENG, APPEARANCE_TEXTCOLOR_RUS));
				}
				if (textGravity == null) {
					textGravity = (String) getApperanceMemberValue(rowAppearance, String.class, APPEARANCE_ALIGN_ENG, APPEARANCE_ALIGN_RUS);
				}
				if (textVerticalGravity == null) {
					textVerticalGravity = (String) getApperanceMemberValue(rowAppearance, String.class, APPEARANCE_VERTICAL_ALIGN_ENG, APPEARANCE_VERTICAL_ALIGN_RUS);
				}
			}
			// The column's own icon location, font and color fill what the appearances left unset.
			if (iconLocation == null) {
				iconLocation = getIconLocation();
			}
			if (font == null) {
				font = getFont();
			}
			if (textColor == null) {
				textColor = getTextColor();
			}
			
			// With no alignment keyword, the column gravity is split into its horizontal and
			// vertical parts.
			int textHorizontalGravity = textGravity == null ? (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) : parseGravity(textGravity, false);
			int textVerticalGravity2 = textVerticalGravity == null ? (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) : parseGravity(textVerticalGravity, true);
			
			// Final fallback to the table-wide font and color.
			if (font == null) {
				font = TableBox.this.getFont();
			}
			if (textColor == null) {
				textColor = TableBox.this.getTextColor();
			}
			
			Object cellData = cellDataDefinition.getData();
			// Dates are shown as day.month.year with a 24-hour time.
			if (cellData instanceof Calendar) {
				cellData = DateFormat.format("dd.MM.yyyy kk:mm", (Calendar) cellData);
			}

			drawingData.cellBackground = cellBackground;
			fillCellDrawingData(
							drawingData, 
							isCheckable(), 
							cellDataDefinition.isChecked(), 
							cellMeasuredWidth, 
							cellData != null ? cellData.toString() : null, 
							font, 
							textColor, 
							textVerticalGravity2,
							textHorizontalGravity,
							icon, 
							iconLocation, 
							picturePath, 
							htmlFormattedText);
		}
		
		/**
		 * Builds the text layout and stores every drawing field. Header and data cells both end up
		 * here.
		 */
		private void fillCellDrawingData(
										CellDrawingData drawingData, 
										boolean checkable,
										boolean checked,
										int cellMeasuredWidth, 
										String text, 
										ru.alleno.apwnd.controls.graphics.Font font, 
										Integer textColor, 
										int textVerticalGravity,
										int textGravity, 
										Bitmap icon, 
										int iconLocation, 
										String picturePath, 
										String htmlFormattedText) {

			// Plain text wins over HTML: the HTML string is only parsed when the cell value is
			// null, and an empty string is used when neither exists.
			CharSequence string = text;
			if (string == null) {
				if (htmlFormattedText != null)
					string = Html.fromHtml(htmlFormattedText);
				else
					string = "";
			}

			SpannableString spannable = new SpannableString(string);
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			DisplayMetrics displayMetrics = SystemInfo.getDisplayMetrics(TableBox.this.getContext());
			// Without a font the typeface is cleared and the size is set to -1, and the font's own
			// spans are skipped.
			if (font != null) {
				textPaint.setTypeface(font.getTypeface());
				textPaint.setTextSize(TypedValue.applyDimension(font.getFontSizeUnit(), font.getFontSizeBase(), displayMetrics));
				font.fillSpannable(spannable);
			} else {
				textPaint.setTypeface(null);
				textPaint.setTextSize(-1);
			}
			textPaint.setColor((textColor != null) ? textColor.intValue() : Color.BLACK);
			
			Layout.Alignment alignment;
			// Only an exact CENTER_HORIZONTAL or RIGHT changes the alignment; any other value,
			// including 0, aligns to the start.
			switch (textGravity) {
				case Gravity.CENTER_HORIZONTAL:
					alignment = Layout.Alignment.ALIGN_CENTER;
					break;
				case Gravity.RIGHT:
					alignment = Layout.Alignment.ALIGN_OPPOSITE;
					break;
				default:
					alignment = Layout.Alignment.ALIGN_NORMAL;
					break;
			}
			// Width left for text. With a 100 px cell, a 48 px icon, no checkmark, a 3 px margin
			// and a 4 px padding, the text gets 100 - 51 - 8 = 41 px.
			int layoutWidth = cellMeasuredWidth
								- (icon != null ? (icon.getWidth() + CELLELEMENT_MARGIN_HORIZONTAL) : 0)
								- (checkable ? (_checkMarkIcon.getWidth() + CELLELEMENT_MARGIN_HORIZONTAL) : 0)
								- CELL_PADDING * 2;
			// A single-line column wraps to the full text width but ellipsizes at the end once the
			// text is wider than layoutWidth; the ellipsized line then starts at the left.
			if (!isMultiline()) {
				int textWidth = (int) Math.ceil(Layout.getDesiredWidth(spannable, textPaint));
				// No layout is made when the text width is zero or negative, for example in a
				// column narrower than its icon and padding. The cell then draws no text and its
				// text height counts as 0.
				drawingData.textLayout = (spannable != null && layoutWidth > 0)
									? new StaticLayout(
										spannable, 
										0, 
										spannable.length(), 
										textPaint, 
										Math.max(layoutWidth, textWidth), 
										textWidth > layoutWidth ? Layout.Alignment.ALIGN_NORMAL : alignment, 
										1.0f, 
										0.0f, 
										false, 
										TextUtils.TruncateAt.END, 
										layoutWidth )
									: null;
			}
			else {
				// Multi-line columns wrap at the content width, so their height grows with the
				// text when the column is auto-height.
				drawingData.textLayout = (spannable != null && layoutWidth > 0)
									? new StaticLayout(
										spannable, 
										textPaint, 
										layoutWidth,
										alignment,
										1.0f,
										0.0f,
										false)
									: null;
			}
			drawingData.verticalGravity = textVerticalGravity;
			drawingData.icon = icon;
			// Clearing the picture size on each rebuild means the draw path fetches a cached
			// bitmap only after the loader has set a size again.
			drawingData.pictureSize = null;
			drawingData.picturePath = picturePath;
			drawingData.htmlFormattedString = htmlFormattedText;
			drawingData.checkable = checkable;
			drawingData.checked = checked;
			drawingData.iconLocation = iconLocation;
		}
		
		/**
		 * Draws the cell background inside the gridlines, with the canvas moved so the background
		 * starts at the inner corner. The save/restore pair keeps the clip and translation from
		 * leaking into the rest of the row.
		 */
		@Override
		protected void onDrawCellBackground(Canvas canvas, IRow row, SharedMetrics sharedMetrics, RowSpecificMetrics rowSpecificMetrics){
			
			CellDrawingData data = (CellDrawingData) rowSpecificMetrics.data;
				
			canvas.save();
			
			if (data != null){
				if(data.cellBackground != null){
					if (canvas.clipRect(
							GRIDLINE_WIDTH,
							GRIDLINE_WIDTH,
							sharedMetrics.measuredWidth - GRIDLINE_WIDTH,
							rowSpecificMetrics.measuredHeight - GRIDLINE_WIDTH)) {
						
						canvas.translate(GRIDLINE_WIDTH, GRIDLINE_WIDTH);
						data.cellBackground.setBounds(0, 0, (int) (sharedMetrics.measuredWidth - GRIDLINE_WIDTH * 2.0f), (int) (rowSpecificMetrics.measuredHeight - GRIDLINE_WIDTH));
						data.cellBackground.draw(canvas);
					}
				}
			}
			canvas.restore();
		}
		
		/**
		 * Draws in this order: header or selection background, then checkmark, icon, picture and
		 * text clipped to the padded content area. After restoring the canvas, the border is drawn
		 * over the full cell.
		 */
		@Override
		protected void onDrawCell(Canvas canvas, IRow row, SharedMetrics sharedMetrics, RowSpecificMetrics rowSpecificMetrics) {

			canvas.save();

			if (canvas.clipRect(
					GRIDLINE_WIDTH,
					GRIDLINE_WIDTH,
					sharedMetrics.measuredWidth - GRIDLINE_WIDTH,
					rowSpecificMetrics.measuredHeight - GRIDLINE_WIDTH)) {
				
				canvas.translate(GRIDLINE_WIDTH, GRIDLINE_WIDTH);

				// Only the header row, position -1, gets the header cell background.
				if (row.getPosition() == -1) {
					_headerCellDrawable.setBounds(0, 0, (int) (sharedMetrics.measuredWidth - GRIDLINE_WIDTH * 2.0f), (int) (rowSpecificMetrics.measuredHeight - GRIDLINE_WIDTH));
					_headerCellDrawable.draw(canvas);
				}

				// The selected column draws its selection in the header cell every time, but in a
				// data cell only for the selected row and only when cell selection is shown.
				if (((TableBoxAdapter) getAdapter()).getSelectedColumn() == this) {
					if (row.getPosition() >= 0) {
						if (_showCellSelection && row.getPosition() == ((TableBoxAdapter) getAdapter()).getSelectedRow()) {
							_cellSelectionDrawable.setBounds(0, 0, (int) (sharedMetrics.measuredWidth - GRIDLINE_WIDTH * 2.0f), (int) (rowSpecificMetrics.measuredHeight - GRIDLINE_WIDTH));
							_cellSelectionDrawable.draw(canvas);
						}
					}
					else {
						_headerCellSelectionDrawable.setBounds(0, 0, (int) (sharedMetrics.measuredWidth - GRIDLINE_WIDTH * 2.0f), (int) (rowSpecificMetrics.measuredHeight - GRIDLINE_WIDTH));
						_headerCellSelectionDrawable.draw(canvas);
					}
				}

				CellDrawingData data = (CellDrawingData) rowSpecificMetrics.data;
				if (data != null) {
					canvas.save();

					// Content size excludes padding and gridlines on both sides: a 102 px cell
					// with a 4 px padding leaves 102 - 8 - 2 = 92 px.
					int contentWidth = sharedMetrics.measuredWidth - CELL_PADDING * 2 - (int) (2.0f * GRIDLINE_WIDTH);
					int contentHeight = rowSpecificMetrics.measuredHeight - CELL_PADDING * 2 - (int) (2.0f * GRIDLINE_WIDTH);
					
					canvas.clipRect(CELL_PADDING, CELL_PADDING, CELL_PADDING + contentWidth, CELL_PADDING + contentHeight);
					canvas.translate(CELL_PADDING, CELL_PADDING);

					// The checkmark area is reserved even when the cell is unchecked, so text in
					// checkable cells lines up whether or not the mark is drawn.
					if (data.checkable) {
						if (data.checked) {
							canvas.drawBitmap(_checkMarkIcon, 0f, (contentHeight - _checkMarkIcon.getHeight()) / 2f, null);
						}
						int offset = _checkMarkIcon.getWidth() + CELLELEMENT_MARGIN_HORIZONTAL;
						canvas.clipRect(offset, 0, contentWidth, contentHeight);
						canvas.translate(offset, 0.0f);
					}
					
					// A left icon shifts the content origin past the icon. A right icon narrows
					// the clip and leaves the origin. A centered icon clips what follows to the
					// area left of the icon plus one margin.
					if (data.icon != null){
						if (data.iconLocation == ICON_LOCATION_LEFT){
							canvas.drawBitmap(data.icon, 0, (contentHeight-data.icon.getHeight()) / 2f, null);
							int offset = data.icon.getWidth()  + CELLELEMENT_MARGIN_HORIZONTAL;
							canvas.clipRect(offset, 0, contentWidth, contentHeight);
							canvas.translate(offset, 0.0f);							
						}
						else if (data.iconLocation == ICON_LOCATION_RIGHT){
							canvas.drawBitmap(data.icon, contentWidth-data.icon.getWidth(), (contentHeight-data.icon.getHeight()) / 2f, null);
							int right = contentWidth-(data.icon.getWidth() + CELLELEMENT_MARGIN_HORIZONTAL);
							canvas.clipRect(0, 0, right, contentHeight);
							canvas.translate(0, 0);														
						}
						else if (data.iconLocation == ICON_LOCATION_CENTER){
							canvas.drawBitmap(data.icon, (contentWidth-data.icon.getWidth()) / 2, (contentHeight-data.icon.getHeight()) / 2f, null);
							canvas.clipRect(0, 0, (contentWidth-data.icon.getWidth()) / 2 + CELLELEMENT_MARGIN_HORIZONTAL, contentHeight);
							canvas.translate(0, 0);							
						}
					}

					// Picture cells draw through a temporary ImageView laid out at the content
					// size: a cached bitmap when a usable one exists, otherwise a loading image
					// while the task fetches the picture.
					if (data.picturePath != null) {
						
						// ---------------------------------- определение размеров ячейки ---------------------------------------
						PhotocatalogImageLoader.Size controlSize = new PhotocatalogImageLoader.Size(contentWidth, contentHeight);

						ImageView iv = new ImageView(_context);
						String picPath = data.picturePath;

						Bitmap bm = null;

						// ---------------------------------- установка размеров фото в контрол посредством layout ---------------------------------------
						iv.layout(0, 0, controlSize.Width, controlSize.Height);
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

						// ---------------------------------- извлечение картинки из кэша ----------------------------------------------------

						if (data.pictureSize != null) {
							try {
								bm = _imageCache.getBitmapFromCache(picPath);
								// ---------------------------------- проверка корректности размеров фото после отрисовки ---------------------------------------
								if (bm != null
									&& ((bm.getWidth() * PhotocatalogImageLoader.REDRAWING_SCALE_STEP < controlSize.Width)
									&& (bm.getHeight() * PhotocatalogImageLoader.REDRAWING_SCALE_STEP < controlSize.Height))) {
										// удалить не корректное изображение
										_imageCache.removeFromCache(picPath);
										bm = null;
										data.pictureSize = null;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
						}

						if (bm == null) {
							// --------------------------- пока фото не загружено, показывается картинка загрузки ------------------------------------------------------
							bm = ManagedBitmaps.decodeResource(TableBox.this.getResources(), R.drawable.loading);
							iv.setScaleType(ImageView.ScaleType.CENTER);

							// A task can be executed once. A pending task starts loading for this
							// canvas and size, a finished one is replaced by a new task and a
							// layout pass is requested, and a running one is left alone.
							switch (data.loadBitmapTask.getStatus()) {
									case PENDING:
										data.loadBitmapTask.execute(new PhotocatalogImageLoader.CellPictureData(canvas, controlSize, data));
										break;
									case FINISHED:
										data.loadBitmapTask = null;
										data.loadBitmapTask = new PhotocatalogImageLoader.LoadBitmapTask(data, _imageCache, _imageLoader);
										TableBox.this.invalidateLayout();
										break;
									case RUNNING:
										// ничего не делать
										break;
							}
						}

						iv.setImageBitmap(bm);
						// Drawing a recycled bitmap would fail, so the draw is skipped for it.
						if (!bm.isRecycled()) {
							iv.draw(canvas);
						}
					}
					
					// Vertical placement inside the content area: content 60 and text 20 give an
					// offset of 20 when centred and 40 at the bottom.
					if (data.textLayout != null) {
						
						int verticalOffset;
						switch (data.verticalGravity) {
							case Gravity.CENTER_VERTICAL:
								verticalOffset = (contentHeight - data.textLayout.getHeight()) / 2;
								break;
							case Gravity.BOTTOM:
								verticalOffset = contentHeight - data.textLayout.getHeight();
								break;
							case Gravity.TOP:
							default:
								verticalOffset = 0;
								break;
						}
						canvas.translate(0.0f, verticalOffset);
						data.textLayout.draw(canvas);
					}
					
					canvas.restore();
				}
			}
			canvas.restore();

			// Data rows draw their border only when gridlines are enabled. The header always draws
			// its border, using the header paint.
			if (row.getPosition() >= 0) {
				if (_showGridLines) { 
					canvas.drawRect(
							GRIDLINE_START_OFFSET,
							GRIDLINE_START_OFFSET,
							sharedMetrics.measuredWidth - GRIDLINE_END_OFFSET,
							rowSpecificMetrics.measuredHeight - GRIDLINE_END_OFFSET,
							_gridLinesPaint);
				}
			}
			else {
				canvas.drawRect(
						GRIDLINE_START_OFFSET,
						GRIDLINE_START_OFFSET,
						sharedMetrics.measuredWidth - GRIDLINE_END_OFFSET,
						rowSpecificMetrics.measuredHeight - GRIDLINE_END_OFFSET,
						_headerGridLinesPaint);
			}
		}
	}
	
	/**
	 * Cursor over one native row: its data wrapper, its appearance wrapper and its position. The
	 * native getItemPtr fills it through set, and a dirty flag forces the next load to go back to
	 * native code.
	 */
	public class RowDataDefinition {
	
		private CellDataWrapper _rowAppearance;
		private CellDataWrapper _rowData;
		private int _rowPosition;
		private boolean _dirty = true;
		
		/**
		 * Releases the wrappers right away, so any CellDataWrapper taken from the previous load
		 * must not be used after this call.
		 */
		public void markAsDirty() {
			_dirty = true;
			recycle();
		}
		
		protected void recycle() {
			
			if (_rowData != null) {
				_rowData.recycle();
			}
			_rowData = null;
			if (_rowAppearance != null) {
				_rowAppearance.recycle();
			}
			_rowAppearance = null;
		}
		
		/**
		 * A failed native read is logged and leaves the cursor dirty with released wrappers, so
		 * the next call retries the load.
		 */
		private void loadData(int rowPosition) {
			if (rowPosition >= 0) {
				if (_dirty || _rowPosition != rowPosition) {
					recycle();
					_rowPosition = rowPosition;
					try {
						getItemPtr(_wrapperPtr, _rowPosition, this);
						_dirty = false;
					} catch (Exception e) {
						Log.e("TableBox", "loadData: error" + e.toString());
					}
				}
			}
		}

		/**
		 * Called from native code. A zero pointer for the data or the appearance is stored as
		 * null, which every reader checks.
		 */
		public void set(long ptr, long appearance) {

			_rowData = (ptr != 0) ? new CellDataWrapper(ptr) : null;
			_rowAppearance = (appearance != 0) ? new CellDataWrapper(appearance) : null;
		}
		
		private RowDataDefinition() {
			
		}
		
		public int getRowPosition() {
			
			return _rowPosition;
		}
		
		/**
		 * Reads one cell value from native code. The check state comes from the column's checked
		 * member, where Boolean is used as is and Integer, Long or Double count as checked when
		 * non-zero; other types count as unchecked. The cell appearance comes from the row
		 * appearance's Cells member, keyed by column name.
		 */
		public CellDataDefinition getCellData(TableBoxColumn column) {
		
			CellDataWrapper cellsAppearance = null;
			if (_rowAppearance != null) {
				cellsAppearance = _rowAppearance.getMember(APPEARANCE_CELLS_ENG);
				if (cellsAppearance == null) {
					cellsAppearance = _rowAppearance.getMember(APPEARANCE_CELLS_RUS);
				}
			}
			
			Object cellData = null;
			boolean cellChecked = false;
			
			if (_rowData != null) {
				cellData = getCellValue(_wrapperPtr, _rowData.getWrapperPtr(), column.getWrapperPtr());
				
				String checkedMember = column.getCheckedMember();
				if (checkedMember != null && checkedMember.length() > 0) {
					Object checkable = _rowData.getMemberValue(checkedMember);
					if (checkable instanceof Boolean) {
						cellChecked = ((Boolean) checkable).booleanValue();
					}
					else if (checkable instanceof Integer) {
						cellChecked = ((Integer) checkable).intValue() != 0;
					}
					else if (checkable instanceof Long) {
						cellChecked = ((Long) checkable).longValue() != 0;
					}
					else if (checkable instanceof Double) {
						cellChecked = ((Double) checkable).doubleValue() != 0;
					}
				}
			}
			
			// A row appearance without a Cells member, or without an entry for this column, gives
			// the cell no appearance of its own.
			CellDataWrapper columnAppearance = cellsAppearance != null ? cellsAppearance.getMember(column.getName()) : null;
			return new CellDataDefinition(this, cellData, cellChecked, columnAppearance);
		}
		
		public CellDataWrapper getRowAppearance() {

			return _rowAppearance;
		}
	}
	
	/**
	 * Snapshot of one cell read: its value, check state and appearance, plus the row cursor it
	 * came from for row-level fallbacks.
	 */
	private class CellDataDefinition {
		
		private RowDataDefinition _parentRowData;
		private Object _data;
		private boolean _checked = false;
		private CellDataWrapper _appearance;
	
		public CellDataDefinition(RowDataDefinition parentRowData, Object data, boolean checked, CellDataWrapper appearance) {
		
			_parentRowData = parentRowData;
			_data = data;
			_checked = checked;
			_appearance = appearance;
		}
		
		/**
		 * The cell appearance wrapper is released when this object is collected.
		 */
		@Override
		protected void finalize() throws Throwable {
		
			if (_appearance != null) {
				_appearance.recycle();
			}
			
			super.finalize();
		}

		public Object getData() {
			return _data;
		}
		
		public boolean isChecked() {
			
			return _checked;
		}
		
		public CellDataWrapper getAppearance() {
		
			return _appearance;
		}
		
		public RowDataDefinition getParentRowData() {
		
			return _parentRowData;
		}
		
	}
	
	/**
	 * Both changes and invalidation of the data set lead to a new layout and a redraw of the whole
	 * control.
	 */
	private class TableBoxObserver extends DataSetObserver {

		private void update () {

			requestLayout();
			invalidate();
		}

		@Override
		public void onChanged () {

			update();
			super.onChanged();
		}

		@Override
		public void onInvalidated () {

			update();
			super.onInvalidated();
		}
	}

	/**
	 * Adapter that draws rows and comments, measures comment space, handles cell taps and owns the
	 * comment expansion state. Its row count, items and ids come from the data source.
	 */
	private class TableBoxAdapterProxy extends TableBoxAdapter {

		/**
		 * Position of the one row whose comment is expanded, or -1 when none is. Only one row can
		 * be expanded at a time.
		 */
		private int _commentExpandedRowPosition = -1;
		/**
		 * Fallback comment backgrounds: transparent for the sliding handle, black for the row
		 * button before masking.
		 */
		private final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
		private final ColorDrawable BLACK_DRAWABLE = new ColorDrawable(Color.BLACK);
		/**
		 * Cell tap handling. onDown moves the selection to the tapped cell, using the selected or
		 * first visible column when the touch had no column, and reports row or column click, tap,
		 * double-tap and long-click events by index.
		 */
		private CellsTapsDetectorListener _cellsTapsDetectorListener = new CellsTapsDetectorListener() {
	
			@Override
			public boolean onDown(MotionEvent e) {
				int rowPosition = touchedRow.getPosition();
				
				TableBoxColumn column = touchedColumn == null ? getSelectedColumn() : touchedColumn;
				if (column == null) {
					column = getColumns().getFirstVisibleColumn();
				}
				// In a data row the tapped cell is selected. Header taps only change the selected
				// column while adjusting, and they keep the current row.
				if (rowPosition >= 0) {
					setSelectedCell(rowPosition, column);
					RowDrawingInfo rowDrawingInfo = (RowDrawingInfo) touchedRow.getData();
				}
				else if (_inAdjustmentMode) {
					setSelectedCell(getSelectedRow(), column);
				}
				// Declining the down event in adjustment mode stops the detector from producing
				// clicks.
				return !_inAdjustmentMode;
			}

			@Override
			public void onClickConfirmed() {
				int rowPosition = touchedRow.getPosition();
				if (rowPosition >= 0) {
					EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnRowClick, rowPosition, getColumns().indexOf(touchedColumn));
				}
				else {
					EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnColumnClick, getColumns().indexOf(touchedColumn));
				}
			}

			@Override
			public void onDoubleTap() {
				int rowPosition = touchedRow.getPosition();
				if (rowPosition >= 0) {
					EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnRowDoubleClick, rowPosition, getColumns().indexOf(touchedColumn));
				}
			}
	
			@Override
			public void onSingleTapUp(MotionEvent upEvent) {
				int rowPosition = touchedRow.getPosition();
				if (rowPosition >= 0) {
					EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnRowTap, rowPosition, getColumns().indexOf(touchedColumn));
				}
			}

			@Override
			public void onLongClick() {
				int rowPosition = touchedRow.getPosition();
				if (rowPosition >= 0) {
					EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnRowLongClick, rowPosition, getColumns().indexOf(touchedColumn));
				}
				else {
					EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnColumnLongClick, getColumns().indexOf(touchedColumn));
				}
			}
		};

		/**
		 * Fed only through onRowTouchEvent, which resets it whenever the touch moves to another
		 * row.
		 */
		private TapsDetector _cellsTapsDetector = new TapsDetector(getContext(), _cellsTapsDetectorListener);
		private final LayoutInflater _inflater = (LayoutInflater) TableBox.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private final FrameLayout.LayoutParams _commentButtonLayoutParams = new FrameLayout.LayoutParams(COMMENTBUTTON_WIDTH, COMMENTBUTTON_HEIGHT, Gravity.CENTER);
		/**
		 * Expands or collapses a row's comment when its toggle changes. A position of -1 marks a
		 * button that is being rebound, so the setChecked made while binding is ignored.
		 * Unchecking a row that is not the expanded one changes nothing.
		 */
		private final CompoundButton.OnCheckedChangeListener _commentButtonStateChangedListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				int rowPosition = ((CommentToggleButton) compoundButton).getRowPosition();
				if (rowPosition >= 0 && (_commentExpandedRowPosition == rowPosition || isChecked)) {

					int commentExpandedRowPosition = isChecked ? rowPosition : -1;
					if (commentExpandedRowPosition != _commentExpandedRowPosition) {
						_commentExpandedRowPosition = commentExpandedRowPosition;
						setSelectedCell(rowPosition, getSelectedColumn());
						notifyHeightsChanged();
					}
				}
			}
		};

		/**
		 * Steps the selection to the next or previous visible column and always moves the
		 * selection to row 0. Going forward past the last index, or back past index 1, wraps
		 * around, and the wrap never selects index 0.
		 */
		public void nextColumn(boolean bNext) {
			int nLastIndex = getColumns().getLastIndex();
			int nSelectedIndex = getColumns().indexOf((TableBoxColumnProxy) getSelectedColumn());
			
			if(bNext) {
				
				if(nSelectedIndex == nLastIndex) {
					nSelectedIndex = 1;
				}
				else {
					while (++nSelectedIndex <= nLastIndex && !getColumns().get(nSelectedIndex).isVisible()) {
					}
					
					if(nSelectedIndex == getColumns().getCount()){
						nSelectedIndex = 1;
					}
				}
			}
			else {
				
				if(nSelectedIndex == 1) {
					nSelectedIndex = nLastIndex;
				}
				else {
					while (--nSelectedIndex > 0 && !getAdapter().getColumns().get(nSelectedIndex).isVisible()) {
					}
					
					if(nSelectedIndex == 0){
						nSelectedIndex = nLastIndex;
					}
				}
			}
			
			setSelectedCell(0, getColumns().get(nSelectedIndex));
		}

		/**
		 * Scrolls the list when the new row is at or beyond the visible edges, reloads the wheel,
		 * and reports a row change only when the row differs. Nothing happens while the list
		 * reports no last visible row.
		 */
		@Override
		protected void onSelectingCell(int oldRow, ColumnBase oldColumn){
			
			int newRow = getSelectedRow();
			int firstVisibleRow = TableBox.this.getListFirstVisiblePosition();
			int lastVisibleRow = TableBox.this.getListLastVisiblePosition();
			if (lastVisibleRow != -1){
				if ((newRow <= firstVisibleRow) || (newRow >= lastVisibleRow)) {
					TableBox.this.setListSelection(newRow);
				}
				initWheelState();
				if (oldRow != newRow) {
					EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnCurrentRowChanged, newRow, getColumns().indexOf((TableBoxColumnProxy) getSelectedColumn()));
				}
			}	
		}
		
		public TableBoxColumnsProxy getColumns(){
			return (TableBoxColumnsProxy) super.getColumns();
		}
	
		public TableBoxAdapterProxy() {

			super(TableBox.this.getContext());

			_commentButtonLayoutParams.setMargins(COMMENTBUTTON_MARGIN_HORIZONTAL, COMMENTBUTTON_MARGIN_VERTICAL, COMMENTBUTTON_MARGIN_HORIZONTAL, COMMENTBUTTON_MARGIN_VERTICAL);
			applyCommentButtonGravity();
		}

		void applyCommentButtonGravity() {
			
			switch (_commentButtonHorizontalAlign) {
				case Left:
					_commentButtonLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
					break;
				case Right:
					_commentButtonLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					break;
			}
		}

		/**
		 * Scales every column height while layout is suspended, so the rows re-measure once when
		 * layout resumes. The result is true on every call, so the caller's event always fires.
		 */
		boolean applyCellsHeightScale(float scale, int scaleMinCellheight) {

			TableBoxAdapterProxy adapter = getAdapter();
			adapter.suspendLayout();
			for (TableBoxColumnProxy column : adapter.getColumns()) {
				column.setHeight((int)Math.max(scaleMinCellheight, column.getHeight() * scale));
			}
			adapter.resumeLayout();
			return true;
		}

		@Override
		public int getCount() {

			return (_dataSource != null) ? _dataSource.getItemsCount() : 0;
		}

		@Override
		public IDataSource.IDataSourceItem getItem(int position) {

			return (_dataSource != null) ? _dataSource.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return (_dataSource != null) ? _dataSource.getItemId(position) : 0L;
		}

        @Override
        protected  TableBoxColumnsProxy createColumns(){

            return new TableBoxColumnsProxy();
        }
            // ----------------------------------------------------------------------------------------
		public void collapseAllComments() {

			// Does nothing when no comment is expanded, which avoids a needless re-measure.
			if (_commentExpandedRowPosition >= 0) {
				_commentExpandedRowPosition = -1;
				notifyHeightsChanged();
			}
		}

		/**
		 * Returns the extra row height needed for the comment button: in RowExtension mode the
		 * button plus its top and bottom margins when the row shows a button, otherwise 0. It also
		 * records where the button sits.
		 */
		@Override
		protected int measureRowDataMinHeight(IRow row) {

			RowDrawingInfo rowDrawingInfo = (RowDrawingInfo) row.getData();
			if (rowDrawingInfo == null) {
				rowDrawingInfo = new RowDrawingInfo();
				row.setData(rowDrawingInfo);
			}
			rowDrawingInfo.reset();

			int commentButtonWidth = 0;
			int commentButtonHeight = 0;

			int rowPosition = row.getPosition();
			
			if (_commentDisplayingMode == CommentDisplayingMode.RowExtension && rowPosition >= 0) {
				RowDataDefinition rowData = TableBox.this.getItem(rowPosition);

				CommentButtonState commentButtonState = (new CommentButtonState()).parse(rowData);
				rowDrawingInfo.commentButtonVisible = commentButtonState.isCommentButtonVisible();
				if (rowDrawingInfo.commentButtonVisible) {
					commentButtonWidth = COMMENTBUTTON_WIDTH;
					commentButtonHeight = COMMENTBUTTON_HEIGHT;

					int left;
					switch (_commentButtonHorizontalAlign) {
						case Right:
							// A right-aligned button ends one margin short of the cells' right
							// edge; with 300 px of cells, an 80 px button and a 10 px margin it
							// starts at 210.
							left = row.getCellsMeasuredWidth() - commentButtonWidth - COMMENTBUTTON_MARGIN_HORIZONTAL;
							break;
						case Left:
						default:
							left = COMMENTBUTTON_MARGIN_HORIZONTAL;
							break;
					}
					// The button sits one margin above the bottom of the cells, but never closer
					// than one margin to the top, even when the cells are short.
					int top = Math.max(COMMENTBUTTON_MARGIN_VERTICAL, row.getCellsMeasuredHeight() - commentButtonHeight - COMMENTBUTTON_MARGIN_VERTICAL);
					rowDrawingInfo.commentButtonRect.set(left, top, left + commentButtonWidth, top + commentButtonHeight);
					// With an 80 px button and 10 px margins the row reserves 100 px.
					commentButtonHeight += COMMENTBUTTON_MARGIN_VERTICAL * 2;
				}
			}
			return commentButtonHeight;
		}

		/**
		 * Adds the expanded comment's height below the cells and moves the button to the bottom of
		 * the grown row. It relies on measureRowDataMinHeight having attached and filled the
		 * RowDrawingInfo first.
		 */
		@Override
		protected int measureRowHeight(IRow row) {

			int height = row.getCellsMeasuredHeight();
			RowDrawingInfo rowDrawingInfo = (RowDrawingInfo) row.getData();

			rowDrawingInfo.commentTextLayout = null;
			rowDrawingInfo.commentTextVerticalGravity = 0;
			if (_commentDisplayingMode == CommentDisplayingMode.RowExtension && rowDrawingInfo.commentButtonVisible) {
				DisplayMetrics displayMetrics = SystemInfo.getDisplayMetrics(getContext());
				// Only the expanded row builds a comment layout; the width is the full width of
				// the cells, with the font and colors from the comment's appearance.
				if (_commentExpandedRowPosition >= 0 && _commentExpandedRowPosition == row.getPosition()) {
					CommentInfo commentInfo = getCommentInfo(getWrapperPtr(), row.getPosition());
					CommentContentDescriptor commentContentDescriptor = new CommentContentDescriptor().parse(commentInfo);

					Integer textColor = commentContentDescriptor.getTextColor();
					ru.alleno.apwnd.controls.graphics.Font font = commentContentDescriptor.getFont();

					SpannableString commentText;
					if (commentInfo != null && commentInfo.commentText != null) {
						commentText = new SpannableString(commentInfo.commentText);
					}
					else {
						commentText = new SpannableString("");
					}

					Layout.Alignment textLayoutGravity;
					switch (commentContentDescriptor.getHorizontalGravity()) {
						case Gravity.LEFT:
							textLayoutGravity = Layout.Alignment.ALIGN_NORMAL;
							break;
						case Gravity.CENTER_HORIZONTAL:
							textLayoutGravity = Layout.Alignment.ALIGN_CENTER;
							break;
						case Gravity.RIGHT:
							textLayoutGravity = Layout.Alignment.ALIGN_OPPOSITE;
							break;
						default:
							textLayoutGravity = Layout.Alignment.ALIGN_NORMAL;
							break;
					}

					TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					textPaint.setColor(textColor != null ? textColor.intValue() : Color.BLACK);
					if (font != null) {
						textPaint.setTypeface(font.getTypeface());
						textPaint.setTextSize(TypedValue.applyDimension(font.getFontSizeUnit(), font.getFontSizeBase(), displayMetrics));
						font.fillSpannable(commentText);
					}
					else {
						textPaint.setTypeface(null);
						textPaint.setTextSize(-1);
					}

					rowDrawingInfo.commentTextLayout = new StaticLayout(commentText, textPaint, row.getCellsMeasuredWidth(), textLayoutGravity, 1.0f, 0.0f, false);
					rowDrawingInfo.commentTextVerticalGravity = commentContentDescriptor.getVerticalGravity();
					int commentButtonHeight = rowDrawingInfo.commentButtonRect.height();
					// The row grows by the larger of the comment text and the button with margins:
					// a 40 px comment beside an 80 px button with 10 px margins adds 100 px.
					height += Math.max(rowDrawingInfo.commentTextLayout.getHeight(), commentButtonHeight + 2 * COMMENTBUTTON_MARGIN_VERTICAL);

					// The button moves to one margin above the new bottom edge, keeping its left
					// position.
					rowDrawingInfo.commentButtonRect.offsetTo(
							rowDrawingInfo.commentButtonRect.left, 
							Math.max(COMMENTBUTTON_MARGIN_VERTICAL, height - commentButtonHeight - COMMENTBUTTON_MARGIN_VERTICAL));
				}
				// Makes sure the row always covers the button and its bottom margin, expanded or
				// not.
				height = Math.max(height, rowDrawingInfo.commentButtonRect.bottom + COMMENTBUTTON_MARGIN_VERTICAL);
			}
			return height;
		}

		// ----------------------------------------------------------------------------------------

		@Override
		protected void onDrawRow(Canvas canvas, IRow row) {

			// Layering per row: header background or selected-row background, then the cells
			// through the base class, then comment text in the space below the cells.
			int rowPosition = row.getPosition();
			if (rowPosition == -1) {
				_headerRowDrawable.setBounds(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
				_headerRowDrawable.draw(canvas);
			}

			if (rowPosition >= 0 && rowPosition == getAdapter().getSelectedRow()) {
				_rowSelectionDrawable.setBounds(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
				_rowSelectionDrawable.draw(canvas);
			}

			super.onDrawRow(canvas, row);

			RowDrawingInfo rowDrawingInfo = (RowDrawingInfo) row.getData();
			if (rowDrawingInfo != null && _commentDisplayingMode == CommentDisplayingMode.RowExtension && rowDrawingInfo.commentButtonVisible) {
				canvas.save();

				// The comment draws only in the area below the cells, aligned within that area by
				// the comment's vertical gravity.
				int y = row.getCellsMeasuredHeight();
				if (canvas.clipRect(0, y, row.getMeasuredWidth(), row.getMeasuredHeight()) && rowDrawingInfo.commentTextLayout != null) {
					int verticalOffset;
					switch (rowDrawingInfo.commentTextVerticalGravity) {
						case Gravity.CENTER_VERTICAL:
							verticalOffset = (row.getMeasuredHeight() - y - rowDrawingInfo.commentTextLayout.getHeight()) / 2;
							break;
						case Gravity.BOTTOM:
							verticalOffset = row.getMeasuredHeight() - y - rowDrawingInfo.commentTextLayout.getHeight();
							break;
						case Gravity.TOP:
						default:
							verticalOffset = 0;
							break;
					}
					canvas.translate(0, y + verticalOffset);
					rowDrawingInfo.commentTextLayout.draw(canvas);
				}
				canvas.restore();
			}
		}

		// ----------------------------------------------------------------------------------------

		@Override
		protected boolean onRowTouchEvent(MotionEvent event, IRow row, ColumnBase column) {

			// When the touch moves to another row, a cancel copy of the event is fed first so the
			// detector drops the earlier row's gesture. The original action is put back before the
			// real event is fed.
			if (!(_cellsTapsDetectorListener.touchedRow != null
				 && _cellsTapsDetectorListener.touchedRow.getPosition() == row.getPosition())) {

				int eventAction = event.getAction();

				event.setAction(MotionEvent.ACTION_CANCEL);
				_cellsTapsDetector.onTouchEvent(event);
				event.setAction(eventAction);
			}

			_cellsTapsDetectorListener.touchedRow = row;
			_cellsTapsDetectorListener.touchedColumn = ((TableBoxColumnProxy) column);

			return _cellsTapsDetector.onTouchEvent(event);
		}

		// ----------------------------------------------------------------------------------------

		private class CommentToggleButton extends ToggleButton {

			/**
			 * Row the toggle is bound to. -1 while it is being rebound, so the state listener
			 * ignores the change.
			 */
			private int _rowPosition = -1;

			public CommentToggleButton(Context context) {

				super(context);
			}

			public int getRowPosition() {

				return _rowPosition;
			}
		}

		/**
		 * Reads from a row appearance whether the comment button shows (a non-zero Integer) and
		 * which drawable is its background.
		 */
		private class CommentButtonState {

			private boolean commentButtonVisible = false;
			private Drawable commentButtonDrawable = null;

			public boolean isCommentButtonVisible() {
				return commentButtonVisible;
			}

			public Drawable getCommentButtonDrawable() {
				return commentButtonDrawable;
			}


			public CommentButtonState parse(RowDataDefinition rowData) {
				commentButtonVisible = false;
				commentButtonDrawable = null;
				if (rowData != null) {
					CellDataWrapper rowAppearance = rowData.getRowAppearance();
					if (rowAppearance != null) {
						Object object = getApperanceMemberValue(rowAppearance, Integer.class, APPEARANCE_SHOWCOMMENTBUTTON_ENG, APPEARANCE_SHOWCOMMENTBUTTON_RUS);
						commentButtonVisible = (object != null && ((Integer) object).intValue() != 0);
						CellDataWrapper cell = getApperanceMember(rowAppearance, APPEARANCE_COMMENTBUTTON_BACKGROUND_ENG, APPEARANCE_COMMENTBUTTON_BACKGROUND_RUS);
						commentButtonDrawable = L9Helper.getDrawable(cell);
					}
				}
				return this;
			}
		};

		/**
		 * Reads the comment font, color and alignments. Font and color fall back to the table's
		 * values only when the comment has an appearance; without one every field stays null or 0.
		 */
		private class CommentContentDescriptor {	 

			private ru.alleno.apwnd.controls.graphics.Font font = null;
			private Integer textColor = null;
			private int horizontalGravity = 0;
			private int verticalGravity = 0;

			public ru.alleno.apwnd.controls.graphics.Font getFont() {
				return font;
			}

			public Integer getTextColor() {
				return textColor;
			}

			public int getHorizontalGravity() {
				return horizontalGravity;
			}

			public int getVerticalGravity() {
				return verticalGravity;
			}


			public CommentContentDescriptor parse(CommentInfo commentInfo) {
				font = null;
				textColor = null;
				horizontalGravity = 0;
				verticalGravity = 0;
				if (commentInfo != null && commentInfo.commentAppearance != null) {

					font = (ru.alleno.apwnd.controls.graphics.Font) getApperanceMemberValue(commentInfo.commentAppearance, Font.class, APPEARANCE_FONT_ENG, APPEARANCE_FONT_RUS);
					if (font == null) {
						font = TableBox.this.getFont();
					}

					textColor = L9Helper.getColor(getApperanceMember(commentInfo.commentAppearance, APPEARANCE_TEXTCOLOR_ENG, APPEARANCE_TEXTCOLOR_RUS));
					if (textColor == null) {
						textColor = TableBox.this.getTextColor();
					}

					String textVerticalGravity = (String) getApperanceMemberValue(commentInfo.commentAppearance, String.class, APPEARANCE_VERTICAL_ALIGN_ENG, APPEARANCE_VERTICAL_ALIGN_RUS);
					verticalGravity = parseGravity(textVerticalGravity, true);
					String textGravity = (String) getApperanceMemberValue(commentInfo.commentAppearance, String.class, APPEARANCE_ALIGN_ENG, APPEARANCE_ALIGN_RUS);
					horizontalGravity = parseGravity(textGravity, false);
				}
				return this;
			}
		};

		/**
		 * Mask for the row comment button: a triangle pointing down, switched to pointing up when
		 * the drawable carries the expanded state.
		 */
		private Drawable getCommentButtonMaskDrawable() {

			StateListDrawable triangleDrawable = new StateListDrawable();
			triangleDrawable.addState(COMMENTBUTTON_EXPANDED_STATE_SET, getPathShapeDrawable(getNorthTriangle()));
			triangleDrawable.addState(new int[] {}, getPathShapeDrawable(getSouthTriangle()));

			LayerDrawable destination = (LayerDrawable) getResources().getDrawable(R.drawable.tablebox_comment_button_mask);
			destination.setDrawableByLayerId(R.id.tablebox_comment_button_triangle, triangleDrawable);

			return destination;
		}

		private ShapeDrawable getPathShapeDrawable(Path trianglePath) {

			// The path is given in a 1 by 1 unit box, so it scales with the drawable's bounds.
			ShapeDrawable triangleDrawable = new ShapeDrawable(new PathShape(trianglePath, 1, 1));
			triangleDrawable.getPaint().setStyle(Paint.Style.FILL);
			triangleDrawable.getPaint().setColor(Color.BLACK);
			triangleDrawable.setPadding(new Rect());
			return triangleDrawable;
		}

		/**
		 * Apex at (0.5, 0.7) below a base at y = 0.4, so the triangle points down.
		 */
		private Path getSouthTriangle() {

			Path trianglePath = new Path();
			trianglePath.moveTo(0.5f, 0.7f);
			trianglePath.lineTo(0.7f, 0.4f);
			trianglePath.lineTo(0.3f, 0.4f);
			trianglePath.close();
			return trianglePath;
		}

		private Path getNorthTriangle() {

			Path path = getSouthTriangle();
			Matrix matrix = new Matrix();
			// Rotating 180 degrees about the centre maps the apex to (0.5, 0.3) and the base to y
			// = 0.6, so the triangle points up.
			matrix.postRotate(180, 0.5f, 0.5f);
			path.transform(matrix);
			return path;
		}

		private int[] getCommentButtonDrawableState(IRow row) {

			return (_commentExpandedRowPosition >= 0 && _commentExpandedRowPosition == row.getPosition()) ? COMMENTBUTTON_EXPANDED_STATE_SET : null;
		}
	
		@Override
		protected View getOverlayView(int position, View convertView, ViewGroup parent) {
		
			// Builds the comment control laid over a row, reusing convertView when it is of the
			// right kind. Rows without a visible button get null, and any exception is logged and
			// also gives null.
			View result = null;
			try {
                RowDataDefinition rowData = TableBox.this.getItem(position);
                if (rowData != null) {
                    CommentButtonState commentButtonState = (new CommentButtonState()).parse(rowData);
                    if (commentButtonState.isCommentButtonVisible()) {
                        Drawable commentButtonDrawable = commentButtonState.getCommentButtonDrawable();
                        CommentInfo commentInfo = getCommentInfo(getWrapperPtr(), position);
                        CommentContentDescriptor commentContentDescriptor = (new CommentContentDescriptor()).parse(commentInfo);

                        SpannableString commentText;
                        if (commentInfo != null && commentInfo.commentText != null) {
                            commentText = new SpannableString(commentInfo.commentText);
                        } else {
                            commentText = new SpannableString("");
                        }
                        Integer textColor = commentContentDescriptor.getTextColor();
                        ru.alleno.apwnd.controls.graphics.Font font = commentContentDescriptor.getFont();
                        Typeface typeface = font != null ? font.getTypeface() : null;
                        float fontSizeBase = font != null ? font.getFontSizeBase() : -1;
                        int fontSizeUnit = font != null ? font.getFontSizeUnit() : TypedValue.COMPLEX_UNIT_SP;
                        if (font != null) {
                            font.fillSpannable(commentText);
                        }

                        // Sliding mode inflates a drawer, sets the background layer of its handle
                        // and hands the comment text, typeface and size to it. Fresh drawable
                        // copies are used so views do not share one drawable.
                        if (_commentDisplayingMode == CommentDisplayingMode.SlidingPanel) {

                            if (convertView == null || !(convertView instanceof SlidingDrawer)) {
                                convertView = _inflater.inflate(R.layout.tablebox_comment_panel, null);
                            }
                            ((SlidingDrawer) convertView).mPanel = getSlidingTextPanel();
                            ((SlidingDrawer) convertView).mParent = parent;
                            if (commentButtonDrawable == null) {
                                commentButtonDrawable = TRANSPARENT_DRAWABLE;
                            }

                            View handle = ((SlidingDrawer) convertView).getHandle();
                            ((LayerDrawable) handle.getBackground()).setDrawableByLayerId(
                                    R.id.tablebox_comment_background,
                                    commentButtonDrawable.getConstantState().newDrawable(getResources()));

                            ((SlidingDrawer) convertView).setComment(
                                    _context,
                                    typeface,
                                    fontSizeUnit,
                                    fontSizeBase,
                                    commentText,
                                    commentButtonDrawable.getConstantState().newDrawable(getResources()));
                        } else if (_commentDisplayingMode == CommentDisplayingMode.RowExtension) {

                            // Row mode builds a text-less toggle once per view and attaches the
                            // shared expansion listener.
                            if (convertView == null || !(convertView instanceof ToggleButton)) {
                                convertView = new CommentToggleButton(getContext());
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                }
                                ((ToggleButton) convertView).setTextOff("");
                                ((ToggleButton) convertView).setTextOn("");
                                ((ToggleButton) convertView).setText("");
                                ((ToggleButton) convertView).setOnCheckedChangeListener(_commentButtonStateChangedListener);
                            }
                            // The row position is cleared before the checked state is set and
                            // restored afterwards, so the listener ignores this binding step.
                            convertView.setLayoutParams(_commentButtonLayoutParams);
                            ((CommentToggleButton) convertView)._rowPosition = -1;
                            ((ToggleButton) convertView).setChecked(_commentExpandedRowPosition == position);
                            ((CommentToggleButton) convertView)._rowPosition = position;

                            if (commentButtonDrawable == null) {
                                commentButtonDrawable = BLACK_DRAWABLE;
                            }
                            // The button background is the row's drawable shown only where the
                            // triangle mask is opaque, using SRC_IN, with a black default. A
                            // mutated copy is set so the state changes of one button do not affect
                            // others.
                            CombinedDrawable d = new CombinedDrawable(commentButtonDrawable, getCommentButtonMaskDrawable());
                            d.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            d.setPaddingMode(CombinedDrawable.PaddingMode.Source);
                            convertView.setBackgroundDrawable(d.getConstantState().newDrawable(getResources()).mutate());
                        } else {
                            // A mode other than the two handled here gives no overlay.
                            return null;
                        }
                        if (convertView != null) {
                            convertView.setVisibility(commentButtonState.isCommentButtonVisible() ? View.VISIBLE : View.GONE);
                        }
                        result = convertView;
                    }
                }
			}
			catch (Exception e) {
				Log.d("TableBox","getOverlayView: error" + e.toString());
			}
			
			return result;
		}
	}	
}
