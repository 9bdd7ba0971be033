/*
 * Builds the grid, row, header and group box drawables in code and hands them out by DrawableId.
 * getDrawable dispatches each id to a private builder, and the cell-holder builders call
 * getDrawable again for their parts: grid_cell_holder picks one of four gridlines/frame variants,
 * and each variant layers the cell background or the frame background. State lists choose what to
 * draw from the custom attributes for frame selection, gridlines, current row and current column.
 * Every call creates new drawable objects, so callers do not share state through them.
 */
package ru.alleno.apwnd.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.security.InvalidParameterException;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.utils.BrandingHelper;

/**
 * Drawables built in code for grid and group box elements.
 *
 */
public final class Drawables {
	
	/**
	 * Constants just to mark drawable getting necessity.
	 */
	public enum DrawableId {
		grid_cell_holder,
		grid_cell_holder_gridlines_noframe,
		grid_cell_holder_nogridlines_noframe,
		grid_cell_holder_gridlines_frame,
		grid_cell_holder_nogridlines_frame,
		grid_cell_holder_background,
		grid_cell_holder_frame_background,
		grid_row_background,
		grid_header_holder,
		groupbox_title_text_background,
	}
	
	/**
	 * Function to get drawable object for a particular drawable id resource.
	 * @param context - context object used for branding colors
	 * @param res - resources object to get unchanged drawables from
	 * @param drawableId drawable resource id to get
	 * @return drawable object for a particular drawable id
	 */
	public static Drawable getDrawable(Context context, Resources res, DrawableId drawableId) {
		Drawable drawable = null;
		switch (drawableId) {
			case grid_cell_holder:
				drawable = getGrid_cell_holderDrawable(context, res);
				break;
			case grid_cell_holder_gridlines_noframe:
				drawable = getGrid_cell_holder_gridlines_noframeDrawable(context, res);
				break;
			case grid_cell_holder_nogridlines_noframe:
				drawable = getGrid_cell_holder_nogridlines_noframeDrawable(context, res);
				break;
			case grid_cell_holder_gridlines_frame:
				drawable = getGrid_cell_holder_gridlines_frameDrawable(context, res);
				break;
			case grid_cell_holder_nogridlines_frame:
				drawable = getGrid_cell_holder_nogridlines_frameDrawable(context, res);
				break;
			case grid_cell_holder_background:
				drawable = getGrid_cell_holder_backgroundDrawable(context, res);
				break;
			case grid_cell_holder_frame_background:
				drawable = getGrid_cell_holder_frame_backgroundDrawable(res);
				break;
			case grid_row_background:
				drawable = getGrid_row_backgroundDrawable(res);
				break;
			case grid_header_holder:
				drawable = getGrid_header_holderDrawable(context, res);
				break;
			case groupbox_title_text_background:
				drawable = getGroupbox_title_text_backgroundDrawable(res);
				break;
			default:
				// This branch is reached only if a DrawableId constant is added without a matching
				// case above.
				throw new InvalidParameterException("Hardcoded drawable with drawableId \"" + drawableId.toString() + "\" not found");
		}
		return drawable;
	}
	

	/**
	 * grid_header_holder<br>
	 *     Different versions for different states<br>
	 */
	private static Drawable getGrid_header_holderDrawable(Context context, Resources res) {
		// A StateListDrawable uses the first entry whose states all match, so the current-column
		// entry has to come before the empty entry, which matches any state.
		StateListDrawable mainDrawable = new StateListDrawable();
		mainDrawable.addState(new int[] {
				R.attr.state_current_column,
		}, new ColorDrawable(BrandingHelper.getTableTitleColor(context)));
		mainDrawable.addState(new int[] {
		}, new ColorDrawable(Color.TRANSPARENT));
		((DrawableContainer.DrawableContainerState)mainDrawable.getConstantState()).setVariablePadding(true);
		
		// The layers are drawn in order: the state-dependent colour, then the gridlines, then a
		// transparent rectangle whose only effect is to add 1 pixel of padding on each side.
		Drawable gridLinesDrawable = res.getDrawable(R.drawable.grid_cell_holder_gridlines);
		Drawable[] frameDrawableLayers = new Drawable[] {
				mainDrawable,
				gridLinesDrawable,
				getTransparentRectShape(res, 1, 1, 1, 1),
		};
		return new LayerDrawable(frameDrawableLayers);
	}

	/**
	 * grid_row_background<br>
	 *     Different versions for different states<br>
	 *     Background ONLY, DOESN'T affect cells
	 */
	private static Drawable getGrid_row_backgroundDrawable(Resources res) {
		// The entries are checked top to bottom: a current row under frame selection takes the
		// first entry, a current row without it takes the second, any other row under frame
		// selection takes the third, and every remaining row falls to the default.
		StateListDrawable mainDrawable = new StateListDrawable();
		mainDrawable.addState(new int[] {
				R.attr.state_frame_selection,
				R.attr.state_current_row,
		}, res.getDrawable(R.drawable.grid_row_background_frame));
		mainDrawable.addState(new int[] {
				-R.attr.state_frame_selection,
				R.attr.state_current_row,
		}, new ColorDrawable(res.getColor(R.color.grid_row_selected_background)));
		mainDrawable.addState(new int[] {
				R.attr.state_frame_selection,
		}, res.getDrawable(R.drawable.grid_row_background_default_frame));
		mainDrawable.addState(new int[] {
		}, res.getDrawable(R.drawable.grid_row_background_default));
		((DrawableContainer.DrawableContainerState)mainDrawable.getConstantState()).setVariablePadding(true);
		// With variable padding on, the list reports the padding of the state being shown rather
		// than the largest padding among all its states.
		return mainDrawable;
	}

	
	/**
	 * groupbox_title_text_background
	 *     Empty state list
	 */
	private static Drawable getGroupbox_title_text_backgroundDrawable(
			Resources res) {
		// No states are added, so this drawable draws nothing in any state.
		StateListDrawable mainDrawable = new StateListDrawable();
		return mainDrawable;
	}
	
	
	
	/**
	 * grid_cell_holder<br>
	 *     Different versions for different states<br>
	 */
	private static Drawable getGrid_cell_holderDrawable(Context context, Resources res) {
		// The four entries cover the four combinations of frame selection and gridlines. The empty
		// last entry stands for gridlines without frame selection, because the three specific
		// combinations are checked before it.
		StateListDrawable mainDrawable = new StateListDrawable();
		mainDrawable.addState(new int[] {
				-R.attr.state_frame_selection,
				-R.attr.state_gridlines,
		}, getDrawable(context, res, DrawableId.grid_cell_holder_nogridlines_noframe));
		mainDrawable.addState(new int[] {
				R.attr.state_frame_selection,
				R.attr.state_gridlines,
		}, getDrawable(context, res, DrawableId.grid_cell_holder_gridlines_frame));
		mainDrawable.addState(new int[] {
				R.attr.state_frame_selection,
				-R.attr.state_gridlines,
		}, getDrawable(context, res, DrawableId.grid_cell_holder_nogridlines_frame));
		mainDrawable.addState(new int[] {
		}, getDrawable(context, res, DrawableId.grid_cell_holder_gridlines_noframe));
		return mainDrawable;
	}

	/**
	 * Cell without frame selection: the state-dependent cell background, then the gridlines, then
	 * a 1-pixel transparent padding layer.
	 */
	private static Drawable getGrid_cell_holder_gridlines_noframeDrawable(Context context, Resources res) {
		Drawable backgroundDrawable = getDrawable(context, res, DrawableId.grid_cell_holder_background);
		Drawable gridLinesDrawable = res.getDrawable(R.drawable.grid_cell_holder_gridlines);
		Drawable[] frameDrawableLayers = new Drawable[] {
				backgroundDrawable,
				gridLinesDrawable,
				getTransparentRectShape(res, 1, 1, 1, 1),
		};
		return new LayerDrawable(frameDrawableLayers);
	}

	/**
	 * Same three-layer shape as the gridlines variant, but the gridlines slot holds a transparent
	 * rectangle, so the padding layer stays in the third position.
	 */
	private static Drawable getGrid_cell_holder_nogridlines_noframeDrawable(Context context, Resources res) {
		Drawable backgroundDrawable = getDrawable(context, res, DrawableId.grid_cell_holder_background);
		Drawable[] frameDrawableLayers = new Drawable[] {
				backgroundDrawable,
				getTransparentRectShape(res, 1, 1, 1, 1),
				getTransparentRectShape(res, 1, 1, 1, 1),	// have to add few "missing" layers
		};
		return new LayerDrawable(frameDrawableLayers);
	}

	/**
	 * Under frame selection the bottom layer is the fixed default background, not the
	 * state-dependent one. The frame background goes on top, so only the current cell shows a
	 * frame.
	 */
	private static Drawable getGrid_cell_holder_gridlines_frameDrawable(Context context, Resources res) {
		Drawable backgroundDrawable = res.getDrawable(R.drawable.grid_cell_holder_background_default);
		Drawable gridLinesDrawable = res.getDrawable(R.drawable.grid_cell_holder_gridlines);
		Drawable frameBackgroundDrawable = getDrawable(context, res, DrawableId.grid_cell_holder_frame_background);
		Drawable[] frameDrawableLayers = new Drawable[] {
				backgroundDrawable,
				gridLinesDrawable,
				frameBackgroundDrawable,
		};
		return new LayerDrawable(frameDrawableLayers);
	}

	/**
	 * Like the gridlines frame variant but with two layers; no gridlines and no extra padding
	 * layer.
	 */
	private static Drawable getGrid_cell_holder_nogridlines_frameDrawable(Context context, Resources res) {
		Drawable backgroundDrawable = res.getDrawable(R.drawable.grid_cell_holder_background_default);
		Drawable frameBackgroundDrawable = getDrawable(context, res, DrawableId.grid_cell_holder_frame_background);
		Drawable[] frameDrawableLayers = new Drawable[] {
				backgroundDrawable,
				frameBackgroundDrawable,
		};
		return new LayerDrawable(frameDrawableLayers);
	}
	
	/**
	 * grid_cell_holder_background<br>
	 *     Different versions for different states
	 */
	private static Drawable getGrid_cell_holder_backgroundDrawable(Context context, Resources res) {
		// Only a cell in both the current column and the current row gets the branding selected
		// colour. Being in just one of them falls through to the default background resource.
		StateListDrawable mainDrawable = new StateListDrawable();
		mainDrawable.addState(new int[] {
				R.attr.state_current_column,
				R.attr.state_current_row,
		}, new ColorDrawable(BrandingHelper.getSelectedCellColor(context)));
		mainDrawable.addState(new int[] {
		}, res.getDrawable(R.drawable.grid_cell_holder_background_default));
		return mainDrawable;
	}

	private static Drawable getGrid_cell_holder_frame_backgroundDrawable(
			Resources res) {
		// The current cell draws the frame resource. Every other cell gets a transparent rectangle
		// with zero padding, so it adds neither colour nor padding.
		StateListDrawable mainDrawable = new StateListDrawable();
		mainDrawable.addState(new int[] {
				R.attr.state_current_column,
				R.attr.state_current_row,
		}, res.getDrawable(R.drawable.grid_cell_holder_frame));
		mainDrawable.addState(new int[] {
		}, getTransparentRectShape(res, 0, 0, 0, 0));
		return mainDrawable;
	}
	
	
	
	
	/**
	 * Builds a filled rectangle painted with the transparent colour resource, so it is invisible.
	 * Its only effect is the padding passed in, given in pixels. For example, (res, 1, 1, 1, 1)
	 * yields 1 pixel of padding on every side.
	 */
	public static Drawable getTransparentRectShape(Resources res, int left, int top, int right, int bottom) {
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.setPadding(left, top, right, bottom);
		Paint paint = shape.getPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(res.getColor(R.color.transparent));
		return shape;
	}
	
}
