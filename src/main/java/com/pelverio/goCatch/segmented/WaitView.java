/*
 * An overlay panel that shows either a progress spinner or an error message on the table
 * background colour, or hides itself. init inflates the layout into this view and finds both
 * children. showLoading and showError each set both children's visibility, so only one of them
 * shows at a time.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.goCatch.R;

public class WaitView extends RelativeLayout {

    private TextView errorText;
    private ProgressBar progressBar;

    public WaitView(Context context) {
        super(context);
        init(context);
    }

    public WaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.wait_view, this);

        setBackgroundColor(getResources().getColor(R.color.table_background));
        // Setting a click listener, even null, makes the view clickable, so touches stop at this
        // overlay instead of reaching the views beneath it.
        setOnClickListener(null);

        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        errorText = (TextView) findViewById(R.id.error_message);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void showLoading() {
        errorText.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Hides the whole panel and leaves the children's visibility as it was; the next
        // showLoading or showError sets it again.
        setVisibility(GONE);
    }

    public void showError(String text) {
        errorText.setText(text);
        progressBar.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
