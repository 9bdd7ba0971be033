package ru.alleno.apwnd.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.controls.graphics.Visual;
import ru.alleno.apwnd.controls.proxy.IGridRowsId;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;
import ru.alleno.apwnd.events.GridEventListener;
import ru.alleno.apwnd.system.Drawables;
import ru.alleno.apwnd.system.ICloneable;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.system.TapsDetector;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.apwnd.wrappers.L9Helper;

/**
 * Abstract template for creating Grid-like components.
 */
public abstract class GridBase<TColumn extends GridBase.Column> extends Visual.VisualView
		implements IEditHost {

	private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

	public interface OnCellTouchListener {
		/**
		 * Method is being invoked for every cell touch event.
		 * 
		 * @param event
		 *            A touch event being dispatched.
		 * @param column
		 *            Touched cell column.
		 * @param row
		 *            Touched cell row.
		 * @return True if the listener has handled touching the cell. False
		 *         otherwise.
		 */
		boolean onCellTouch(MotionEvent event, Column column, int row);
	}

	public interface OnCellActionListener {
		/**
		 * Method is being invoked when an action is requested for the cell.
		 * 
		 * @param column
		 *            Requested cell column.
		 * @param row
		 *            Requested cell row.
		 * @return True if the listener has performs action the cell. False
		 *         otherwise.
		 */
		boolean onAction(Column column, int row);
	}

	/**
	 * A notifier for ending of cell's editing action.
	 */
	public interface OnCellEndEditListener {
		boolean onEndEditAction(Column column, int row,
				ICellEditor cellEditor, Object cellOriginalData);
	}

	/**
	 * Draws and holds single grid's column info: cell template, header cell
	 * template, custom in-cell attributes and associated templates' parameters.
	 *
	 */
	public static class Column {

		/**
		 * Shared with {@link GridVisual} members.
		 */
		protected GridBase<? extends Column>.GridVisual _grid;

		private Object _titleData;
		private CellTemplate _cellTemplate = null; 
		private CellTemplate _headerCellTemplate = null;
		protected CellsLayoutBase.CellLayoutParams _cellLayoutParams = null;

		private boolean _edited = false;

		/**
		 * @return True if column is being edited. False otherwise.
		 */
		public boolean isEdited() {
			return _edited;
		}

		/**
		 * Notify column that data is being modified.
		 * 
		 */
		public void BeginEdit() {
			_edited = true;
		}

		/**
		 * Notify column that data is no longer being modified. This method
		 * invalidates the grid.
		 * 
		 */
		public void EndEdit() {
			_edited = false;
			GridBase<? extends Column> grid = getGrid();
			if (grid != null) {
				grid.invalidate();
			}
		}

		public Column(Context context, CellTemplate cellTemplate)
		{
			if (context == null) {
				throw new NullPointerException();
			}
			_context = context;
			_cellTemplate = cellTemplate;

			_headerCellTemplate = new GridElements.TextCellTemplate(
					getContext()) {
				public boolean supportsEdit() {
					return false;
				}
			};
			((GridElements.TextCellTemplate) _headerCellTemplate)
					.setCellBackgroundResource(R.drawable.grid_header_background);
		}

		/**
		 * Called for every cell before it being rendered. This method returns
		 * some set of values assigned to {@link CellTemplate} to provide some
		 * details concerning exact cell rendering. Those values have meaning
		 * only during the rendering of this cell.
		 * 
		 * @param row
		 *            See {@link CellTemplate#onDrawCell}
		 * @param selected
		 *            See {@link CellTemplate#onDrawCell}
		 * @param editing
		 *            See {@link CellTemplate#onDrawCell}
		 * @param cellBounds
		 *            See {@link CellTemplate#onDrawCell}
		 * @param cellData
		 *            See {@link CellTemplate#onDrawCell}
		 * @return Parameters for {@link CellTemplate}
		 */
		protected Object getCellTemplateParams(int row, boolean selected,
				boolean editing, Rect cellBounds, Object cellData) {
			Object params = null;

			// Row -1 selects the header template. Column params are applied first, then the
			// grid's, so the grid has the last word.
			CellTemplate cellTemplate = (row >= 0) ? _cellTemplate
					: _headerCellTemplate;

			if (cellTemplate != null) {
				params = cellTemplate.getDefaultCellParams(this, row, selected,
						editing, cellBounds, cellData);

				GridBase<? extends Column> grid = getGrid();

				updateCellTemplateParams(params, this, row, selected, editing,
						cellBounds, cellData);
				
				if (grid != null) {
					grid.updateCellTemplateParams(params, this, row, selected,
							editing, cellBounds, cellData);
				}
			}

			return params;
		}

		
		/**
		 * Called from {@link getCellTemplateParams} in order to update cell
		 * template parameters. For all desired details about cell template
		 * parameters see {@link CellTemplate} class.
		 * 
		 * @param params
		 *            Parameters object according to a subclass of
		 *            {@link CellTemplate}.
		 * @param column
		 *            Current column.
		 * @param row
		 *            See {@link CellTemplate#onDrawCell}.
		 * @param selected
		 *            See {@link CellTemplate#onDrawCell}.
		 * @param editing
		 *            See {@link CellTemplate#onDrawCell}.
		 * @param cellBounds
		 *            See {@link CellTemplate#onDrawCell}.
		 * @param cellData
		 *            See {@link CellTemplate#onDrawCell}.
		 */
		protected void updateCellTemplateParams(Object params, 
				Column column, int row, boolean selected, boolean editing, 
				Rect cellBounds, Object cellData)
		{

		}
		
		/**
		 * Draws cell content using back drawables, custom styling, cell
		 * template, etc.
		 * 
		 * @param canvas
		 *            Surface to draw into.
		 * @param row
		 *            Row of the cell to draw.
		 * @param cellBounds
		 *            Rectangle where the cell should be drawn.
		 * @param cellData
		 *            Data saved in the cell.
		 */
		protected void drawCell(Canvas canvas, int row, Rect cellBounds,
				Object cellData) {
			GridBase<? extends Column> grid = getGrid();
			if ((grid != null) && (_cellTemplate != null)) {
				boolean selected = (grid.getCurrentColumn() == getIndex())
						&& (grid.getCurrentRow() == row);

				boolean editing = false;
				// A cell draws as editing only when an inline editor is active on this exact
				// column and row.
				if (grid._editInfo.isInEdit()) {
					if (grid._editInfo.getEditor().isInline()) {
						editing = (grid._editInfo.getColumn() == this)
								&& (grid._editInfo.getRow() == row);
					}
				}
	
				Object params = getCellTemplateParams(row, selected, editing,
						cellBounds, cellData);
				_cellTemplate.onDrawCell(canvas, this, row, selected, editing,
						cellBounds, cellData, params);
			}
		}

		/**
		 * Context of this {@link Column} object.
		 */
		private Context _context;

		public Context getContext() {
			return _context;
		}

		/**
		 * Returns the left side of this Column's header in pixels.
		 **/
		public int getLeft() {
			return _header.getLeft();
		}
		
		
		public int getActualLeft() {
			return (_grid != null) ? getLeft() + _grid._scrollX : getLeft();
		}

		/**
		 * Determines whether this Column is visible.
		 */
		public boolean isVisible() {
			return _header.isVisible();
		}

		/**
		 * Sets visibility of this Column.
		 */
		public void setVisible(boolean visible) {
			// Visibility changes cancel any edit, because cell positions shift.
			if (visible != isVisible()) {
				GridBase<? extends Column> grid = getGrid();
				if (grid != null) {
					grid.cancelEdit();
				}
				_header.setVisible(visible);
				if (grid != null) {
					grid.getCellsLayoutManager().onChange(
							CellsLayoutBase.ChangeAction.ColumnVisibilityChanged,
							this);
					grid.recalcScroll();
					grid._grid.invalidate();
				}
			}
		}

		/**
		 * Returns global index of this column.
		 */
		public int getIndex() {
			return (_grid != null) ? _grid._columns.indexOf(this) : -1;
		}

		/**
		 * Returns local index of this column.
		 */
		public int getVisibleIndex() {
			int res = -1;

			if (isVisible() && (_grid != null)) {
				int index = getIndex();
				// The visible index counts visible columns up to this one. Example: visible,
				// hidden, visible gives index 1 for the third column.
				for (int i = 0; i <= index; i++) {
					if (_grid._columns.get(i).isVisible()) {
						res++;
					}
				}
			}

			return res;
		}

		/**
		 * Returns cell template associated with this column.
		 */
		public CellTemplate getCellTemplate() {
			return _cellTemplate;
		}

		/**
		 * Sets new cell template for the column. All cells render routines will
		 * be performed using new template.
		 */
		public void setCellTemplate(CellTemplate cellTemplate) {
			_cellTemplate = cellTemplate;
			GridBase<? extends Column> grid = getGrid();
			if (grid != null) {
				grid.invalidate();
			}
		}

		/**
		 * Returns cell template associated with this column for drawing header.
		 */
		public CellTemplate getHeaderCellTemplate() {
			return _headerCellTemplate;
		}

		/**
		 * Sets new cell template for the column in order to draw header with it
		 * 
		 * @param headerCellTemplate
		 *            Header's cell template to set.
		 */
		public void setHeaderCellTemplate(CellTemplate headerCellTemplate) {
			_headerCellTemplate = headerCellTemplate;
			invalidateHeader();
		}

		/**
		 * Returns internal header's data for the column.
		 */
		public Object getTitleData() {
			return _titleData;
		}

		/**
		 * Sets new header's text for the column.
		 */
		public void setTitle(Object titleData) {
			_titleData = titleData;
			invalidateHeader();
		}

		/**
		 * Returns full rectangle of a cell exactly under the grid.
		 * 
		 * @param row
		 * @return {@link Rect} containing cell bounds in coordinates system of a
		 *         grid.
		 */
		private Rect getCellRect(int row) {
			Rect cellRect = new Rect(0, 0, 0, 0);
			GridBase<? extends Column> grid = getGrid();
			if (grid != null) {
				grid.getCellsLayoutManager().getRowDefinition()
				.getCellBounds(getIndex(), grid.prepareRowBackground(row), cellRect);
				// Rows are stacked at a uniform height, so the row's offset is just row times the
				// full row height.
				int top = grid.getCellsLayoutManager().getRowDefinition().getFullRowHeight() * row;
				cellRect.offset(0, top);
			}

			return cellRect;
		}

		/**
		 * Returns rectangle of a cell in the current column. This rectangle
		 * contains bounds for the associated cell.
		 */
		public Rect getCellBounds(int row) {
			Rect cellRect = null;

			GridBase<? extends Column> grid = getGrid();

			if (grid != null) {
				cellRect = getCellRect(row);

				// Determine padding for the cell
				Rect padding = new Rect(0, 0, 0, 0); // Initialize to zeros
				Drawable cellHolder = grid.getCellHolderDrawable();
				if (cellHolder != null) {
					cellHolder.setBounds(cellRect);
					if (cellHolder.isStateful()) {
						cellHolder.setState(grid.getCellDrawableState(this,
								row));
					}
					cellHolder.getPadding(padding);
				}

				cellRect.left += padding.left;
				cellRect.top += padding.top;
				cellRect.right -= padding.right;
				cellRect.bottom -= padding.bottom;
			}

			return cellRect;
		}

		/**
		 * Returns whole drawing space of the column's header.
		 */
		protected Visual _header = new Visual() {

			@Override
			public int getLeft() {
				int l = 0;
				GridBase<? extends Column> grid = getGrid();
				if (grid != null) {
					Rect bounds = new Rect();
					grid
					.getCellsLayoutManager()
					.getHeaderRowDefinition()
					.getCellBounds(Column.this.getIndex(), null, bounds);
					// The header's left edge is shifted by the horizontal scroll, so the header
					// scrolls together with the cells.
					l = bounds.left - _grid._scrollX;
				}
				return l;
			}

			@Override
			public int getTop() {
				int t = 0;
				GridBase<? extends Column> grid = getGrid();
				if (grid != null) {
					Rect bounds = new Rect();
					grid
					.getCellsLayoutManager()
					.getHeaderRowDefinition()
					.getCellBounds(Column.this.getIndex(), null, bounds);
					t = bounds.top;
				}
				return t;
			}

			@Override
			public int getWidth() {
				int w = 0;
				GridBase<? extends Column> grid = getGrid();
				if (grid != null) {
					Rect bounds = new Rect();
					grid.getCellsLayoutManager().getHeaderRowDefinition()
						.getCellBounds(Column.this.getIndex(), null, bounds);
					w = bounds.width();
				}
				return w;
			}

			@Override
			public int getHeight() {
				int h = 0;
				GridBase<? extends Column> grid = getGrid();
				if (grid != null) {
					Rect bounds = new Rect();
					grid
					.getCellsLayoutManager()
					.getHeaderRowDefinition()
					.getCellBounds(Column.this.getIndex(), null, bounds);
					h = bounds.height();
				}
				return h;
			}

			protected void onDraw(Canvas canvas) {
				Rect bounds = new Rect(0, 0, getWidth(), getHeight());

				GridBase<? extends Column> grid = Column.this.getGrid();

				if (grid != null) {
					GridElements.TextCellTemplate.drawBackgroundDrawable(canvas,
							grid._headerHolderDrawable, 
							grid.getCellDrawableState(Column.this, -1), bounds);
				}

				// The background is drawn at local bounds, but the template receives content-space
				// bounds.
				bounds.offset(getActualLeft(), 0);

				if (_headerCellTemplate != null) {
					Object params = getCellTemplateParams(-1,
							false, false, bounds, _titleData);
					_headerCellTemplate.onDrawCell(canvas, Column.this, -1,
							false, false, bounds, _titleData, params);
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return onHeaderTouchEvent(event);
			}

		};

		/**
		 * Returns associated {@link Grid} object.
		 */
		public GridBase<? extends Column> getGrid() {
			return (_grid != null) ? _grid.getGridView() : null;
		}

		/**
		 * Called every time when header is being touched. Passes the event to
		 * the grid.
		 */
		protected boolean onHeaderTouchEvent(MotionEvent event) {
			GridBase<? extends Column> grid = getGrid();
			return ((grid != null) && grid.onHeaderTouchEvent(event, this));
		}

		public void invalidateHeader() {
			_header.invalidate();
		}

		/**
		 * Used for layout management.
		 * 
		 * @return Layout parameters for this column assigned by current
		 *         {@link CellsLayoutBase}.
		 */
		public CellsLayoutBase.CellLayoutParams getCellLayoutParams() {
			return _cellLayoutParams;
		}
	}
	
	private Font _headerFont;
	
	/**
	 * Returns font for displaying columns' header titles.
	 */
	public Font getHeaderFont() {
		return _headerFont;
	}
	
	/**
	 * Sets new font for header titles of the columns.
	 */
	public void setHeaderFont(Font font) {
		// The font is replaced only when it differs. A redraw is skipped while any column is being
		// edited.
		if (font != getHeaderFont()) {
			if (font == null) {
				throw new NullPointerException();
			}
			_headerFont = font;
			boolean bEdited = false;
			int cols = getColumnsCount();
			for (int i = 0; i < cols; i++) {
				if (getColumn(i).isEdited()) {
					bEdited = true;
					break;
				}
			}
			if (!bEdited) {
				invalidate();
			}
		}
		
	}
	
	protected void onRowHeightChanged() {

	}
	
	protected void onColumnWidthChanged() {
	
	}
	
	public static abstract class CellsLayoutBase {
		
		public static class CellLayoutParams {

			/**
			 * Column for which layout parameters are associated.
			 */
			private Column _column = null;

			protected Column getColumn() {
				return _column;
			}
			
		}

		public enum ResizeGesture {
			ScrollGesture,
			ScaleGesture
		}
		
		public interface IRowDefinition {
			
			public int getFullRowHeight();
			
			public int getFullRowWidth();
			
			public void resizeToFullRowHeight(int fullRowHeight);

			public void getCellBounds(int column, Rect rowPadding, Rect cellRect);
			
		}
		
		/**
		 * Means to what cause manager is being notified about column set
		 * change.
		 */
		public enum ChangeAction {
			/**
			 * New column has been added.
			 */
			ColumnAdded,

			/**
			 * Some column has been removed.
			 */
			ColumnRemoved,

			/**
			 * Some column's visibility has been changed.
			 */
			ColumnVisibilityChanged
		}

		private GridBase<? extends Column> _grid = null;

		/**
		 * Returns associated {@link Grid} composite or null if this manager has
		 * not been yet assigned to a {@link Grid}.
		 */
		protected GridBase<? extends Column> getGrid() {
			return _grid;
		}

		/**
		 * Called to detach current manager from associated {@link Grid}.
		 */
		protected void detachFromGrid() {
			_grid = null;
		}

		/**
		 * Called to attach current manager to some {@link Grid} component.
		 */
		protected void attachToGrid(GridBase<? extends Column> grid) {
			_grid = grid;
		}

		/**
		 * Called to notify manager that column set assigned to the {@link Grid}
		 * has been changed.
		 */
		protected void onChange(ChangeAction action, Column changedColumn) {
			// Do nothing by default
		}

		public abstract CellLayoutParams getDefaultCellParams();
		
		public abstract IRowDefinition getHeaderRowDefinition();

		public abstract IRowDefinition getRowDefinition();
		
		public abstract void resizeColumn(ResizeGesture gesture, int columnIndex, float delta);
	}
	
	public static abstract class CellTemplate implements ICloneable {

		/**
		 * Called when {@link Cell} is being rendered. This method is responsible
		 * for cell content rendering. View dimensions and background drawable are
		 * not determined here. Use another means to do so like XML resources or
		 * {@link Cell}/{@link Row}/{@link Column} methods setVisible().
		 * 
		 * @param canvas
		 *            Canvas containing cell background drawable. Surface to draw
		 *            the cell in.
		 * @param column
		 *            Column that the cell belongs to.
		 * @param row
		 *            Row index of the drawn cell.
		 * @param selected
		 *            Flag showing that the cell should be drawn as 'selected'.
		 * @param editing
		 *            Flag showing that the cell should be drawn as 'editing'.
		 * @param cellRect
		 *            Rectangle to draw the cell in. Has to be recalculated during
		 *            cells' layout stage. See {@link Grid.CellsLayoutBase}.
		 * @param data
		 *            Data object accosiated with current cell.
		 * @param params
		 *            User-defined parameters object for current cell.
		 */
		protected abstract void onDrawCell(Canvas canvas, Column column,
				int row, boolean selected, boolean editing, Rect cellRect,
				Object data, Object params);

		/**
		 * Returns true if the template cell can be in edit mode. Otherwise it
		 * returns false.
		 */
		protected abstract boolean supportsEdit();

		/**
		 * Method required for data extracting from the editor. 
		 * 
		 * @param editor Active instance of {@link ICellEditor}.
		 * @param oldData Previous data for the editor.
		 * @param updateOriginal Flag signalling that original cell data should
		 * 		be updated during extracting from the editor.
		 * @return New data extracted from {@link editor} 
		 */
		protected abstract Object extractDataFromEditor(ICellEditor editor,
				Object oldData, boolean updateOriginal);
		
		protected final Object extractDataFromEditor(ICellEditor editor,
				Object oldData) {
			return extractDataFromEditor(editor, oldData, isSaveDataToOriginal());
		}

		/**
		 * Method which creates and initializes appropriate 
		 * {@link ICellEditor} for the cell.
		 * 
		 * @param host Host class for the editor. For example it may be a 
		 * {@link Grid}
		 * @param column Column object having the cell.
		 * @param row Row index for the cell.
		 * @param selected Flag signalling that the cell is selected.
		 * @param cellBounds Bounds rectangle for the cell.
		 * @param data Cell's data.
		 * @param x X hint for the editor.
		 * @param y Y hint for the editor.
		 * 
		 * @return {@link ICellEditor} object, appropriate for current cell.
		 */
		protected abstract ICellEditor onPrepareEditor(
				IEditHost host,
				Column column,
				int row,
				boolean selected, 
				Rect cellBounds,
				Object data, 
				Integer x, 
				Integer y,
				Object params);

		
		/**
		 * Creates a new object which is used as cell data drawing parameters.
		 * 
		 * @return Some instantiated subclass of {@link CellTemplateParams}
		 *         associated with this cell template class.
		 */
		protected abstract Object getDefaultCellParams(Column column, int row, boolean selected, boolean editing, Rect cellBounds, Object cellData);

		private boolean _saveDataToOriginal = true;

		/**
		 * Returns true if cell should be saved to original instance of his data
		 * 
		 * @return True if cell is saved to original instance of his data.
		 */
		public boolean isSaveDataToOriginal() {
			return _saveDataToOriginal;
		}

		/**
		 * Enables or disables saving new cell's data to original. By default
		 * saving is enabled.
		 * 
		 * @param saveDataToOriginal
		 *            Enabling cell's data saving.
		 */
		public void setSaveDataToOriginal(boolean saveDataToOriginal) {
			_saveDataToOriginal = saveDataToOriginal;
		}

		/**
		 * Gets current cell template text source.
		 * 
		 * @return the text color
		 */
		public abstract ColorStateList getTextColor();

		/**
		 * Sets the color for this template's text source.
		 * 
		 * @param textColor
		 *            Color to set for the text.
		 */
		public abstract void setTextColor(int textColor);

		/**
		 * Sets the color for this template's text. This color can be complex so it is
		 * given within {@link ColorStateList} object.
		 */
		public abstract void setTextColor(ColorStateList textColor);
		
		public CellTemplate() {
			
		}
		
	}
	
	/**
	 * Constant shows approximate tolerance when mouse event stays with ready to
	 * resize column start (just for a few pixels).
	 */
	private float getColumnResizeTolerance() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
				7.f, SystemInfo.getDisplayMetrics(getContext()));
	}
	
	/**
	 * Constant shows approximate tolerance inside a header
	 * when mouse event stays with ready to resize start (just for few pixels).
	 */
	private float getHeaderHeightInnerResizeTolerance() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
				12.f, SystemInfo.getDisplayMetrics(getContext()));
	}

	/**
	 * Constant shows approximate tolerance outside a header 
	 * when mouse event stays with ready to resize start (just for few pixels).
	 */
	private float getHeaderHeightOuterResizeTolerance() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
				5.f, SystemInfo.getDisplayMetrics(getContext()));
	}
	
	/**
	 * Physical component of the grid
	 */
	private class GridVisual extends Visual {

		private final int HEADERBACKCOLOR = BrandingHelper
				.getTableTitleColor(GridBase.this.getContext());

		/**
		 * Minimal pixel length of a scroller handle.
		 */
		private final int MINSCROLLERLENGTH = 15;

		/**
		 * Thickness of scrollers.
		 */
		private final int SCROLLERTHICKNESS = 10;

		/**
		 * Approximate tolerance when mouse event stays with ready to resize
		 * column start (just for few pixels).
		 */
		private final float COLUMNRESIZETOLERANCE = getColumnResizeTolerance();

		/**
		 * Approximate tolerance inside a header when mouse event stays with
		 * ready to resize start (just for few pixels). 
		 */
		private final float HEADERHEIGHTRESIZEINNERTOLERANCE = getHeaderHeightInnerResizeTolerance();

		/**
		 * Approximate tolerance outside a header when mouse event stays
		 * with ready to resize start (just for few pixels).
		 */
		private final float HEADERHEIGHTRESIZEOUTERTOLERANCE = getHeaderHeightOuterResizeTolerance();

		/**
		 * Identifies if header height is currently being resized
		 */
		private boolean _headerHeightResizing = false;
		
		/**
		 * Header element of the grid.
		 */
		private class GridHeader extends Visual {

			/**
			 * Detects scale gestures that resize the captured column.
			 */
			private ScaleGestureDetector _colResizeScaleGestureDetector;

			/**
			 * Tool for combined completion of column resize operation. It is
			 * used to measure resize factor for a single column.
			 */
			private GestureDetector _colResizeGestureDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {

				private TColumn _capturedColumn = null;

				private TColumn getColumnForResizeAt(float x, float y) {
					int colCount = getColumnsCount();
					CellsLayoutBase.IRowDefinition headeRowTemplate = 
							getCellsLayoutManager().getHeaderRowDefinition();
					Rect cellBounds = new Rect();
					float minDistance = -1.f;
					TColumn res = null;
					// Columns are scanned from last to first, and the closest right edge within
					// COLUMNRESIZETOLERANCE wins. A strictly smaller distance is needed to replace
					// the current result, so on equal distance the later (rightmost) column is
					// kept.
					for (int i = colCount - 1; i >= 0; i--) {
						headeRowTemplate.getCellBounds(i, null, cellBounds);

						TColumn column = getColumn(i);
						if (column.isVisible()) {
							float distance = Math.abs(cellBounds.right - x);
							if ((y >= cellBounds.top) && (y < cellBounds.bottom)
									&& (distance <= COLUMNRESIZETOLERANCE)) {
								// A minDistance of -1 marks that no candidate has been found yet.
								// Real distances are never negative, so the marker cannot collide
								// with a real value.
								if ((minDistance == -1.f)
										|| (distance < minDistance)) {
									res = column;
									minDistance = distance;
								}
							}
						}
					}
					return res;
				}

				@Override
				public boolean onDown(MotionEvent event) {
					// If a resizable edge is grabbed, any active edit is committed first, so the
					// editor is not left positioned over a column that is changing width.
					_capturedColumn = getColumnForResizeAt(event.getX()
							+ getGridScrollX(), event.getY());
					_colResizing = false;

					if (_capturedColumn != null) {
						endEdit();
						return true;
					}

					return false;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					boolean res = false;

					if (_capturedColumn != null) {
						// A drag turns into a column resize only when it is at least twice as
						// horizontal as vertical, in either direction. Once set, _colResizing
						// stays true for the rest of the gesture. With distanceY equal to zero the
						// ratio is infinite, or NaN when both are zero, and NaN never passes the
						// test.
						if (Math.abs(distanceX / distanceY) >= 2.f) {
							_colResizing = true;
						}

						if (_colResizing) {
							// The delta is measured from the captured column's current right edge,
							// not from the previous move event. Repeated moves therefore converge
							// on the finger position rather than accumulating. Example: a right
							// edge at 200 and a finger at 230 give a delta of 30.
							float delta = e2.getX()
									- (_capturedColumn._header.getLeft() + _capturedColumn._header
											.getWidth());
							getCellsLayoutManager().resizeColumn(
									CellsLayoutBase.ResizeGesture.ScrollGesture,
									_capturedColumn.getIndex(), delta);
							GridVisual.this.invalidate();
							res = true;
						}

					}
					return res;
				}
			});

			private GridBase<TColumn>.ColumnResizeScaleGestureListener _colResizeScaleGestureListener = 
					new ColumnResizeScaleGestureListener() {

				@Override
				public boolean onScaleBegin(ScaleGestureDetector detector) {
					// A pinch resizes a column only when the preceding DOWN landed on a column
					// header. Otherwise the scale gesture is refused.
					_colResizing = (_capturedColumn != null);
					return _colResizing;
				}

				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					boolean res = false;

					if (_capturedColumn != null) {
						Rect cellBounds = new Rect();
						int colIndex = _capturedColumn.getIndex();
						getCellsLayoutManager().getHeaderRowDefinition()
								.getCellBounds(colIndex, null, cellBounds);

						// The width change is proportional to the current width. Example: at 120
						// px wide with a scale factor of 1.1, the delta is 12 px.
						getCellsLayoutManager().resizeColumn(
								CellsLayoutBase.ResizeGesture.ScaleGesture,
								colIndex, cellBounds.width()
										* (detector.getScaleFactor() - 1.f));

						GridVisual.this.invalidate();

						res = true;
					}

					return res;
				}

				@Override
				public void onScaleEnd(ScaleGestureDetector detector) {
					_capturedColumn = null;
					_colResizing = false;

					if (recalcScroll()) {
						GridVisual.this.invalidate();
					}
				}
			};

			private boolean _colResizing = false;

			private GridHeader() {
				_backPaint.setStyle(Paint.Style.FILL);
				_backPaint.setColor(HEADERBACKCOLOR);
			}

			private TColumn getColumnAt(float x, float y) {
				int colCount = getColumnsCount();
				CellsLayoutBase.IRowDefinition headeRowTemplate = getCellsLayoutManager()
						.getHeaderRowDefinition();
				Rect cellBounds = new Rect();
				TColumn column;
				for (int i = 0; i < colCount; i++) {
					headeRowTemplate.getCellBounds(i, null, cellBounds);

					column = getColumn(i);
					if (column.isVisible()) {
						if ((y >= cellBounds.top) && (y < cellBounds.bottom)
								&& (x >= cellBounds.left)
								&& (x < cellBounds.right)) {
							return column;
						}
					}
				}

				return null;
			}

			@Override
			public int getWidth() {
				int res;

				// The header is at least as wide as the grid, and wider when the last column's
				// right edge extends beyond it.
				if (_columns.size() > 0) {
					Visual rightColumnHeader = _columns.get(_columns.size() - 1)._header;
					res = Math.max(rightColumnHeader.getLeft()
							+ rightColumnHeader.getWidth() - getLeft(),
							GridVisual.this.getWidth());
				} else {
					res = GridVisual.this.getWidth();
				}

				return res;
			}

			@Override
			public int getHeight() {
				return getCellsLayoutManager().getHeaderRowDefinition()
						.getFullRowHeight();
			}

			private Paint _backPaint = new Paint();

			@Override
			protected void onPreDraw(Canvas canvas) {
				canvas.drawRect(0.f, 0.f, getWidth(), getHeight(), _backPaint);
			}
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				switch (event.getAction())
				{
					// ACTION_DOWN resets the resize flag and picks the column under the finger for
					// pinch resizing. The x coordinate gets the horizontal scroll added, because
					// header cell bounds are in unscrolled content coordinates.
					case MotionEvent.ACTION_DOWN:
						_colResizing = false;
						_colResizeScaleGestureListener._capturedColumn = getColumnAt(
								event.getX() + getGridScrollX(), event.getY());
						break;
					// On release or cancel, the scroll is clamped again, since a column resize may
					// have shrunk the content below the current scroll offset.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						if (recalcScroll()) {
							GridVisual.this.invalidate();
						}
						break;
				}

				boolean handled = _colResizeGestureDetector.onTouchEvent(event);

			    handled |= _colResizeScaleGestureDetector.onTouchEvent(event);
			    // The header's own children get touch events only while no column resize is
			    // running. When a resize finishes with ACTION_UP, the wrapper is notified of the
			    // width change instead.
			    if (!_colResizing)
			    {
			        handled |= super.dispatchTouchEvent(event);
			    }
			    else
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					EventHelper.NotifyEvent(((IWrapped)GridBase.this).getWrapperPtr(), 
					EventType.OnCellsWidthChanged);
				}
				return handled;
			}
		}

		/**
		 * Horizontal scroll bar component of the grid.
		 */
		private Visual _horizontalScrollBar;

		public class VerticalScrollbar extends Visual {

			private Drawable _handleDrawable = null;
			private int _handleWidth = SCROLLERTHICKNESS;
			private int _handleHeight = -1;

			private float _offsetY;

			@Override
			public int getLeft() {
				// The scrollbar sits against the grid's right edge.
				return GridVisual.this.getLeft() + GridVisual.this.getWidth() - getWidth()
						+ 0;
			}

			@Override
			public int getTop() {
				return _cellsHolder.getTop();
			}

			@Override
			public int getWidth() {
				return _handleWidth;
			}

			@Override
			public int getHeight() {
				return _cellsHolder.getHeight();
			}

			protected void onDraw(Canvas canvas) {
				if (_handleDrawable != null) {
					_handleDrawable.setBounds(getVerticalScrollerRect());
					_handleDrawable.draw(canvas);
				}
			}

			private Rect getVerticalScrollerRect() {
				double yPercent = 0;

				int scrollerLength = getHeight();

				int maxScrollY = getMaxScrollY();
				int rowsFullHeight = getRowsFullHeight();

				// The handle length is proportional to the visible fraction, clamped to
				// [MINSCROLLERLENGTH, height], unless a fixed _handleHeight is set. Example: a 300
				// px view over 1200 px of rows gives a 75 px handle.
				if ((maxScrollY > 0) && (rowsFullHeight > 0)) {
					yPercent = _scrollY / (maxScrollY * 1.0f);

					// A positive _handleHeight fixes the handle length. -1 makes it proportional.
					if (_handleHeight > 0) {
						scrollerLength = _handleHeight;
					} else {
						scrollerLength = (int) (getHeight() * 1.0f
								/ rowsFullHeight * getHeight());
						scrollerLength = Math.max(MINSCROLLERLENGTH, Math.min(
								scrollerLength, getHeight()));
					}
				}

				// The handle's top is the free track length times the scroll fraction. Example:
				// 225 * 0.5 gives 113 after rounding up.
				int top = (int)Math.ceil((getHeight() - scrollerLength)
						* yPercent);
				Rect scrollerRect = new Rect(0, top, getWidth(), top
						+ scrollerLength);
				return scrollerRect;
			}

			public VerticalScrollbar() {
				_handleDrawable = GridBase.this.getResources().getDrawable(
						R.drawable.scrollbar_handle_vertical);
				_handleWidth = SCROLLERTHICKNESS;
			}

			public void setHandleDrawable(Drawable drawable,
					int handleWidth, int handleHeight) {
				_handleDrawable = drawable;
				_handleWidth = handleWidth;
				_handleHeight = handleHeight;
				invalidate();
			}

			public void setHandleDrawableResource(int resId, int handleWidth,
					int handleHeight) {
				setHandleDrawable(GridBase.this.getResources().getDrawable(resId),
						handleWidth, handleHeight);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (_fastScrollEnabled) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Rect rect = getVerticalScrollerRect();
						if (rect.contains((int) event.getX(), (int) event.getY())) {
							_offsetY = event.getY() - rect.top;
							setPermanentScrollBarsVisibility(true);

							return true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						scheduleScrollBarsHiding();
						return true;
					case MotionEvent.ACTION_MOVE:
						if (_handleDrawable != null) {
							Rect rect2 = getVerticalScrollerRect();
							float newTop = event.getY() - _offsetY; // new 'top'
																	// according
																	// to
																	// vertical
																	// scroller

							if (newTop >= getHeight() - rect2.height()) {
								setGridScrollSilent(_scrollX, getMaxScrollY());
								return true;
							}

							double yPercent = newTop
									/ (getHeight() - rect2.height());

							// Fast scroll snaps to whole rows: the scroll becomes the row index at
							// the handle position times the row height. The silent setter then
							// clamps it to the valid range.
							setGridScrollSilent(_scrollX,
									(int) (getRowsCount() * yPercent)
											* getFullRowHeight());
						}

						return true;
					}
				}

				return false;
			}

		}

		/**
		 * Vertical scroll bar component of the grid.
		 */
		private VerticalScrollbar _verticalScrollBar;

		/**
		 * Panel that contains grid cells.
		 */
		private class CellsHolder extends Visual {

			private Scroller _scroller = new Scroller(GridBase.this.getContext());
			private GestureDetector _scrollGestureDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling. The polling thread is interrupted and the
				// scroller is aborted so the content stops under the finger.
				if ((_scrollThread != null) && _scrollThread.isAlive()) {
					_scrollThread.interrupt();
					_scrollThread = null;
				}
				_scroller.abortAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				setGridScroll(_scrollX + (int) distanceX, _scrollY
						+ (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				int velX, velY;
				velX = velY = 0;
				// A fling moves along one axis only, whichever has the larger velocity, at twice
				// the reported speed. Velocities are negated because scroll offsets grow opposite
				// to finger motion.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					velX = (int) (-velocityX * 2);
				} else {
					velY = (int) (-velocityY * 2);
				}
				// The start position is nudged by one pixel in the fling direction. The handler
				// below aborts as soon as the scroller position equals the current scroll, so
				// without the nudge the first tick could stop the fling immediately.
				_scroller.fling(_scrollX + sign(velX), _scrollY
						+ sign(velY), velX, velY, 0, getMaxScrollX(), 0,
						getMaxScrollY());
				_scrollThread = new ScrollThread();
				_scrollThread.start();
				return true;
			}

		});

		class ScrollThread extends Thread {
			private boolean _isFinished = false;

			public void run() {

				while (!_isFinished) {
					// The thread only posts ticks to _scrollHandler, roughly every 100 ms. All
					// scroll state is changed on the handler's thread, not on this worker.
					_scrollHandler.sendMessage(_scrollHandler.obtainMessage());
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

			}

			public void setFinished() {
				_isFinished = true;
			}

		}

		private ScrollThread _scrollThread;

		private int sign(int value) {
			return (value > 0) ? 1 : ((value < 0) ? -1 : 0);
		}

		final Handler _scrollHandler = new Handler() {
			public void handleMessage(Message msg) {
				_scroller.computeScrollOffset();
				int scrollX = _scroller.getCurrX();
				int scrollY = _scroller.getCurrY();

				// A tick that produces no movement ends the animation. The thread is released once
				// the scroller reports that it is finished.
				if ((scrollX == _scrollX) && (scrollY == _scrollY)) {
					_scroller.abortAnimation();
				} else {
					setGridScroll(scrollX, scrollY);
				}

				if ((_scrollThread != null) && _scroller.isFinished()) {
					_scrollThread.setFinished();
					_scrollThread = null;
				}
			}
		};

			private boolean onCellTouchEvent(MotionEvent event) {
				_cellTapsListener.reset();

				float x = event.getX() + getGridScrollX();
				float y = event.getY() + getGridScrollY();

				// Touch coordinates are turned into content coordinates by adding the scroll
				// offsets before hit-testing cells.
				_cellTapsListener._column = getCellColumnAt(x, y);
				_cellTapsListener._row = getCellRowAt(x, y);

				// The listener receives a copy shifted into grid coordinates. The original event
				// is still needed, unshifted, by the taps detector.
				MotionEvent ev = MotionEvent.obtain(event);
				ev.offsetLocation(getLeft(), getTop());
				_cellTapsListener._prevHandled |= GridBase.this.onCellTouchEvent(ev,
						_cellTapsListener._column, _cellTapsListener._row);

				boolean handled = _celllTapsDetector.onTouchEvent(event);

				return _cellTapsListener._prevHandled || handled;
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				boolean handled = false;

			    // Before each new DOWN, the scale detector is fed a synthetic CANCEL so any
			    // half-finished pinch state is dropped. The same event object is then restored to
			    // DOWN, because the tap and scroll detectors below must still see the real action.
			    if (event.getAction() == MotionEvent.ACTION_DOWN)
			    {
			        event.setAction(MotionEvent.ACTION_CANCEL);
			        _rowsScaleGestureDetector.onTouchEvent(event);
			        event.setAction(MotionEvent.ACTION_DOWN);
			    }
			    handled |=  _rowsScaleGestureDetector.onTouchEvent(event);
			    // Cell taps and drag scrolling are skipped while a row pinch is in progress.
			    // Without this, a two-finger resize would also move the selection and scroll the
			    // grid.
			    if (!_rowsScaleGestureDetector.isInProgress())
			    {
			        handled |= onCellTouchEvent(event);
			        handled |= _scrollGestureDetector.onTouchEvent(event);
			    }
			    return handled;
			}

			private class CellOnTapsListener extends
					TapsDetector.SimpleTapsDetectorListener {

				protected boolean _prevHandled;
				protected Column _column = null;
				protected int _row = -1;

				public void reset() {
					_prevHandled = false;
					_column = null;
					_row = -1;
				}

			}

			private CellOnTapsListener _cellTapsListener = new CellOnTapsListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					if (_column != null) {
						int colIndex = _column.getIndex();
						if (_row >= 0) {
							// Touching a different cell that is already being edited is left to
							// its editor, so the edit is not ended by setCurrentCell.
							if ((colIndex != getCurrentColumn()) || (_row != getCurrentRow())) {
								if (_editInfo.isInEdit()) {
									if ((_editInfo._column.getIndex() == colIndex)
											&& (_editInfo._row == _row)) {
										// The touched cell is being edited: leave the event to the editor.
										return false;
									}
								}
							}
						}
						setCurrentCell(_row, colIndex);
					}
					return true;
				}

				@Override
				public void onDoubleTap() {
					boolean handled = false;
					
					// Grids that expose row ids first offer the double tap to the wrapper. Only if
					// that returns something other than Boolean true does a double tap on the
					// current cell start editing.
					if (GridBase.this instanceof IGridRowsId) {
						Object rowId = ((IGridRowsId) GridBase.this).getRowId(_row);
						if ((rowId != null) && (_column != null)) {
							Object res = EventHelper.NotifyOnGridCellDoubleClick(
									((IWrapped) GridBase.this).getWrapperPtr(),
									GridEventListener.boxRowId(rowId),
									_column.getIndex());
							if (res instanceof Boolean) {
								handled = (Boolean) res;
							}
						}
					}
					if (!handled) {
						if ((_column != null)) {
							int colIndex = _column.getIndex();
							if ((colIndex == getCurrentColumn()) && (_row == getCurrentRow())) {
								beginEdit();
							}
						}
					}
				}
			};

			private TapsDetector _celllTapsDetector = new TapsDetector(
					GridBase.this.getContext(), _cellTapsListener);

			private class RowsScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
				private int _fullRowHeightOld;

				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					endEdit();

					boolean res = false;

					CellsLayoutBase cellsLayout = getCellsLayoutManager();

					// Scale all rows
					int rowHeight = cellsLayout.getRowDefinition()
							.getFullRowHeight();

					float scaleFactor = detector.getScaleFactor();
					// Each scale step is clamped to the range [0.75, 1.25], so a single noisy
					// detector frame cannot collapse or blow up the row height.
					if (scaleFactor >= 1.f) {
						scaleFactor = Math.min(scaleFactor, 1.25f);
					} else {
						scaleFactor = Math.max(scaleFactor, 0.75f);
					}

					// Math.ceil keeps a slow zoom-in from stalling. Example: 40 * 1.01 = 40.4
					// rounds up to 41. Math.floor does the same for a slow zoom-out.
					int newRowHeight = (scaleFactor >= 1.f)
							? (int)Math.ceil(rowHeight * scaleFactor)
							: (int)Math.floor(rowHeight * scaleFactor);

					if (newRowHeight != rowHeight) {
						// The scroll position is kept as a fraction of the maximum scroll, so the
						// same relative part of the content stays in view after rows resize. If
						// getMaxScrollY() is 0, this is 0/0, which gives NaN, and the cast to int
						// makes _scrollY 0.
						float scrollYRate = getGridScrollY()
								/ (float) getMaxScrollY();
						cellsLayout.getRowDefinition().resizeToFullRowHeight(
								newRowHeight);

						_scrollY = (int) (getMaxScrollY() * scrollYRate);

						GridVisual.this.invalidate();

						res = true;
					}

					return res;
				}

				@Override
				public boolean onScaleBegin(ScaleGestureDetector detector) {
					endEdit();
					CellsLayoutBase cellsLayout = getCellsLayoutManager();
					_fullRowHeightOld = cellsLayout.getRowDefinition()
							.getFullRowHeight();
					return true;
				}

				@Override
				public void onScaleEnd(ScaleGestureDetector detector) {
					CellsLayoutBase cellsLayout = getCellsLayoutManager();

					int _fullRowHeightNew = cellsLayout.getRowDefinition()
							.getFullRowHeight();
					// onRowHeightChanged fires once per gesture and only when the height actually
					// differs from the value captured at onScaleBegin, not on every onScale step.
					if (_fullRowHeightOld != _fullRowHeightNew) {
						onRowHeightChanged();
					}
				}

			}

			/**
			 * Detects scale gestures that resize the rows.
			 */
			private ScaleGestureDetector _rowsScaleGestureDetector;

			private RowsScaleGestureListener _rowsScaleGestureListener = 
					new RowsScaleGestureListener();

			@Override
			public int getTop() {
				return _header.getTop() + _header.getHeight();
			}

			protected void onDraw(Canvas canvas) {
				int firstRow;
				int lastRow;

				int fullRowHeight = getFullRowHeight();

				Rect clipBounds = canvas.getClipBounds();
				// Only rows intersecting the clip are drawn. Example: with a row height of 40,
				// scroll 100 and a clip of 0..200, rows 2 through 7 are drawn, capped at the last
				// row. A zero row height would throw here.
				firstRow = (clipBounds.top + getGridScrollY()) / fullRowHeight;
				lastRow = (clipBounds.bottom + getGridScrollY())
						/ fullRowHeight;

				lastRow = Math.min(lastRow, getRowsCount() - 1);

				Rect rowBounds = new Rect();

				for (int r = firstRow; r <= lastRow; r++) {
					int top = r * fullRowHeight - getGridScrollY();

					rowBounds.set(0, top, getFullContentWidth(), top
							+ fullRowHeight);

					canvas.save();

					// Each row is clipped and translated so drawRow works in row-local
					// coordinates. A row whose clip is empty is skipped.
					if (canvas.clipRect(rowBounds)) {
						canvas.translate(rowBounds.left, rowBounds.top);
						drawRow(canvas, r, rowBounds);
					}

					canvas.restore();
				}

			}

			private void drawRow(Canvas canvas, int r, Rect rowBounds) {
				int columnsCount = getColumnsCount();

				CellsLayoutBase.IRowDefinition rowDef = getCellsLayoutManager()
						.getRowDefinition();
				Rect rowPadding = prepareRowBackground(r);
				Drawable d = getRowBackgroundDrawable();

				if (d != null) {
					d.draw(canvas);
				}

				canvas.save();
				canvas.clipRect(rowPadding.left, rowPadding.top,
						getFullContentWidth() - rowPadding.right,
						getFullRowHeight() - rowPadding.bottom);

				Rect cellBounds = new Rect();
				Rect globalCellBounds = new Rect();
				for (int c = 0; c < columnsCount; c++) {
					Column col = getColumn(c);
					rowDef.getCellBounds(c, rowPadding, cellBounds);
					// Columns whose bounds fall completely outside the horizontal view are skipped
					// before any clipping or drawing.
					if (col.isVisible() && (cellBounds.right >= 0)
							&& (cellBounds.left - getGridScrollX() <= getWidth())) {

						cellBounds.offset(-getGridScrollX(), 0);

						canvas.save();

						if (canvas.clipRect(cellBounds)) {
							canvas.translate(cellBounds.left, cellBounds.top);
							globalCellBounds.set(cellBounds);
							// Cell templates receive bounds in cells-holder coordinates, even
							// though the canvas has already been translated to the cell's origin.
							globalCellBounds.offset(rowBounds.left,
									rowBounds.top);

							drawCell(canvas, r, c, globalCellBounds);
						}

						canvas.restore();
					}
				}

				canvas.restore();
			}

			private void drawCell(Canvas canvas, int r, int c, Rect cellRect) {
				Object cellData = getCellData(c, r);
				Column col = getColumn(c);

				Rect cellPadding = new Rect(0, 0, 0, 0); // Initialize to zero
															// padding
				Rect cellBounds;

				// The holder drawable is drawn in cell-local coordinates, and its padding is used
				// to inset the clip for the content.
				if (_cellHolderDrawable != null) {
					_cellHolderDrawable.setBounds(0, 0, cellRect.width(),
							cellRect.height());
					if (_cellHolderDrawable.isStateful()) {
						_cellHolderDrawable.setState(getCellDrawableState(col,
								r));
					}
					_cellHolderDrawable.draw(canvas);
					_cellHolderDrawable.getPadding(cellPadding);
				}

				cellBounds = col.getCellBounds(r);

				canvas.save();

				if (canvas.clipRect(cellPadding.left, cellPadding.top,
						cellRect.width() - cellPadding.right, cellRect.height()
								- cellPadding.bottom)) {
					canvas.translate(cellPadding.left, cellPadding.top);

					GridBase.this.preDrawCell(canvas, col, r, cellBounds, cellData);
					col.drawCell(canvas, r, cellBounds, cellData);
				}

				canvas.restore();

				GridBase.this.postDrawCell(canvas, col, r, cellRect, cellData);
			}

			public Column getCellColumnAt(float x, float y) {
				int rX = (int) x;

				CellsLayoutBase.IRowDefinition rowTemplate = getCellsLayoutManager()
						.getRowDefinition();

				int row = getCellRowAt(x, y);
				// rY becomes the y offset within the row, because row definitions report cell
				// bounds relative to their own row.
				int rY = (int) y
						- ((row >= 0) ? rowTemplate.getFullRowHeight() * row
								: 0);

				int columnsCount = getColumnsCount();

				Rect rowPadding = prepareRowBackground(row);
				Rect cellBounds = new Rect();
				for (int c = 0; c < columnsCount; c++) {
					Column column = getColumn(c);
					if (column.isVisible()) {
						rowTemplate.getCellBounds(c, rowPadding, cellBounds);

						if (cellBounds.contains(rX, rY)) {
							return getColumn(c);
						}
					}
				}

				return null;
			}

			public int getCellRowAt(float x, float y) {
				CellsLayoutBase.IRowDefinition rowTemplate = getCellsLayoutManager()
						.getRowDefinition();

				// A y outside the rows, including negative values or values past the last row,
				// maps to -1.
				int row = (int) (y / rowTemplate.getFullRowHeight());

				if ((row < 0) || (row >= getRowsCount())) {
					row = -1;
				}

				return row;
			}

		}

		/**
		 * Scrollable cells area.
		 */
		private CellsHolder _cellsHolder;

		/**
		 * Header of the grid.
		 */
		private GridHeader _header;

		/**
		 * Columns of the grid.
		 */
		private ArrayList<TColumn> _columns = new ArrayList<TColumn>();

		/**
		 * Horizontal scroll position of the grid.
		 */
		private int _scrollX = 0;

		/**
		 * Vertical scroll position of the grid.
		 */
		private int _scrollY = 0;

		/**
		 * Current column
		 */
		private int _currentColumn = -1;

		/**
		 * Current row
		 */
		private int _currentRow = -1;

		/**
		 * Creates a grid visual element.
		 */
		public GridVisual() {
			_header = new GridHeader();

			_cellsHolder = new CellsHolder();

			_verticalScrollBar = new VerticalScrollbar();

			_horizontalScrollBar = new Visual() {
				private Drawable _handle = null;

				@Override
				public int getTop() {
					return GridVisual.this.getTop() + GridVisual.this.getHeight() - getHeight();
				}

				@Override
				public int getWidth() {
					return _cellsHolder.getWidth();
				}

				@Override
				public int getHeight() {
					return SCROLLERTHICKNESS;
				}

				@Override
				protected void onDraw(Canvas canvas) {
					if (_handle == null) {
						_handle = GridBase.this.getResources()
								.getDrawable(
										R.drawable.scrollbar_handle_horizontal);
					}

					_handle.setBounds(getHorizontalScrollerRect());
					_handle.draw(canvas);
				}

				private Rect getHorizontalScrollerRect() {
					int maxScrollX, contentWidth, scrollerLength;
					Rect scrollerRect;
					double xPercent;

					xPercent = 0;
					scrollerLength = getWidth();
					maxScrollX = getMaxScrollX();
					contentWidth = getFullContentWidth();
					if ((maxScrollX > 0) && (contentWidth > 0)) {
						xPercent = _scrollX / (maxScrollX * 1.f);
						// The horizontal handle uses the same proportional length as the vertical
						// one. Example: 400 px visible of 1000 px of content gives a 160 px
						// handle.
						scrollerLength = (int)(getWidth() * 1.f / contentWidth * getWidth());
						scrollerLength = Math.max(MINSCROLLERLENGTH, Math.min(
								scrollerLength, getWidth()));
					}

					int left = (int)Math.ceil((getWidth() - scrollerLength) * xPercent);
					scrollerRect = new Rect(left, 0, left + scrollerLength,
							getHeight());

					return scrollerRect;
				}
			};

			/**
			 * Gesture detector for header height resizing and long presses.
			 */
			_gestureDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {

						private boolean _headerCaptured = false; 

						@Override
						public boolean onDown(MotionEvent event) {
							//Checking the start of a header resizing operation
							_headerHeightResizing = false; 
							_headerCaptured = false; 
							int headerBottom = (_header.getTop() + _header.getHeight());
							// A header-resize grab is accepted within
							// HEADERHEIGHTRESIZEINNERTOLERANCE above the header's bottom edge, or
							// HEADERHEIGHTRESIZEOUTERTOLERANCE below it.
							if (((event.getY() <= headerBottom) && 
									(Math.abs(headerBottom - event.getY()) <= HEADERHEIGHTRESIZEINNERTOLERANCE)) ||
								((event.getY() > headerBottom) && 
									(Math.abs(headerBottom - event.getY()) <= HEADERHEIGHTRESIZEOUTERTOLERANCE)))
								_headerCaptured = true; 
							return true;
						}

						@Override
						public void onLongPress(MotionEvent e) {
							if (longClickListener != null) 
								longClickListener.onLongClick(GridBase.this); 
						}

						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							boolean result = false;

							//Starting to resize the header if it has been captured and the scroll is steep enough
							if (_headerCaptured)
								_headerHeightResizing |= (Math.abs(distanceY / distanceX) >= 1.5f); 
							
							_headerCaptured = false; 
							//Process a header resizing
							int headerBottom = (_header.getTop() + _header.getHeight());
							if (_headerHeightResizing) {
								result = true;

								float delta = e2.getY() - headerBottom; 
								CellsLayoutBase.IRowDefinition headeRowTemplate = 
										getCellsLayoutManager().getHeaderRowDefinition();
								// The new header height is capped so that at least
								// HEADERHEIGHTRESIZEOUTERTOLERANCE of the grid stays below the
								// header for cells.
								int newHeaderRowHeight = (int)Math.ceil(
										headeRowTemplate.getFullRowHeight() + delta);
								headeRowTemplate.resizeToFullRowHeight(
										Math.min(newHeaderRowHeight, 
												(int)(getHeight() - HEADERHEIGHTRESIZEOUTERTOLERANCE))); 
								recalcScroll();
								invalidate();
							}

							return result;
						}

					});

			_header._colResizeScaleGestureDetector = new ScaleGestureDetector(
					GridBase.this.getContext(), _header._colResizeScaleGestureListener);

			_cellsHolder._rowsScaleGestureDetector = new ScaleGestureDetector(
					GridBase.this.getContext(), _cellsHolder._rowsScaleGestureListener);

			addVisual(_header);
			addVisual(_cellsHolder);
			_verticalScrollBar.setVisible(false);
			addVisual(_verticalScrollBar);
			_horizontalScrollBar.setVisible(false);
			addVisual(_horizontalScrollBar);

		}

		public GridBase<? extends Column> getGridView() {
			return GridBase.this;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				setCurrentCell(_currentRow - 1, _currentColumn);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				setCurrentCell(_currentRow + 1, _currentColumn);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				setCurrentCell(
						_currentRow,
						getNextVisibleColumn(_currentColumn));
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				setCurrentCell(
						_currentRow,
						getPrevVisibleColumn(_currentColumn));
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				beginEdit();
				break;
			default:
				return super.onKeyDown(keyCode, event);
			}

			return true;
		}

		@Override
		public int[] getDrawableState() {
			return GridBase.this.getDrawableState();
		}

		private GestureDetector _gestureDetector;

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			boolean handled = false;

			handled |= _gestureDetector.onTouchEvent(event);
		    // The header-height gesture detector always sees the event first. Children receive it
		    // unchanged only while no header resize is active.
		    if (!_headerHeightResizing)
		        handled |= super.dispatchTouchEvent(event);
		    else
			{
		        int action = event.getAction(); 
		        // While the header height is being dragged, children get a CANCEL instead of the
		        // real event so they drop their own gestures. The original action is put back
		        // afterwards because the caller still owns the event.
		        event.setAction(MotionEvent.ACTION_CANCEL); 
		        handled |= super.dispatchTouchEvent(event);
		        event.setAction(action);
			}
		    return handled;
		}

	    @Override
		protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas); 
	        if (!GridBase.this.isEnabled()) {
	            canvas.drawColor(GridBase.this.getContext().getResources().getColor(R.color.control_disabled)); 
	        }
	    }
	}

	private interface OnColumnWidthChanged {

		/**
		 * Performs defined actions when width of a column is being changed.
		 * 
		 * @return True if the listener has handled column width change.
		 *         False otherwise.
		 */
		boolean onColumnWidthChanged();
	}

	/**
	 * Helper class for resizing column with scale gesture.
	 */
	private class ColumnResizeScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		protected TColumn _capturedColumn;
	}
	
	/**
	 * Information about editing cell. Defines a {@link Column} and a row which
	 * are being edited. Provides means to manage editor of choice: begin it,
	 * end, etc according to the editing parameters assigned to this info-class.
	 * For details see description of {@link ICellEditor} and
	 * {@link CellTemplate#onPrepareEditor()} methods. Called only for
	 * {@link TColumn._cellTemplate}, not for a header cell.
	 */
	private class EditInfo{

		private Column _column = null;

		private int _row = -1;

		private ICellEditor _editor = null;

		private Object _originalData = null;

		public EditInfo() {

		}

		public void setInfo(Column column, int row, ICellEditor editor,
				Object originalData) {
			if (column == null) {
				throw new InvalidParameterException();
			}

			if (row < 0) {
				throw new InvalidParameterException();
			}

			if (editor == null) {
				throw new InvalidParameterException();
			}

			_column = column;
			_row = row;
			_editor = editor;

			_originalData = originalData;
		}

		public Column getColumn() {
			return _column;
		}

		public int getRow() {
			return _row;
		}

		public ICellEditor getEditor() {
			return _editor;
		}

		public Object getOriginalData() {
			return _originalData;
		}

		public boolean isInEdit() {
			return _editor != null;
		}

		public void clear() {
			_column = null;
			_row = -1;
			_editor = null;
			_originalData = null;
		}

	}

	/**
	 * Returns the number of rows of the grid.
	 */
	public abstract int getRowsCount();

	/**
	 * Physical component of the grid holding header, cells and scroll bars.
	 */
	private GridVisual _grid;

	/**
	 * Simple template for cell's layout implementation.
	 */
	private CellsLayoutBase _cellsLayoutManager;

	public CellsLayoutBase getCellsLayoutManager() {
		return _cellsLayoutManager;
	}

	private Drawable _cellHolderDrawable = null;

	/**
	 * Returns the drawable drawn behind each cell.
	 * 
	 */
	public Drawable getCellHolderDrawable() {
		return _cellHolderDrawable;
	}

	public void setCellHolderDrawable(Drawable cellHolderDrawable) {
		_cellHolderDrawable = cellHolderDrawable;
		invalidate();
	}

	public void setCellHolderResource(int resId) {
		setCellHolderDrawable(getResources().getDrawable(resId));
	}
	
	private Drawable _headerHolderDrawable = null;

	public Drawable getHeaderHolderDrawable() {
		return _headerHolderDrawable;
	}
	
	public void setHeaderHolderDrawable(Drawable cellHolderDrawable) {
		_headerHolderDrawable = cellHolderDrawable;
		invalidate();
	}

	public void setHeaderHolderResource(int resId) {
		setHeaderHolderDrawable(getResources().getDrawable(resId));
	}
	
	private Drawable _rowBackgroundDrawable = null;

	public Drawable getRowBackgroundDrawable() {
		return _rowBackgroundDrawable;
	}

	public void setRowBackgroundDrawable(Drawable rowBackgroundDrawable) {
		_rowBackgroundDrawable = rowBackgroundDrawable;
		invalidate();
	}

	public void setRowBackgroundResource(int resId) {
		setRowBackgroundDrawable(getResources().getDrawable(resId));
	}

	private boolean _isSelected = false;

	public boolean getSelected() {
		return _isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		_isSelected = isSelected;
		setBackgroundResource(R.drawable.treegrid_selected);
	}

	private boolean _isBordered = false;

	public boolean isBordered() {
		return _isBordered;
	}
		
	@Override
	public void setBackgroundResource(int resid) {
		if (resid == R.drawable.grid_background_border)
			_isBordered = true; 
		else
		if (resid == R.drawable.treegrid_default)
			_isBordered = false; 
		if (_isSelected)
			super.setBackgroundResource(R.drawable.treegrid_selected); 
		else
		if (_isBordered)
			super.setBackgroundResource(R.drawable.grid_background_border); 
		else
			super.setBackgroundResource(R.drawable.treegrid_default); 
	}
	
	/**
	 * Returns measures of current grid control. Note that grid is ACTUALLY
	 * taking space defined by these measures.
	 */
	private ViewMeasures _measures = new ViewMeasures(this);

	public ViewMeasures getMeasures() {
		return _measures;
	}
	
	/**
	 * Returns full height of a row.
	 */
	public int getFullRowHeight() {
		return getCellsLayoutManager().getRowDefinition().getFullRowHeight();
	}

	/**
	 * Returns count of columns of this {@link Grid}, including columns set as
	 * invisible.
	 */
	public int getColumnsCount() {
		return (_grid._columns != null) ? _grid._columns.size() : 0;
	}

	/**
	 * Returns count of visible columns of this {@link Grid}.
	 */
	public int getVisibleColumnsCount() {
		int res = 0;

		for (Column column : _grid._columns) {
			if (column.isVisible()) {
				res++;
			}
		}

		return res;
	}

	/**
	 * Contains all information about editing cell: what {@link Column} it
	 * belongs to, which row is being edited, its editor, etc.
	 */
	private EditInfo _editInfo = new EditInfo();

	public void insertColumn(int index, TColumn column) {
		if (column == null) {
			throw new NullPointerException();
		}

		// A column can belong to one grid only. removeColumn clears this link so the column can be
		// added again.
		if (column._grid != null) {
			throw new InvalidParameterException("column can be assigned to the only grid");
		}

		column._grid = _grid;
		column._cellLayoutParams = getCellsLayoutManager().getDefaultCellParams();

		_grid._columns.add(index, column);

		getCellsLayoutManager().onChange(
				CellsLayoutBase.ChangeAction.ColumnAdded, column);

		_grid._header.addVisual(column._header);

		_grid.invalidate();
	}

	public void addColumn(TColumn column) {
		insertColumn(_grid._columns.size(), column);
	}

	public TColumn getColumn(int index) {
		return _grid._columns.get(index);
	}

	public boolean removeColumn(int index) {
		boolean res;

		if ((index >= 0) && (index < getColumnsCount())) {
			endEdit();
			// The header visual is detached before the column is unlinked and removed, so indexes
			// still match the layout manager.
			_grid._header.removeChild(_grid._columns.get(index)._header);
			_grid._columns.get(index)._grid = null;
			Column removedColumn = _grid._columns.remove(index);

			getCellsLayoutManager().onChange(
					CellsLayoutBase.ChangeAction.ColumnRemoved, removedColumn);

			if (index < _grid._currentColumn) {
				_grid._currentColumn--;
			}
			recalcCurrentCell();

			recalcScroll();

			_grid.invalidate();

			res = true;
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * Returns maximum horizontal scroll of the grid's content.
	 */
	public int getMaxScrollX() {
		return Math.max(0, getFullContentWidth() - _grid.getWidth());
	}

	/**
	 * Returns maximum vertical scroll data that differs the last visible row
	 * from the beginning of grid's displayable rectangle.
	 */
	public int getMaxScrollY() {
		// With no visible columns, vertical scrolling is disabled entirely, whatever the row
		// count.
		if (getVisibleColumnsCount() > 0) {
			return Math.max(0, getRowsFullHeight() - _grid._cellsHolder.getHeight());

		}

		return 0;
	}

	/**
	 * Sets scroll data to show in grid.
	 */
	public boolean setGridScroll(int scrollX, int scrollY) {

		// Scroll bars are only shown, and their hiding rescheduled, when the scroll actually
		// changed.
		boolean res = setGridScrollSilent(scrollX, scrollY);

		if (res) {
			setPermanentScrollBarsVisibility(true);
			scheduleScrollBarsHiding();
		}

		return res;
	}

	/**
	 * Sets scroll data to show in grid without any additional stuff
	 * like showing scroll bars and etc.
	 */
	public boolean setGridScrollSilent(int scrollX, int scrollY) {

		boolean res = false;

		// Both axes are clamped to [0, max]. If neither requested value differs from the current
		// one, nothing is clamped and false is returned.
		if ((scrollX != _grid._scrollX) || (scrollY != _grid._scrollY)) {
			int maxScrollX = getMaxScrollX();
			_grid._scrollX = Math.min(maxScrollX, Math.max(0, scrollX));

			int maxScrollY = getMaxScrollY();
			_grid._scrollY = Math.min(maxScrollY, Math.max(0, scrollY));

			invalidate();

			res = true;
		}

		return res;
	}

	private final Handler _hideScrollBarsHandler = new Handler() {
		// Hiding runs through this Handler so the visibility change happens on the handler's
		// thread rather than on a pool thread.
		public void dispatchMessage(Message msg) {
			_grid._verticalScrollBar.setVisible(false);
			_grid._horizontalScrollBar.setVisible(false);
		}

	};

	/**
	 * Executor that schedules hiding of the scroll bars.
	 */
	private ScheduledThreadPoolExecutor _threadPool = createThreadPool();

	private ScheduledThreadPoolExecutor createThreadPool() {
		ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(10);
		pool.setKeepAliveTime(HIDESCROLLERSAFTER, TimeUnit.MILLISECONDS);
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	// This field is always contains the latest scheduled Task.
	ScheduledFuture<?> _hideScrollBarsTask = null;

	private final int HIDESCROLLERSAFTER = 2000;

	/**
	 * Any pending hide task is cancelled before a new one is scheduled, so the bars hide 2000 ms
	 * after the last scroll, not the first.
	 */
	private void scheduleScrollBarsHiding() {
		setPermanentScrollBarsVisibility(true);
		_hideScrollBarsTask = _threadPool.schedule(_hideScrollBars,
				HIDESCROLLERSAFTER, TimeUnit.MILLISECONDS);
	}

	private Runnable _hideScrollBars = new Runnable() {
		public void run() {
			_hideScrollBarsHandler.sendMessage(_hideScrollBarsHandler
					.obtainMessage());
		}
	};

	/**
	 * Cancels the scheduled hiding of the scroll bars. Then it appoints the
	 * visibility of grid's scroll bars.
	 * 
	 * @param visible
	 *            True means scroll bars are visible, false - they are
	 *            invisible.
	 */
	private void setPermanentScrollBarsVisibility(boolean visible) {
		// Grid has hideScrollersTask field. This field always contains the
		// latest scheduled task of hiding scrollers. If we pass new task to the
		// thread pool we try to end the previous task.
		if (_hideScrollBarsTask != null) {
			_hideScrollBarsTask.cancel(true);
			_hideScrollBarsTask = null;
		}
		_threadPool.purge();
		_threadPool.remove(_hideScrollBars);

		// A bar is shown only along an axis that can actually scroll.
		if (getMaxScrollY() > 0) {
			_grid._verticalScrollBar.setVisible(visible);
		}

		if (getMaxScrollX() > 0) {
			_grid._horizontalScrollBar.setVisible(visible);
		}
	}

	/**
	 * Validates current scroll data and tries to rectify it if it is needed.
	 */
	public boolean recalcScroll() {
		// Only the upper bound is re-clamped here. This is for content that shrank, for example
		// after a column was removed or resized.
		int newScrollX = Math.min(getMaxScrollX(), _grid._scrollX);

		int newScrollY = Math.min(getMaxScrollY(), _grid._scrollY);

		boolean res;

		if ((newScrollX == _grid._scrollX) && (newScrollY == _grid._scrollY)) {
			res = false;
		} else {
			_grid._scrollX = newScrollX;
			_grid._scrollY = newScrollY;
			res = true;
		}

		return res;
	}

	/**
	 * Validates current selected cell and tries to rectify it if it is needed.
	 */
	public boolean recalcCurrentCell() {
		// Uses the column count as the upper bound for the column index. With zero rows or
		// zero columns, the index becomes -1.
		int newCurrentRow = Math.min(_grid._currentRow, getRowsCount() - 1);

		int newCurrentColumn = Math.min(_grid._currentColumn,
				getColumnsCount() - 1);

		boolean res;
		if ((newCurrentColumn == _grid._currentColumn)
				&& (newCurrentRow == _grid._currentRow)) {
			res = false;
		} else {
			_grid._currentRow = newCurrentRow;
			_grid._currentColumn = newCurrentColumn;
			res = true;
		}

		return res;
	}

	public int getCurrentRow() {
		return _grid._currentRow;
	}

	public int getCurrentColumn() {
		return _grid._currentColumn;
	}

	/**
	 * Returns horizontal scroll data of a grid.
	 */
	public int getGridScrollX() {
		return _grid._scrollX;
	}

	/**
	 * Returns vertical scroll data of a grid.
	 */
	public int getGridScrollY() {
		return _grid._scrollY;
	}

	/**
	 * Makes the cell selected and shows it, also makes current cell the
	 * selected cell.
	 */
	public final boolean setCurrentCell(int row, int column) {
		return setCurrentCell(row, column, true);
	}

	/**
	 * Makes the cell selected and shows it, also makes current cell the
	 * selected cell without calling cell change selection listener.
	 */
	protected final boolean setCurrentCellSilent(int row, int column) {
		return setCurrentCellSilent(row, column, true);
	}

	/**
	 * Makes the cell selected and shows it optionally. Also makes current cell
	 * the selected cell.
	 * 
	 * @param scrollToCell
	 *            If True, shows selected cell after changing
	 */
	public boolean setCurrentCell(int row, int column, boolean scrollToCell) {
		boolean cellChanged = setCurrentCellSilent(row, column, scrollToCell);
		if (cellChanged) {
			invokeCurrentCellChanged(row, column);
		}
		return cellChanged;
	}

	/**
	 * Invoke action listener and send to the listener new column and row. <br>
	 * Type of the listener: {@link #setOnCurrentCellChangedListener}
	 * 
	 * @param row
	 *            New row to be set.
	 * @param column
	 *            New column to be set.
	 */
	protected void invokeCurrentCellChanged(int row, int column) {
		if (_onCurrentCellChangedListener != null) {
			_onCurrentCellChangedListener.onAction(
					((column >= 0) && (column < getColumnsCount())) ? getColumn(column) : null,
							row);
		}
	}

	/**
	 * Makes the cell selected and shows it optionally. Also makes current cell
	 * the selected cell without calling cell change selection listener.
	 * 
	 * @param scrollToCell
	 *            If True, shows selected cell after changing
	 */
	private boolean setCurrentCellSilent(int row, int column,
			boolean scrollToCell) {
		boolean cellChanged = false;
		// Out-of-range requests leave the selection unchanged, but the grid may still scroll to
		// the current cell.
		if ((row >= 0) && (row < getRowsCount()) && (column >= 0)
				&& (column < getColumnsCount())) {
			if ((row != getCurrentRow()) || (column != getCurrentColumn())) {
				_grid._currentRow = row;
				boolean columnSet = false;
				// A hidden target column falls back to the nearest visible column on its left,
				// then on its right. If every column is hidden, _currentColumn keeps its old
				// value.
				for (int i = column; i >= 0; i--)
				{
					if (getColumn(i).isVisible())
					{
						_grid._currentColumn = i;
						columnSet = true;
						break;
					}
				}
				if (!columnSet)
				{
					for (int i = column; i < getColumnsCount(); i++)
					{
						if (getColumn(i).isVisible())
						{
							_grid._currentColumn = i;
							break;
						}
					}
				}
				// Changing cells commits any active edit.
				endEdit();
				invalidate();
				cellChanged = true;
			}
		}
		if (scrollToCell) {
			scrollTo(getCurrentRow(), getCurrentColumn());
		}
		return cellChanged;
	}

	/**
	 * Set current row and column to invalid ones; reset current selection.
	 */
	public void clearSelection() {
		if ((_grid._currentRow != -1) || (_grid._currentColumn != -1)) {
			_grid._currentRow = -1;
			_grid._currentColumn = -1;

			invokeCurrentCellChanged(_grid._currentRow, _grid._currentColumn);

			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout from a zero size scrolls the current cell into view, because earlier
		// scrollTo calls had no real size to work with.
		if ((oldw == 0) && (oldh == 0)) {
			scrollTo(getCurrentRow(), getCurrentColumn());
		}
	}
	@Override
	public void scrollTo(int row, int column) {
		if ((row >= 0) && (row < getRowsCount()) && (column >= 0)
				&& (column < getColumnsCount())) {
			int scrollX = getGridScrollX();
			int scrollY = getGridScrollY();
			// Automatically scrolling to the cell visibility
			Rect cellBounds = new Rect();

			getCellsLayoutManager().getRowDefinition().getCellBounds(column,
					prepareRowBackground(row), cellBounds);

			// Determine Y-allocation policy
			int rowTop = row * getFullRowHeight()
					- getGridScrollY();

			// Scrolls vertically just enough to show the whole cell: up to its top, or down so its
			// bottom meets the holder's bottom edge.
			if (cellBounds.top + rowTop < 0) {
				scrollY = getFullRowHeight() * row + cellBounds.top;
			} else if (cellBounds.bottom + rowTop >= _grid._cellsHolder.getHeight()) {
				scrollY = getFullRowHeight() * row - _grid._cellsHolder.getHeight()
						+ cellBounds.bottom;
			}

			// Define X-allocation policy
			int cellLeft = cellBounds.left - getGridScrollX();
			int cellWidth = cellBounds.width();
			int cellsHolderWidth = _grid._cellsHolder.getWidth();

			if (cellLeft < 0) {
				scrollX = cellBounds.left;
			} else if (cellLeft > cellsHolderWidth) {
				scrollX = cellBounds.left;
			} else if (cellLeft + cellWidth > cellsHolderWidth) {
				// A cell wider than the view is aligned by its left edge. Otherwise the view
				// scrolls until the cell's right edge is visible.
				if (cellWidth < cellsHolderWidth) {
					scrollX = cellBounds.left - cellsHolderWidth + cellWidth;
				} else {
					scrollX = cellBounds.left;
				}
			}

			setGridScroll(scrollX, scrollY);
		}

	}

	/**
	 * Returns first visible row score of a grid.
	 */
	public int getFirstVisibleRow() {
		// Rounds up, so a partly hidden top row does not count as visible. Example: scroll 50 with
		// a row height of 40 gives row 2.
		return (int)Math.ceil(getGridScrollY() / (double)getFullRowHeight());
	}

	/**
	 * Returns last visible row score of a grid.
	 */
	public int getLastVisibleRow() {
		// Counts only fully visible rows. Example: scroll 0, height 130 and rows of 40 give 3 - 1
		// = 2.
		return (getGridScrollY() + _grid._cellsHolder.getHeight())
				/ getFullRowHeight() - 1;
	}

	/**
	 * Returns full rows height.
	 */
	public int getRowsFullHeight() {
		return getFullRowHeight() * getRowsCount();
	}

	/**
	 * Returns full width of the grid.
	 */
	public int getFullContentWidth() {
		return Math.max(
				getCellsLayoutManager().getRowDefinition().getFullRowWidth(),
				getCellsLayoutManager().getHeaderRowDefinition()
						.getFullRowWidth());
	}

	/**
	 * Derived {@link GridBase} can override this method for the data buffered in
	 * some {@link Row} instance of that {@link Grid}.
	 * 
	 * @param column
	 *            Index of the {@link Column} that contains entry from {@link Row}.
	 * @param row
	 *            Index of the {@link Row} which contains entry from {@link Record}.
	 * @return Data associated with corresponding {@link Cell} of that
	 *         {@link Row}.
	 */
	public Object getCellData(int column, int row) {
		return null;
	}

	public final void setCellData(int column, int row, Object data) {
		setCellDataCore(column, row, data);
		invalidate();
	}

	protected void setCellDataCore(int columnIndex, int row, Object data) {
		// Do nothing by default
	}

	/**
	 * Finds the visible column previous to the column index.
	 * 
	 * @return Previous visible column index.
	 */
	public int getPrevVisibleColumn(int column) {
		for (int i = column - 1; i >= 0; i--) {
			if (getColumn(i).isVisible()) {
				return i;
			}
		}

		// If no visible column exists in that direction, the same index comes back.
		return column;
	}

	/**
	 * Finds next to the column index next visible index.
	 * 
	 * @return Next visible column index.
	 */
	public int getNextVisibleColumn(int column) {
		for (int i = column + 1; i < getColumnsCount(); i++) {
			if (getColumn(i).isVisible()) {
				return i;
			}
		}

		return column;
	}

	private OnCellTouchListener _cellTouchListener = null;

	private OnCellTouchListener _headerTouchListener = null;

	/* In-cell editing support section */

	/**
	 * Initiates editing of the current cell. See {@link beginEdit(int, int)}
	 * for details.
	 */
	public final boolean beginEdit() {
		return beginEdit(getCurrentColumn(), getCurrentRow());
	}

	/**
	 * Initiates cell editing procedure. Retrieves cell with given parameters
	 * and invokes internal method to edit it.
	 * 
	 * @param columnIndex
	 *            Column of the edited cell.
	 * @param row
	 *            Row of edited cell.
	 * @return True if edit process has been successfully initiated. False
	 *         otherwise.
	 */
	public final boolean beginEdit(int columnIndex, int row) {
		// No upper bound is checked here, so columnIndex must be below getColumnsCount().
		if ((columnIndex >= 0) && (row >= 0)) {
			TColumn column = getColumn(columnIndex);
			Rect cellBounds = column.getCellBounds(row);
			return beginEdit(column, row, cellBounds,
					getCellData(columnIndex, row), null, null);
		}

		return false;
	}

	/**
	 * Performs generation of new {@link ICellEditor} according to cell's
	 * editor. Also initiates in-cell editor view if {@link ICellEditor.isInline()} 
	 * returns true. Then it notifies editor about editing start then returns
	 * true.
	 * <p>
	 * Additionally it <u>ends (saves)</u> previous edit.
	 *
	 * @param column
	 *            Column of edited cell.
	 * @param row
	 *            Row of the edited cell.
	 * @param cellBounds
	 *            Bounds rectangle for the cell.
	 * @param data
	 *            Data buffered in requested cell.
	 * @param x
	 *            X hint for cell editor.
	 * @param y
	 *            Y hint for cell editor.
	 * @return True if edit process has been successfully initiated. False
	 *         otherwise.
	 */
	protected boolean beginEdit(Column column, final int row, Rect cellBounds,
			Object data, Integer x, Integer y) {
		// Manage previous editor
		endEdit();

		// Editing needs non-null data and a visible column. The cell is made current even when its
		// template cannot edit.
		if ((data != null) && (column != null) && column.isVisible()) {
			CellTemplate cellTemplate = column.getCellTemplate();

			setCurrentCell(row, column.getIndex());

			if ((cellTemplate != null) && cellTemplate.supportsEdit()) {
				
				boolean selected = ((column.getIndex() == getCurrentColumn()) && (row == getCurrentRow()));

				Object params = column.getCellTemplateParams(row, selected, true,
						cellBounds, data);
				
				ICellEditor editor = cellTemplate.onPrepareEditor(this,
						column, row, selected, cellBounds, data, x, y, 
						params);

				if (editor != null)
				{

					// A begin-edit listener returning true vetoes the edit, and no edit state is
					// stored.
					if ((_onBeginEditListener == null) || (!_onBeginEditListener.onAction(column, row))) {
						_editInfo.setInfo(column, row, editor, data);

						// Only inline editors that are Views get attached and subscribed. Other
						// editors are only activated.
						if (editor.isInline() && (editor instanceof View)) {
							// locate for editing and display it
							locateEditView((View)editor, cellBounds);
							addView((View)editor);
							subscribeForEditorEvents((View)editor);
						}

						editor.activate();

						return true;
					}
				}
				else
				{
					invalidate(); // Draw the deselection cell in a table
				}
			}
		}
		return false;
	}
	
	protected void subscribeForEditorEvents(View editor) {
		if (editor != null) {
			editor.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((v instanceof ICellEditor)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							endEdit();
							return true;
						case KeyEvent.KEYCODE_BACK:
							cancelEdit();
							return true;
						}
					}
					return false;
				}
			});
			editor.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if ((v instanceof ICellEditor) && (!hasFocus)) {
						endEdit();
					}
				}
			});
		}
	}

	protected void unsubscribeFromEditorEvents(View editor) {
		if (editor != null) {
			editor.setOnKeyListener(null);
			editor.setOnFocusChangeListener(null);
		}
	}

	protected void locateEditView(View editView, Rect cellBounds) {
		if (editView != null) {
			ViewGroup.LayoutParams lp = editView.getLayoutParams();
			if ((lp == null) || (!(lp instanceof ExactLayout.LayoutParams))) {
				lp = new ExactLayout.LayoutParams(cellBounds.left, cellBounds.top, cellBounds.width(),
						cellBounds.height());
				editView.setLayoutParams(lp);
			}

			
			((ExactLayout.LayoutParams)lp).setLocation(((ExactLayout.LayoutParams)lp).getLeft()
														+ _grid.getLeft() + _grid._cellsHolder.getLeft() - getGridScrollX(),
										   ((ExactLayout.LayoutParams)lp).getTop()
										   								+ _grid.getTop() + _grid._cellsHolder.getTop() - getGridScrollY());

		}
	}

	private OnCellEndEditListener _onEndEditListener;
	private OnCellActionListener _onBeginEditListener = null; 
	private OnCellActionListener _onCurrentCellChangedListener = null;
	private OnColumnWidthChanged _onColumnWidthChanged = null;
	
	public void setOnEndEditListener(OnCellEndEditListener onEndEditListener) {
		_onEndEditListener = onEndEditListener;
	}

	public void setOnBeginEditListener(OnCellActionListener onBeginEditListener) {
		_onBeginEditListener = onBeginEditListener;
	}

	public void setOnCurrentCellChangedListener(OnCellActionListener onCurrentCellChangedListener) {
		_onCurrentCellChangedListener = onCurrentCellChangedListener;
	}	
	
	@Override
	public void endEdit() {
		if (_editInfo.isInEdit()) {
			
			CellTemplate cellTemplate = _editInfo.getColumn()
					.getCellTemplate();

			// An end-edit listener returning true takes over saving. Otherwise the template
			// extracts data and writes it to the cell. Either way the edit is then torn down.
			if ((_onEndEditListener == null)
					|| (!_onEndEditListener.onEndEditAction(
							_editInfo.getColumn(), _editInfo.getRow(),
							_editInfo.getEditor(), _editInfo.getOriginalData()))) {
				if (cellTemplate != null) {
					Object data = cellTemplate.extractDataFromEditor(
							_editInfo.getEditor(), _editInfo.getOriginalData());

					setCellData(_editInfo.getColumn().getIndex(),
							_editInfo.getRow(), data);
				}
			}

			cancelEdit();
		}
	}

	@Override
	public void cancelEdit() {
		if (_editInfo.isInEdit()) {
			ICellEditor editor = _editInfo.getEditor();
			// The edit info is cleared before the editor is deactivated. Focus-loss callbacks that
			// call endEdit again therefore find no edit and do nothing.
			_editInfo.clear();
			requestFocus();

			editor.deactivate();

			if (editor.isInline() && (editor instanceof View)) {
				unsubscribeFromEditorEvents((View) editor);
				removeView((View) editor);
			}
			
			invalidate();
			
			requestFocus();
		}
	}

	
	@Override
	public void setEnabled(boolean enabled) {
		cancelEdit();
		super.setEnabled(enabled);
	}
	
	protected void preDrawCell(Canvas canvas, Column column, 
			int row, Rect cellBounds, Object cellData) {
	
	}
	
	protected void postDrawCell(Canvas canvas, Column column, 
			int row, Rect cellRect, Object cellData) {

	}
	
	protected boolean onCellTouchEvent(MotionEvent event, Column column, int row) {
		if (_cellTouchListener != null) {
			if ((column != null) && (row >= 0)) {
				return _cellTouchListener.onCellTouch(event, column, row);
			}
		}
		return false;
	}
	
	/**
	 * Notifies the header touch listener that header of some column is being
	 * touched.
	 * 
	 * @param event
	 *            Touch event to transmit to the listener.
	 * @param column
	 *            Grid column to which event belongs.
	 * @return True if the event has been handled by the listener. False
	 *         otherwise.
	 */
	protected boolean onHeaderTouchEvent(MotionEvent event, Column column) {
		if (_headerTouchListener != null) {
			return _headerTouchListener.onCellTouch(event, column, -1);
		}
		return false;
	}

	public final int [] getCellDrawableState(Column column, int row) {
		return onCreateCellDrawableState(column, row, 0);
	}
	
	protected int [] onCreateCellDrawableState(Column column, int row, int extraSpace) {
		if (extraSpace < 0) {
			throw new InvalidParameterException("extraSpace must be >= 0");
		}

		// Nine slots cover every state this method can add at once, plus room the caller reserves
		// through extraSpace.
		final int[] drawableState = new int [SELECTED_STATE_SET.length + 9 + extraSpace];

		int i = 0;

		if (hasFocus()) {
			drawableState[i++] = android.R.attr.state_focused;
		}

		if (hasWindowFocus()) {
			drawableState[i++] = android.R.attr.state_window_focused;
		}

		if (isEnabled()) {
			drawableState[i++] = android.R.attr.state_enabled;
		}

		// The header calls this with row -1, which suppresses all row states while keeping the
		// column states.
		if ((getCurrentColumn() == column.getIndex()) && (column.getIndex() >= 0)) {
			drawableState[i++] = R.attr.state_current_column;
		}

		if ((getCurrentRow() == row) && (row >= 0)) {
			drawableState[i++] = R.attr.state_current_row;
		}

		if (row >= 0) {
			// A single-row grid gets only state_first_row, because the two row-position states are
			// exclusive.
			if (row == 0) {
				drawableState[i++] = R.attr.state_first_row;
			} else if (row == getRowsCount() - 1) {
				drawableState[i++] = R.attr.state_last_row;
			}
		}
		
		int columnIndex = column.getVisibleIndex();
		if (columnIndex == 0) {
			drawableState[i++] = R.attr.state_first_column;
		}
		else if (columnIndex == getVisibleColumnsCount() - 1) {
			drawableState[i++] = R.attr.state_last_column;
		}
		
		if (_editInfo.isInEdit()) {
			if ((_editInfo.getColumn() == column) && (_editInfo.getRow() == row)) {
				drawableState[i++] = R.attr.state_editing;
			}
		}

		// The reserved extraSpace slots stay after the filled states for overriding subclasses to
		// fill.
		return StateSet.trimStateSet(drawableState, i + extraSpace);
	}

	public final int [] getRowDrawableState(int row) {
		return onCreateRowDrawableState(row, 0);
	}
	
	protected int [] onCreateRowDrawableState(int row, int extraSpace) {
		if (extraSpace < 0) {
			throw new InvalidParameterException("extraSpace must be >= 0");
		}

		final int[] drawableState = new int [SELECTED_STATE_SET.length + 5 + extraSpace];

		int i = 0;

		if (hasFocus()) {
			drawableState[i++] = android.R.attr.state_focused;
		}

		if (hasWindowFocus()) {
			drawableState[i++] = android.R.attr.state_window_focused;
		}

		if (isEnabled()) {
			drawableState[i++] = android.R.attr.state_enabled;
		}
		
		if ((getCurrentRow() == row) && (row >= 0)) {
			drawableState[i++] = R.attr.state_current_row;
		}

		if (row >= 0) {
			if (row == 0) {
				drawableState[i++] = R.attr.state_first_row;
			} else if (row == getRowsCount() - 1) {
				drawableState[i++] = R.attr.state_last_row;
			}
		}
		
		return StateSet.trimStateSet(drawableState, i + extraSpace);
	}
	
	public void setOnCellTouchListener(OnCellTouchListener cellTouchListener) {
		_cellTouchListener = cellTouchListener;
	}

	public void setOnHeaderTouchListener(OnCellTouchListener headerTouchListener) {
		_headerTouchListener = headerTouchListener;
	}

	
	/**
	 * Derived classes can override this method to modify cell template
	 * parameters.
	 * 
	 * @param params Parameters for a cell template.
	 * @param column Current cell column.
	 * @param row Current cell row.
	 * @param selected Flag indicating if this cell is currently selected.
	 * @param editing Flag indicating if this cell is currently being edited.
	 * @param cellBounds Current cell bounds rect.
	 * @param cellData Current cell data.
	 */
	protected void updateCellTemplateParams(Object params, 
			Column column, int row, boolean selected, boolean editing, 
			Rect cellBounds, Object cellData) {
		
	}
	
	private OnLongClickListener longClickListener = null;
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		longClickListener = l; 
	}

	/**
	 * Sizes and sets the state of the shared row background for the given row, and returns its
	 * padding. Cell bounds depend on that padding, so it must be called before laying out a row.
	 */
	private Rect prepareRowBackground(int row) {
		Drawable d = getRowBackgroundDrawable();
		Rect padding = new Rect();
		if (d != null) {
			CellsLayoutBase.IRowDefinition rowDef = getCellsLayoutManager().getRowDefinition();
			d.setBounds(0, 0, rowDef.getFullRowWidth(), rowDef.getFullRowHeight());
			if (d.isStateful()) {
				d.setState(getRowDrawableState(row));
			}
			d.getPadding(padding);
		}
		return padding;
	}
	
	public GridBase(Context context, CellsLayoutBase cellsLayoutManager) {
		super(context);

		if (cellsLayoutManager == null) {
			throw new NullPointerException();
		}

		// A layout manager can belong to one grid only.
		if (cellsLayoutManager.getGrid() != null) {
			throw new InvalidParameterException(
					"cellsLayoutManager must be assigned to the only GridBase");
		}

		// GridVisual must exist before the layout manager is attached and the setters run, because
		// they reach _grid.
		_grid = new GridVisual();
		getVisual().addVisual(_grid);

		_cellsLayoutManager = cellsLayoutManager;
		_cellsLayoutManager.attachToGrid(this);

		setDrawingCacheEnabled(true);

		setClickable(true);
		setLongClickable(true);

		setRowBackgroundDrawable(Drawables.getDrawable(getContext(), getResources(), 
				Drawables.DrawableId.grid_row_background));

		setCellHolderDrawable(Drawables.getDrawable(getContext(), getResources(),
				Drawables.DrawableId.grid_cell_holder));

		setHeaderHolderDrawable(Drawables.getDrawable(getContext(), getResources(),
				Drawables.DrawableId.grid_header_holder));

		_grid.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_grid.getBackgroundDrawable().setDither(true);
		setFastScrollEnabled(false);
		
		setBackgroundResource(R.drawable.treegrid_default);
	}

	private int _iconSize = L9Helper.getActiveIconSize();
	
	public void setIconSize(int iconSize) {
		if (_iconSize != iconSize) {
			_iconSize = iconSize;
			boolean bEdited = false;
			int cols = getColumnsCount();
			for (int i = 0; i < cols; i++) {
				if (getColumn(i).isEdited()) {
					bEdited = true;
					break;
				}
			}
			// Same rule as for the header font: no redraw while any column is in edit.
			if (!bEdited) {
				invalidate();
			}
		}
	}

	public int getIconSize() {
		return _iconSize; 
	}
	
	public GridBase(Context context, CellsLayoutBase cellsLayoutManager,
			int left, int top, int width, int height) {
		this(context, cellsLayoutManager);
		_measures.setMeasures(left, top, width, height);
	}

	/**
	 * True in case grid is in fast scroll mode. In this mode it is possible
	 * to move data on a grid by dragging vertical scroll bar.
	 */
	private boolean _fastScrollEnabled;
	
	public boolean isFastScrollEnabled() {
		return _fastScrollEnabled;
	}

	/**
	 * Enables/disables fast scroll mode. In this mode it is possible
	 * to move data on a grid by dragging vertical scroll bar.
	 * 
	 * @param fastScrollEnabled in case grid is in fast scroll mode
	 */
	public void setFastScrollEnabled(boolean fastScrollEnabled) {
		_fastScrollEnabled = fastScrollEnabled;
		if (_fastScrollEnabled)
		{
			_grid._verticalScrollBar.setHandleDrawableResource(
				R.drawable.scrollbar_handle_vertical_fastscroll,
			(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
				9.f, SystemInfo.getDisplayMetrics(getContext())), 
			(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
				7.f, SystemInfo.getDisplayMetrics(getContext()))); 
		}
		else
		{
			_grid._verticalScrollBar.setHandleDrawableResource(
				R.drawable.scrollbar_handle_vertical,
			11,
		   -1); 
		}
	}
}
