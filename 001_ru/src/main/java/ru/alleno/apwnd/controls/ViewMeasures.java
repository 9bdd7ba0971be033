/*
 * Reads and writes a view's position and size through ExactLayout.LayoutParams, and installs such
 * params on the view when constructed. Getters return 0 when there is no view, or, for left and
 * top, when the params are another type. Setters then change nothing; otherwise they request a new
 * layout so the values take effect.
 */
package ru.alleno.apwnd.controls;

import android.view.View;

import ru.alleno.apwnd.widget.ExactLayout;

public class ViewMeasures {

	private View _view;

	/**
	 * Replaces any existing layout params with a 10×10 box at the origin, so the other methods
	 * find ExactLayout params until different ones are installed.
	 */
	public ViewMeasures(View view) {
		super();

		_view = view;

		if (_view != null) {
			_view.setLayoutParams(new ExactLayout.LayoutParams(0, 0, 10, 10));
		}
	}

	public int getLeft() {
		return _view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams
				? ((ExactLayout.LayoutParams) _view.getLayoutParams()).getLeft() : 0;
	}

	public void setLeft(int value) {
		if (_view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams) {
			((ExactLayout.LayoutParams) _view.getLayoutParams()).setLeft(value);

			_view.requestLayout();
		}
	}

	public int getTop() {
		return _view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams
				? ((ExactLayout.LayoutParams) _view.getLayoutParams()).getTop() : 0;
	}

	public void setTop(int value) {
		if (_view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams) {
			((ExactLayout.LayoutParams) _view.getLayoutParams()).setTop(value);

			_view.requestLayout();
		}
	}

	/**
	 * Width and height read the generic LayoutParams fields, so with other param types they can
	 * return values such as MATCH_PARENT (-1).
	 */
	public int getWidth() {
		return _view != null && _view.getLayoutParams() != null ? _view.getLayoutParams().width : 0;
	}

	public void setWidth(int value) {
		if (_view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams) {
			((ExactLayout.LayoutParams) _view.getLayoutParams()).setWidth(value);

			_view.requestLayout();
		}
	}

	public int getHeight() {
		return _view != null && _view.getLayoutParams() != null ? _view.getLayoutParams().height : 0;
	}

	public void setHeight(int value) {
		if (_view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams) {
			((ExactLayout.LayoutParams) _view.getLayoutParams()).setHeight(value);

			_view.requestLayout();
		}
	}

	public void setLocation(int x, int y) {
		if (_view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams) {
			((ExactLayout.LayoutParams) _view.getLayoutParams()).setLocation(x, y);

			_view.requestLayout();
		}
	}

	public void setSize(int width, int height) {
		if (_view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams) {
			((ExactLayout.LayoutParams) _view.getLayoutParams()).setSize(width, height);

			_view.requestLayout();
		}
	}

	/**
	 * Sets location and size together and requests layout only once.
	 */
	public void setMeasures(int x, int y, int width, int height) {
		if (_view != null && _view.getLayoutParams() instanceof ExactLayout.LayoutParams) {
			((ExactLayout.LayoutParams) _view.getLayoutParams()).setLocation(x, y);

			((ExactLayout.LayoutParams) _view.getLayoutParams()).setSize(width, height);

			_view.requestLayout();
		}
	}
}
