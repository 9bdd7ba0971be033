/*
 * Lays out one table row as a four-level tree of scrollable containers, columns, column rows and
 * cells, then paints it and maps touch points back to cells. measure() first rebuilds the schema
 * if it is stale, then runs a width pass and a height pass. Widths go into each item's
 * sharedMetrics, which every row shares. Heights go into per-row RowSpecificMetrics fetched from
 * the row. Both passes sum natural sizes bottom-up, then share the available space top-down.
 * Cached results are tracked by bits in _flags and reset through the notify methods. The two draw
 * methods and hitTest walk the same tree using the measured sizes, clipping to them and
 * translating by them.
 */
package ru.alleno.apwnd.tablebox.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.ViewConfiguration;

import java.util.Iterator;

class RowLayout {
	/**
	 * Output of hitTest: the cell under the point, and the innermost scrollable item whose offset
	 * was applied to reach it.
	 */
	static class HitTestResult {
		public RowSchema.Cell cell;
		public RowSchema.ScrollableSchemaItem scroll;
	}
	/**
	 * Cache-state bits in _flags; clearing one makes the next measure() redo that stage.
	 */
	private static final int FLAG_SCHEMA_ACTUAL = 1;
	private static final int FLAG_WIDTHS_MEASURED = 2;
	private static final int FLAG_HEIGHTS_MEASURED = 4;

	private TableBoxAdapterBase _adapter;

	private int _flags = 0;

	private RowSchema _rowSchema = new RowSchema();

	private int _measuredWidth = 0;

	private int _scrollGradientColor=Color.GRAY;

	private Shader _scrollGradientShader;
	private final int _gradientMaxWidth;

	private Paint _scrollGradientPaint;

	private Matrix _scrollGradientMatrix = new Matrix();

	public RowLayout(TableBoxAdapterBase adapter) {
		_adapter = adapter;
		// Gradient runs from x=0 to x=1 and is scaled per draw by a local matrix, from the colour
		// with alpha forced opaque to the same RGB with alpha zero.
		_scrollGradientShader = new LinearGradient(0, 0, 1, 0, _scrollGradientColor | 0xFF000000, _scrollGradientColor & 0x00FFFFFF, Shader.TileMode.CLAMP);
		// Upper bound for the edge-fade width, from the platform fading-edge length scaled for
		// screen density.
		_gradientMaxWidth = ViewConfiguration.get(_adapter.getContext()).getScaledFadingEdgeLength();
		_scrollGradientPaint = new Paint() {
			{
				setShader(_scrollGradientShader);
			}
		};
	}

	/**
	 * Rebuilds the schema from the adapter's columns and drops the adapter's row-specific data.
	 * Width and height results refer to the old schema objects, so both measured bits are cleared
	 * too.
	 */
	private void actualizeSchema() {
		if ((_flags & FLAG_SCHEMA_ACTUAL) == 0) {
			_adapter.clearRowSpecificData();
			_rowSchema.reset(_adapter.getColumns());
			_flags |= FLAG_SCHEMA_ACTUAL;
			_flags &= ~(FLAG_WIDTHS_MEASURED | FLAG_HEIGHTS_MEASURED);
		}
	}

	/**
	 * The heights bit is set first, so when schema and widths are unchanged, measureHeight only
	 * reruns for rows whose own heightsMeasured is false. actualizeSchema or a width change clears
	 * the bit again and forces a full height pass.
	 */
	public void measure(TableBoxAdapterBase.TableRowLayout row, int availableWidth) {
		_flags |= FLAG_HEIGHTS_MEASURED;
		actualizeSchema();
		measureWidth(row, availableWidth, row);
		measureHeight(row);
	}

	/**
	 * Re-measures at the last width used so painting never changes the layout width; the walk
	 * matches draw() but calls drawCellBackground.
	 */
	public void drawBackground(Canvas canvas, TableBoxAdapterBase.TableRowLayout row) {
		measure(row, _measuredWidth);

		canvas.save();
		for (RowSchema.ScrollableContainer scroll : _rowSchema.scrollColumns) {
			RowSpecificMetrics scrollMetrics = row.getRowSpecificMetrics(scroll);

			canvas.save();
			// Each level saves, clips to its measured width by this row's measured height, draws,
			// restores, then translates by its own size to reach the next sibling. Scroll offsets
			// are applied inside the clip so content moves while the visible window stays.
			if (canvas.clipRect(0, 0, scroll.sharedMetrics.measuredWidth, scrollMetrics.measuredHeight)) {
				canvas.translate(scroll.scrollX, 0);

				for (RowSchema.Column column : scroll.columns) {
					RowSpecificMetrics columnMetrics = row.getRowSpecificMetrics(column);

					canvas.save();
					if (canvas.clipRect(0, 0, column.sharedMetrics.measuredWidth, columnMetrics.measuredHeight)) {
						for (RowSchema.ColumnRow columnRow : column.rows) {
							RowSpecificMetrics rowMetrics = row.getRowSpecificMetrics(columnRow);

							canvas.save();
							if (canvas.clipRect(0, 0, columnRow.sharedMetrics.measuredWidth, rowMetrics.measuredHeight)) {
								canvas.translate(columnRow.scrollX, 0);

								for (RowSchema.Cell cell : columnRow.cells) {
									RowSpecificMetrics cellMetrics = row.getRowSpecificMetrics(cell);

									canvas.save();
									if (canvas.clipRect(0, 0, cell.sharedMetrics.measuredWidth, cellMetrics.measuredHeight))
										cell.col.drawCellBackground(canvas, row, cell.sharedMetrics, cellMetrics);
									canvas.restore();
									canvas.translate(cell.sharedMetrics.measuredWidth, 0);
								}
							}
							canvas.restore();
							// Drawn after restore, so the fade sits over the unshifted visible
							// edge rather than moving with the content.
							drawScrollingGradient(columnRow, canvas, scrollMetrics);

							// Column rows stack vertically inside a column, while scrolls, columns
							// and cells advance horizontally.
							canvas.translate(0, rowMetrics.measuredHeight);
						}
					}
					canvas.restore();
					canvas.translate(column.sharedMetrics.measuredWidth, 0);
				}
			}
			canvas.restore();
			drawScrollingGradient(scroll, canvas, scrollMetrics);
			canvas.translate(scroll.sharedMetrics.measuredWidth, 0);
		}
		canvas.restore();
	}

	/**
	 * Paints cell content over the background with the same clip-and-translate walk as
	 * drawBackground.
	 */
	public void draw(Canvas canvas, TableBoxAdapterBase.TableRowLayout row) {
		measure(row, _measuredWidth);

		canvas.save();
		for (RowSchema.ScrollableContainer scroll : _rowSchema.scrollColumns) {
			RowSpecificMetrics scrollMetrics = row.getRowSpecificMetrics(scroll);

			canvas.save();
			if (canvas.clipRect(0, 0, scroll.sharedMetrics.measuredWidth, scrollMetrics.measuredHeight)) {
				canvas.translate(scroll.scrollX, 0);

				for (RowSchema.Column column : scroll.columns) {
					RowSpecificMetrics columnMetrics = row.getRowSpecificMetrics(column);

					canvas.save();
					if (canvas.clipRect(0, 0, column.sharedMetrics.measuredWidth, columnMetrics.measuredHeight)) {
						for (RowSchema.ColumnRow columnRow : column.rows) {
							RowSpecificMetrics rowMetrics = row.getRowSpecificMetrics(columnRow);

							canvas.save();
							if (canvas.clipRect(0, 0, columnRow.sharedMetrics.measuredWidth, rowMetrics.measuredHeight)) {
								canvas.translate(columnRow.scrollX, 0);

								for (RowSchema.Cell cell : columnRow.cells) {
									RowSpecificMetrics cellMetrics = row.getRowSpecificMetrics(cell);

									canvas.save();
									if (canvas.clipRect(0, 0, cell.sharedMetrics.measuredWidth, cellMetrics.measuredHeight))
										cell.col.drawCell(canvas, row, cell.sharedMetrics, cellMetrics);
									canvas.restore();
									canvas.translate(cell.sharedMetrics.measuredWidth, 0);
								}
							}
							canvas.restore();
							drawScrollingGradient(columnRow, canvas, scrollMetrics);

							canvas.translate(0, rowMetrics.measuredHeight);
						}
					}
					canvas.restore();
					canvas.translate(column.sharedMetrics.measuredWidth, 0);
				}
			}
			canvas.restore();
			drawScrollingGradient(scroll, canvas, scrollMetrics);
			canvas.translate(scroll.sharedMetrics.measuredWidth, 0);
		}
		canvas.restore();
	}

	/**
	 * Fades the left edge when content is scrolled away on that side, and the right edge when
	 * content still lies beyond the window. For example, width 500, measuredWidth 300 and scrollX
	 * -50 give a left fade of min(50, max) and a hidden right part of 500-(300+50)=150, so a right
	 * fade of min(150, max).
	 */
	private void drawScrollingGradient(RowSchema.ScrollableSchemaItem scroll, Canvas canvas, RowSpecificMetrics scrollMetrics) {
		int scrollX = Math.abs(scroll.scrollX);
		if (scrollX > 0) {
			int gradientWidth = scrollX < _gradientMaxWidth ? scrollX : _gradientMaxWidth;

			// Scaling the unit gradient by gradientWidth makes it go from opaque at x=0 to clear
			// at gradientWidth.
			_scrollGradientMatrix.setScale(gradientWidth, 1);
			_scrollGradientMatrix.postTranslate(0, 0);
			_scrollGradientShader.setLocalMatrix(_scrollGradientMatrix);
			canvas.drawRect(0, 0, gradientWidth, scrollMetrics.measuredHeight, _scrollGradientPaint);
		}

		scrollX = scroll.sharedMetrics.width - (scroll.sharedMetrics.measuredWidth + scrollX);
		if (scrollX > 0) {
			int gradientWidth = scrollX < _gradientMaxWidth ? scrollX : _gradientMaxWidth;

			_scrollGradientMatrix.setScale(gradientWidth, 1);
			// Rotating by 180 then shifting to measuredWidth mirrors the gradient so it is opaque
			// at the right edge and fades leftwards.
			_scrollGradientMatrix.postRotate(180);
			_scrollGradientMatrix.postTranslate(scroll.sharedMetrics.measuredWidth, 0);
			_scrollGradientShader.setLocalMatrix(_scrollGradientMatrix);
			canvas.drawRect(scroll.sharedMetrics.measuredWidth - gradientWidth, 0, scroll.sharedMetrics.measuredWidth, 
					scrollMetrics.measuredHeight, _scrollGradientPaint);
		}
	}

	/**
	 * Recomputes only when the width changed or the widths bit was cleared. The first pass sums
	 * natural widths, weights and fixed flags upward from cells. The second pass gives out actual
	 * widths downward from availableWidth.
	 */
	private void measureWidth(final IRow row, int availableWidth, IRow.IRowDescriptor rowDescriptor) {
		if (availableWidth != _measuredWidth || (_flags & FLAG_WIDTHS_MEASURED) == 0) {
			int scrollsRecommendedWidth = 0;
			int scrollFixedCount = 0;
			Iterator<RowSchema.ScrollableContainer> scrollIterator = _rowSchema.scrollColumns.iterator();
			while (scrollIterator.hasNext()) {
				RowSchema.ScrollableContainer scroll = scrollIterator.next();
				scroll.sharedMetrics.reset();

				int columnFixedCount = 0;
				Iterator<RowSchema.Column> columnIterator = scroll.columns.iterator();
				while (columnIterator.hasNext()) {
					RowSchema.Column column = columnIterator.next();
					column.sharedMetrics.reset();

					int rowFixedCount = 0;
					boolean columnHorizontalRelated = true;
					Iterator<RowSchema.ColumnRow> rowIterator = column.rows.iterator();
					while (rowIterator.hasNext()) {
						RowSchema.ColumnRow columnRow = rowIterator.next();
						columnRow.sharedMetrics.reset();

						int cellFixedCount = 0;
						for (RowSchema.Cell cell : columnRow.cells) {
							cell.sharedMetrics.reset();

							// The column object fills in the cell's natural width, weight and
							// fixed flag.
							cell.col.measureCellWidth(row, cell.sharedMetrics, rowDescriptor.getRowSpecificMetrics(cell));
							columnRow.sharedMetrics.width += cell.sharedMetrics.width;
							columnRow.sharedMetrics.horizontalWeight += cell.sharedMetrics.horizontalWeight;
							cellFixedCount += cell.sharedMetrics.fixedWidth ? 1 : 0;
						}
						// A row counts as fixed only when every cell is fixed; an empty row counts
						// as fixed because 0 == 0.
						columnRow.sharedMetrics.fixedWidth = cellFixedCount == columnRow.cells.size();

						// Rows marked horizontally scrolled do not widen their column, so their
						// content may exceed the column and scroll inside it.
						if (!columnRow.isHorizontallyScrolled) {
							column.sharedMetrics.width = Math.max(column.sharedMetrics.width, columnRow.sharedMetrics.width);
							column.sharedMetrics.horizontalWeight = Math.max(column.sharedMetrics.horizontalWeight, columnRow.sharedMetrics.horizontalWeight);
						}

						// The column keeps its weight only if every one of its rows has a positive
						// weight; otherwise it is zeroed below.
						columnHorizontalRelated &= columnRow.sharedMetrics.horizontalWeight > 0;

						rowFixedCount += columnRow.sharedMetrics.fixedWidth ? 1 : 0;
					}

					column.sharedMetrics.fixedWidth = rowFixedCount == column.rows.size();

					if (!columnHorizontalRelated)
						column.sharedMetrics.horizontalWeight = 0;

					scroll.sharedMetrics.width += column.sharedMetrics.width;
					scroll.sharedMetrics.horizontalWeight += column.sharedMetrics.horizontalWeight;
					columnFixedCount += column.sharedMetrics.fixedWidth ? 1 : 0;
				}

				scroll.sharedMetrics.fixedWidth = columnFixedCount == scroll.columns.size();

				scrollsRecommendedWidth += scroll.sharedMetrics.width;
				scrollFixedCount += scroll.sharedMetrics.fixedWidth ? 1 : 0;
			}

			boolean allScrollsFixed = scrollFixedCount == _rowSchema.scrollColumns.size();

			float recommendedWeight = getHorizontalWeightScrollColumnsThanFixed(_rowSchema.scrollColumns.iterator(), allScrollsFixed, scrollsRecommendedWidth, availableWidth);

			int scrollsRemainSpace = availableWidth;
			scrollIterator = _rowSchema.scrollColumns.iterator();

			while (scrollIterator.hasNext()) {
				RowSchema.ScrollableContainer scroll = scrollIterator.next();

				// Fixed scrolls keep their natural width. When all scrolls are fixed, the last one
				// is still stretched to the remainder so the widths add up to availableWidth.
				if ((scroll.sharedMetrics.fixedWidth && !allScrollsFixed) || (scrollIterator.hasNext() && scroll.sharedMetrics.fixedWidth && allScrollsFixed)) {
					scroll.sharedMetrics.measuredWidth = scroll.sharedMetrics.width;
				} else {
					// Worked case: availableWidth 800, natural widths fixed 100, flexible 100,
					// flexible 200 (total 400), with recommendedWeight 50. The second scroll gets
					// (int)(800*0.25+50)=250, and the last gets the remainder 800-100-250=450.
					scroll.sharedMetrics.measuredWidth = scrollIterator.hasNext() ? (int)(availableWidth * ((float)scroll.sharedMetrics.width/scrollsRecommendedWidth) + recommendedWeight) : scrollsRemainSpace;
				}

				// Passes the current offset back through scrollTo now that measuredWidth has
				// changed.
				scroll.scrollTo(scroll.scrollX);

				scrollsRemainSpace -= scroll.sharedMetrics.measuredWidth;

				// Columns share at least the natural width. If the scroll is narrower than its
				// content, the columns keep their content width and the scroll scrolls over them.
				int columnsRemainSpace = Math.max(scroll.sharedMetrics.measuredWidth, scroll.sharedMetrics.width);

				float columnWeight = getHorizontalWeightColumnsThanFixed(scroll.columns.iterator(), scroll, columnsRemainSpace);

				Iterator<RowSchema.Column> columnIterator = scroll.columns.iterator();
				while (columnIterator.hasNext()) {
					RowSchema.Column column = columnIterator.next();

					if ((column.sharedMetrics.fixedWidth && !scroll.sharedMetrics.fixedWidth) || (columnIterator.hasNext() && column.sharedMetrics.fixedWidth && scroll.sharedMetrics.fixedWidth)) {
						column.sharedMetrics.measuredWidth = column.sharedMetrics.width;
					} else {
						// Extra space beyond natural width is shared by horizontalWeight, or by
						// width share when the scroll has no weight. For example, scroll measured
						// 600 and natural 400 with columns 150 and 250 weighted 1 and 3: the first
						// gets (int)(150+200*0.25)=200 and the last gets the remainder 400.
						column.sharedMetrics.measuredWidth = columnIterator.hasNext() ? (int)(column.sharedMetrics.width + columnWeight + Math.max(0, scroll.sharedMetrics.measuredWidth - scroll.sharedMetrics.width) *
								(scroll.sharedMetrics.horizontalWeight > 0 ? column.sharedMetrics.horizontalWeight / scroll.sharedMetrics.horizontalWeight : (float)column.sharedMetrics.width/scroll.sharedMetrics.width))
								: columnsRemainSpace;
					}

					columnsRemainSpace -= column.sharedMetrics.measuredWidth;

					Iterator<RowSchema.ColumnRow> rowIterator = column.rows.iterator();
					while (rowIterator.hasNext()) {
						RowSchema.ColumnRow columnRow = rowIterator.next();
						// Every row in a column takes the column's width; a row whose cells need
						// more scrolls within it.
						columnRow.sharedMetrics.measuredWidth = column.sharedMetrics.measuredWidth;
						columnRow.scrollTo(columnRow.scrollX);

						int cellsRemainSpace = Math.max(columnRow.sharedMetrics.measuredWidth, columnRow.sharedMetrics.width);

						float cellWeight = getHorizontalWeightCellsThanFixed(columnRow.cells.iterator(), columnRow, cellsRemainSpace);

						Iterator<RowSchema.Cell> cellIterator = columnRow.cells.iterator();
						while (cellIterator.hasNext()) {
							RowSchema.Cell cell = cellIterator.next();

							if ((cell.sharedMetrics.fixedWidth && !columnRow.sharedMetrics.fixedWidth) || (cellIterator.hasNext() && cell.sharedMetrics.fixedWidth && columnRow.sharedMetrics.fixedWidth)) {
								cell.sharedMetrics.measuredWidth = cell.sharedMetrics.width;
							} else {
								// Same sharing rule as for columns, applied to the cells of one
								// row within the row's measured width.
								cell.sharedMetrics.measuredWidth = cellIterator.hasNext() ? (int)(cell.sharedMetrics.width + cellWeight + Math.max(0, columnRow.sharedMetrics.measuredWidth - columnRow.sharedMetrics.width) *
										(columnRow.sharedMetrics.horizontalWeight > 0 ? cell.sharedMetrics.horizontalWeight / columnRow.sharedMetrics.horizontalWeight : (float)cell.sharedMetrics.width / columnRow.sharedMetrics.width))
										: cellsRemainSpace;
							}

							cellsRemainSpace -= cell.sharedMetrics.measuredWidth;
						}
					}
				}
			}

			// Heights depend on widths, so a new width pass invalidates the heights bit.
			_measuredWidth = availableWidth;
			_flags |= FLAG_WIDTHS_MEASURED;
			_flags &= ~(FLAG_HEIGHTS_MEASURED);
		}
	}

	// Average deviation of fixed-width items from their proportional width, spread over the non-fixed items.
	float getHorizontalWeightScrollColumnsThanFixed(Iterator<RowSchema.ScrollableContainer> scrollIterator, boolean allScrollsFixed, int scrollsRecommendedWidth, int availableWidth) {
		// Mirrors the main distribution without the correction term. Each fixed scroll adds
		// (proportional share minus its natural width), and the total is divided by the count of
		// scrolls that take a proportional width. With 800 available and scrolls 100 fixed, 100
		// and 200, the fixed one would get 200, so 100 is split over two and 50 is returned.
		float overallSpaceRequiredRelativeRecommended = 0;
		int scrollCountNoRecWidth = 0;

		int scrollsRemainSpace = availableWidth;
		while (scrollIterator.hasNext()) {
			RowSchema.ScrollableContainer scroll = scrollIterator.next();

			float scrollMeasuredWidth = (scrollIterator.hasNext() ? (int)(availableWidth * ((float)scroll.sharedMetrics.width/scrollsRecommendedWidth))
					: scrollsRemainSpace);

			if ((scroll.sharedMetrics.fixedWidth && !allScrollsFixed) || (scrollIterator.hasNext() && scroll.sharedMetrics.fixedWidth && allScrollsFixed))
				overallSpaceRequiredRelativeRecommended += scrollMeasuredWidth - scroll.sharedMetrics.width;
			else
				scrollCountNoRecWidth++;

			// The last scroll in the loop gets whatever is left of availableWidth, matching
			// measureWidth.
			scrollsRemainSpace -= scrollMeasuredWidth;
		}
		return scrollCountNoRecWidth == 0 ? 0 : overallSpaceRequiredRelativeRecommended / scrollCountNoRecWidth;
	}

	/**
	 * The same averaging for the columns of one scroll, using the extra-space sharing formula from
	 * measureWidth without columnWeight.
	 */
	float getHorizontalWeightColumnsThanFixed(Iterator<RowSchema.Column> columnIterator, RowSchema.ScrollableContainer scroll, int columnsRemainSpace) {
		float overallSpaceRequiredRelativeRecommended = 0;
		int columnCountNoRecWidth = 0;
		while (columnIterator.hasNext()) {
			RowSchema.Column column = columnIterator.next();

			float columnMeasuredWidth = columnIterator.hasNext() ? (int)(column.sharedMetrics.width +
					Math.max(0, scroll.sharedMetrics.measuredWidth - scroll.sharedMetrics.width) *
					(scroll.sharedMetrics.horizontalWeight > 0 ? column.sharedMetrics.horizontalWeight / scroll.sharedMetrics.horizontalWeight : (float)column.sharedMetrics.width/scroll.sharedMetrics.width))
					: columnsRemainSpace;

			if ((column.sharedMetrics.fixedWidth && !scroll.sharedMetrics.fixedWidth) || (columnIterator.hasNext() && column.sharedMetrics.fixedWidth && scroll.sharedMetrics.fixedWidth))
				overallSpaceRequiredRelativeRecommended += columnMeasuredWidth - column.sharedMetrics.width;
			else
				columnCountNoRecWidth++;

			columnsRemainSpace -= columnMeasuredWidth;
		}

		return columnCountNoRecWidth == 0 ? 0 : overallSpaceRequiredRelativeRecommended / columnCountNoRecWidth;
	}

	/**
	 * The same averaging for the cells of one column row.
	 */
	float getHorizontalWeightCellsThanFixed(Iterator<RowSchema.Cell> cellIterator, RowSchema.ColumnRow columnRow, int cellsRemainSpace) {
		float overallSpaceRequiredRelativeRecommended = 0;
		int cellCountNoRecWidth = 0;
		while (cellIterator.hasNext()) {
			RowSchema.Cell cell = cellIterator.next();

			float cellMeasuredWidth = cellIterator.hasNext() ? (int)(cell.sharedMetrics.width +
					Math.max(0, columnRow.sharedMetrics.measuredWidth - columnRow.sharedMetrics.width) *
					(columnRow.sharedMetrics.horizontalWeight > 0 ? cell.sharedMetrics.horizontalWeight / columnRow.sharedMetrics.horizontalWeight : (float)cell.sharedMetrics.width/columnRow.sharedMetrics.width))
					: cellsRemainSpace;

			if ((cell.sharedMetrics.fixedWidth && !columnRow.sharedMetrics.fixedWidth) || (cellIterator.hasNext() && cell.sharedMetrics.fixedWidth && columnRow.sharedMetrics.fixedWidth))
				overallSpaceRequiredRelativeRecommended += cellMeasuredWidth - cell.sharedMetrics.width;
			else
				cellCountNoRecWidth++;

			cellsRemainSpace -= cellMeasuredWidth;
		}

		return cellCountNoRecWidth == 0 ? 0 : overallSpaceRequiredRelativeRecommended / cellCountNoRecWidth;
	}

	private void measureHeight(TableBoxAdapterBase.TableRowLayout row) {
		// Runs when the heights bit is clear or this particular row has not been measured yet.
		if ((_flags & FLAG_HEIGHTS_MEASURED) == 0 || !row.heightsMeasured) {
			int recommendedHeight = 0;
			float verticalWeight = 0;
			Iterator<RowSchema.ScrollableContainer> scrollIterator = _rowSchema.scrollColumns.iterator();
			while (scrollIterator.hasNext()) {
				RowSchema.ScrollableContainer scroll = scrollIterator.next();
				RowSpecificMetrics scrollMetrics = row.getRowSpecificMetrics(scroll);
				scrollMetrics.reset();

				Iterator<RowSchema.Column> columnIterator = scroll.columns.iterator();
				while (columnIterator.hasNext()) {
					RowSchema.Column column = columnIterator.next();
					RowSpecificMetrics columnMetrics = row.getRowSpecificMetrics(column);
					columnMetrics.reset();

					Iterator<RowSchema.ColumnRow> rowIterator = column.rows.iterator();
					while (rowIterator.hasNext()) {
						RowSchema.ColumnRow columnRow = rowIterator.next();
						RowSpecificMetrics rowMetrics = row.getRowSpecificMetrics(columnRow);
						rowMetrics.reset();

						Iterator<RowSchema.Cell> cellIterator = columnRow.cells.iterator();
						while (cellIterator.hasNext()) {
							RowSchema.Cell cell = cellIterator.next();
							RowSpecificMetrics cellMetrics = row.getRowSpecificMetrics(cell);
							cellMetrics.reset();

							cell.col.measureCellHeight(row, cell.sharedMetrics, cellMetrics);

							// A column row is as tall as its tallest cell, a column is the sum of
							// its rows, and a scroll is its tallest column.
							rowMetrics.height = Math.max(rowMetrics.height, cellMetrics.height);
							rowMetrics.verticalWeight = Math.max(rowMetrics.verticalWeight, cellMetrics.verticalWeight);
						}

						columnMetrics.height += rowMetrics.height;
						columnMetrics.verticalWeight += rowMetrics.verticalWeight;
					}

					scrollMetrics.height = Math.max(scrollMetrics.height, columnMetrics.height);
					scrollMetrics.verticalWeight = Math.max(scrollMetrics.verticalWeight, columnMetrics.verticalWeight);
				}

				recommendedHeight = Math.max(recommendedHeight, scrollMetrics.height);
				verticalWeight = Math.max(verticalWeight, scrollMetrics.verticalWeight);
			}

			// The cells-only height is written to the row before the adapter is asked for its
			// minimum, then overwritten with the final height at the end.
			row.cellsMeasuredHeight = recommendedHeight;

			if (_adapter != null)
				recommendedHeight = Math.max(recommendedHeight, _adapter.measureRowDataMinHeight(row));

			scrollIterator = _rowSchema.scrollColumns.iterator();
			while (scrollIterator.hasNext()) {
				RowSchema.ScrollableContainer scroll = scrollIterator.next();
				RowSpecificMetrics scrollMetrics = row.getRowSpecificMetrics(scroll);
				// All scrolls and columns share one height, so every column in the row lines up
				// vertically.
				scrollMetrics.measuredHeight = recommendedHeight;

				Iterator<RowSchema.Column> columnIterator = scroll.columns.iterator();
				while (columnIterator.hasNext()) {
					RowSchema.Column column = columnIterator.next();
					RowSpecificMetrics columnMetrics = row.getRowSpecificMetrics(column);
					columnMetrics.measuredHeight = scrollMetrics.measuredHeight;

					int rowsRemainSpace = columnMetrics.measuredHeight;

					Iterator<RowSchema.ColumnRow> rowIterator = column.rows.iterator();
					while (rowIterator.hasNext()) {
						RowSchema.ColumnRow columnRow = rowIterator.next();
						RowSpecificMetrics rowMetrics = row.getRowSpecificMetrics(columnRow);

						// Extra height is shared by verticalWeight, or evenly when no row has
						// weight, and the last row takes what remains. For example, column 100
						// tall with natural 60 and two weightless rows of 30: the first gets
						// 30+40*0.5=50 and the last gets 50.
						rowMetrics.measuredHeight = rowIterator.hasNext() ? (int)(rowMetrics.height + (float)(columnMetrics.measuredHeight - columnMetrics.height) *
								(columnMetrics.verticalWeight > 0 ? rowMetrics.verticalWeight / columnMetrics.verticalWeight : 1.0f/column.rows.size())) : rowsRemainSpace;

						rowsRemainSpace -= rowMetrics.measuredHeight;

						Iterator<RowSchema.Cell> cellIterator = columnRow.cells.iterator();
						while (cellIterator.hasNext()) {
							RowSchema.Cell cell = cellIterator.next();
							RowSpecificMetrics cellMetrics = row.getRowSpecificMetrics(cell);
							// Cells fill the full height of their column row.
							cellMetrics.measuredHeight = rowMetrics.measuredHeight;
						}
					}
				}
			}
			row.cellsMeasuredHeight = recommendedHeight;
			row.heightsMeasured = true;
		}
	}

	public int getMeasuredWidth() {
		return _measuredWidth;
	}

	/**
	 * Forces a schema rebuild and both measuring passes on the next measure().
	 */
	public void notifySchemaChanged() {
		_flags &= ~(FLAG_SCHEMA_ACTUAL | FLAG_HEIGHTS_MEASURED | FLAG_WIDTHS_MEASURED);
	}

	/**
	 * Keeps the schema but forces widths and heights to be recomputed.
	 */
	public void notifyWidthsChanged() {
		_flags &= ~(FLAG_HEIGHTS_MEASURED | FLAG_WIDTHS_MEASURED);
	}

	/**
	 * Maps a row-local point to a cell by subtracting each sibling's measured size until the point
	 * falls inside one. A point outside the measured width or the row's cell height leaves both
	 * results null.
	 */
	public <T extends IRow & IRow.IRowDescriptor> void hitTest(T rowDescriptor, int x, int y, HitTestResult result) {
		result.cell = null;
		result.scroll = null;
		if ((_flags & (FLAG_SCHEMA_ACTUAL | FLAG_HEIGHTS_MEASURED | FLAG_WIDTHS_MEASURED)) != (FLAG_SCHEMA_ACTUAL | FLAG_HEIGHTS_MEASURED | FLAG_WIDTHS_MEASURED)) {
			result.cell = null;
			result.scroll = null;
		}
		if (x < 0 || x >= _measuredWidth || y < 0 || y >= rowDescriptor.getCellsMeasuredHeight())
			return;
		for (RowSchema.ScrollableContainer scroll : _rowSchema.scrollColumns) {
			if (x < scroll.sharedMetrics.measuredWidth) {
				// Content is drawn shifted by scrollX, so subtracting it turns screen x into
				// content x.
				x -= scroll.scrollX;
				result.scroll = scroll;
				for (RowSchema.Column column : scroll.columns) {
					if (x < column.sharedMetrics.measuredWidth) {
						for (RowSchema.ColumnRow row : column.rows) {
							RowSpecificMetrics rowMetrics = rowDescriptor.getRowSpecificMetrics(row);
							if (y < rowMetrics.measuredHeight) {
								// A column row's own offset is applied only when its content is
								// wider than its measured width, and it then becomes the reported
								// scroll.
								if (row.sharedMetrics.measuredWidth < row.sharedMetrics.width) {
									x -= row.scrollX;
									result.scroll = row;
								}
								for (RowSchema.Cell cell : row.cells) {
									if (x < cell.sharedMetrics.measuredWidth) {
										result.cell = cell;
										return;
									} else {
										x -= cell.sharedMetrics.measuredWidth;
									}
								}
							}
							// Moves y into the next row's space, since rows stack vertically.
							y -= rowMetrics.measuredHeight;
						}
						// The column containing x has been searched, so the search stops even when
						// no cell matched; result.scroll still names the container.
						return;
					} else {
						x -= column.sharedMetrics.measuredWidth;
					}
				}
				return;
			} else {
				x -= scroll.sharedMetrics.measuredWidth;
			}
		}
	}
}
