/*
 * Inflates a table cell with two text views, a label on the left and a value on the right, and
 * hands them out through getters for callers to set.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.goCatch.R;

/**
 * Table cell with a label on the left and a text on the right.
 */
public class ThemedLabelCell extends RelativeLayout {
	private TextView leftTextView;
	private TextView rightTextView;
		
	public ThemedLabelCell(Context context) {
		super(context);
		initView(context);
	}

	public ThemedLabelCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ThemedLabelCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		// The layout is inflated into this cell, so its two text views become children of the
		// cell.
		LayoutInflater.from(context).inflate(R.layout.themed_label_cell, this);
	
		// Both views are looked up once after inflating, so the getters always return these same
		// views.
		leftTextView = ((TextView)findViewById(R.id.table_cell_left_item));
		rightTextView = ((TextView)findViewById(R.id.table_cell_right_item));		
	}
	
	public TextView getLeftTextView() {
		return leftTextView;
	}
	
	public TextView getRightTextView() {
		return rightTextView;
	}
}
