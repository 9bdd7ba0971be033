package ru.alleno.apwnd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Контейнер с абсолютным размещением: каждый дочерний элемент стоит в точке (left, top) своих
 * {@link LayoutParams} и имеет заданные в них ширину и высоту.
 */
public class ExactLayout extends ViewGroup {

	public ExactLayout(Context context) {
		super(context);
	}

	public ExactLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int right = 0;
		int bottom = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(childSpec(lp.width, MeasureSpec.getSize(widthMeasureSpec) - lp.left),
					childSpec(lp.height, MeasureSpec.getSize(heightMeasureSpec) - lp.top));
			right = Math.max(right, lp.left + child.getMeasuredWidth());
			bottom = Math.max(bottom, lp.top + child.getMeasuredHeight());
		}
		// Свой размер охватывает все дочерние элементы, если родитель не задал его точно.
		setMeasuredDimension(resolveSize(Math.max(right + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(bottom + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	private static int childSpec(int size, int available) {
		if (size >= 0)
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		available = Math.max(available, 0);
		return MeasureSpec.makeMeasureSpec(available,
				size == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = getPaddingLeft() + lp.left;
			int top = getPaddingTop() + lp.top;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(0, 0, p.width, p.height);
	}

	/**
	 * Положение и размер дочернего элемента; новую разметку после изменения запрашивает вызывающий.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		private int left;
		private int top;

		public LayoutParams(int left, int top, int width, int height) {
			super(width, height);
			this.left = left;
			this.top = top;
		}

		public int getLeft() {
			return left;
		}

		public int getTop() {
			return top;
		}

		public void setLeft(int left) {
			this.left = left;
		}

		public void setTop(int top) {
			this.top = top;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public void setLocation(int x, int y) {
			left = x;
			top = y;
		}

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
