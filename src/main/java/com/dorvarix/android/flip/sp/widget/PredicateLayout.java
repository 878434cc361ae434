/*
 * Places children in wrapping rows in two passes that must agree. onMeasure sums the row heights
 * and finds the widest row; onLayout repeats the same wrap test on the measured sizes to position
 * each child. Both passes skip GONE children and count margins in each child's footprint. A row
 * breaks only when it already holds something, so a child wider than the space sits alone on its
 * own row.
 */
package com.dorvarix.android.flip.sp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that flows its children left to right and starts a new row when the next child
 * (with its margins) no longer fits in the width. Each row is as tall as its tallest child.
 */
public class PredicateLayout extends LinearLayout {

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Children added without layout params (the shelf's tiles) keep their own size.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// LinearLayout.LayoutParams is a MarginLayoutParams, which the casts and margin reads in
		// onMeasure and onLayout rely on.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width bound no row ever breaks. Otherwise padding is removed, e.g. a width of
		// 300 with 10 px of padding on each side leaves 280.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Example: with maxWidth 280 and three children 100 wide, the third gives 300 > 280
			// and starts row two. x > 0 keeps an over-wide first child from leaving an empty row
			// before it.
			if (x > 0 && x + w > maxWidth) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			widest = Math.max(widest, x);
			rowHeight = Math.max(rowHeight, h);
		}
		height += rowHeight;
		// resolveSize takes the spec's size when it is EXACTLY and caps the wanted size when it is
		// AT_MOST.
		setMeasuredDimension(
				resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This is the onMeasure test shifted by the left padding, so rows break before the
			// same children.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
