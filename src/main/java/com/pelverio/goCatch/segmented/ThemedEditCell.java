/*
 * Builds a table cell from the themed_edit_cell layout with a label and an edit field. A tap
 * anywhere on the cell's table_cell view moves focus to the field and opens the keyboard.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.AppUtils;

/**
 * Table cell with a label on the left and an editable field on the right.
 */
public class ThemedEditCell extends RelativeLayout implements OnClickListener {
	/**
	 * These are protected so subclasses can work with the inflated views directly; initView sets
	 * both before any getter can run.
	 */
	protected EditText rightEditText;
	protected TextView leftTextView;
		
	public ThemedEditCell(Context context) {
		super(context);
		initView(context);
	}

	public ThemedEditCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ThemedEditCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.themed_edit_cell, this);
		
		// Tapping anywhere on the cell focuses the edit field
		findViewById(R.id.table_cell).setOnClickListener(this);
		
		leftTextView = ((TextView)findViewById(R.id.table_cell_left_item));
		rightEditText = ((EditText)findViewById(R.id.table_cell_right_item));
	}
	
	public TextView getLeftTextView() {
		return leftTextView;
	}
	
	public EditText getRightEditText() {
		return rightEditText;
	}

	@Override
	public void onClick(View v) {
		// Only clicks from the cell container act, and a disabled field is skipped so it neither
		// takes focus nor raises the keyboard.
		if ((v.getId() == R.id.table_cell) && rightEditText.isEnabled()) {
			rightEditText.requestFocus();
			AppUtils.showKeyboard(rightEditText);
		}
	}
}
