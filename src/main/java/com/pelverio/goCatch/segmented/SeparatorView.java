package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.pelverio.goCatch.R;

/**
 * Thin horizontal line used as a separator.
 */
public class SeparatorView extends View {
	/**
	 * All three constructors end in the same setup, so size, margins and colour are the same
	 * however the view is created.
	 */
	public SeparatorView(Context context) {
		super(context);
        configureSeparator(context);
	}

	public SeparatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
        configureSeparator(context);
	}

	public SeparatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        configureSeparator(context);
	}
    
    /**
     * Configure the current view with a dimension that makes it look like a line.
     * 
     * @param ctx the context
     */
    private void configureSeparator(Context ctx){
        // 2dp high line with 4dp spacing above and below
        LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        // The 4dp spacing is scaled by screen density and truncated to whole pixels, e.g. density
        // 1.5 gives 6px.
        int separatorSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        sepParams.setMargins(0, separatorSpacing, 0, separatorSpacing);
        // These params only hold when the parent is a LinearLayout; adding the view with other
        // params replaces them.
        setLayoutParams(sepParams);
        // Set after the super constructor, so this colour overrides any background given in XML.
        setBackgroundColor(getResources().getColor(R.color.table_cell_background));
    }

}
