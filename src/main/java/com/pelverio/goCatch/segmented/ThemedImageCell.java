/*
 * Inflates a table cell with a text label and an image view, gives it a highlightable background,
 * and exposes both views through getters for callers to fill.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.goCatch.R;

/**
 * Table cell with a label on the left and an image on the right.
 */
public class ThemedImageCell extends RelativeLayout {
	private TextView leftTextView;
	private ImageView rightImageView;
		
	public ThemedImageCell(Context context) {
		super(context);
		initView(context);
	}

	public ThemedImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ThemedImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.themed_image_cell, this);
		// The background is set in code after inflating, so every instance gets the highlight
		// drawable whatever background the XML declares.
		setBackgroundResource(R.drawable.table_cell_highlightable_background);
		leftTextView = ((TextView)findViewById(R.id.table_cell_left_item));
		rightImageView = ((ImageView)findViewById(R.id.table_cell_right_item));
	}
	
	/**
	 * The getters return the views found once in initView, so callers set the label text and the
	 * image on them directly.
	 */
	public TextView getLeftTextView() {
		return leftTextView;
	}
	
	public ImageView getRightImageView() {
		return rightImageView;
	}
}
