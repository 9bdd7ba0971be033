package ru.alleno.apwnd.system;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import java.security.InvalidParameterException;

import ru.alleno.apwnd.R;

/**
 * All color constants here
 *
 */
public final class Colors {
	
	/**
	 * Constants just to mark color getting necessity.
	 */
	public enum ColorId {
		grid_cell_text,
	}
	
	/**
	 * Function to get color state list for a particular color id resource.
	 * @param res - resources object to get unchanged colors from
	 * @param colorId color resource id to get
	 * @return color state list object for a particular color id
	 */
	public static ColorStateList getColor(Resources res, ColorId colorId) {
		ColorStateList colorStateList = null;
		switch (colorId) {
			case grid_cell_text:
				// ColorStateList picks the first matching state set, so the specific set must stay
				// before the empty catch-all set. The colors array must match the state sets in
				// count and order.
				colorStateList = new ColorStateList(new int[][]{
						// Current cell without frame selection
						new int[] {
								// Current column cell
								-R.attr.state_frame_selection,
								R.attr.state_current_column,
								// Current row to allow selected text color in current row cell
								R.attr.state_current_row,
						},
						// all other states
						new int[] {
						},
				},
				new int[] {
						// Current cell without frame selection
						Color.WHITE,	// -R.attr.state_frame_selection, R.attr.state_current_column, R.attr.state_current_row
						// other states
						res.getColor(R.color.grid_cell_text_default),
				});
				break;
			default:
				// Reached only if a ColorId constant is added without a case here.
				throw new InvalidParameterException("Hardcoded color with colorId \"" + colorId.toString() + "\" not found");
		}
		return colorStateList;
	}
	
}
