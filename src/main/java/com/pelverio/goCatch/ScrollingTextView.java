/*
 * Single-line text view that scrolls its text from right to left in an endless marquee loop.
 * startScroll runs a linear Scroller across the text, and computeScroll notices when a pass has
 * finished and calls restartScroll. restartScroll starts the next pass one view width to the
 * right. The readyToScroll flag stops outside calls from restarting a pass in progress, and the
 * view stays invisible until the first pass starts.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollingTextView extends TextView{
	private Scroller scroller;
	/**
	 * Milliseconds to scroll textWidth pixels, so it sets the speed rather than the length of each
	 * pass.
	 */
	private int rndDuration = 10000;
	private int scrollOffset = 0;
	private boolean readyToScroll = true;
	
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setSingleLine();
		setEllipsize(null);
		// Hidden until startScroll runs, so no unscrolled text shows before the first pass.
		setVisibility(View.INVISIBLE);
	}
	
	public ScrollingTextView(Context context)
	{
		this(context, null);
		setSingleLine();
		setEllipsize(null);
		setVisibility(View.INVISIBLE);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.textViewStyle);
		setSingleLine();
		setEllipsize(null);
		setVisibility(View.INVISIBLE);
	}
	
	public void restartScroll()
	{
		// Starting one view width left of 0 places the text just off the right edge.
		scrollOffset = -this.getWidth();
		readyToScroll = true;
		startScroll();
	}

	public void startScroll()
	{
		// Calls are ignored while a pass is running; only restartScroll re-arms the flag.
		if(false == readyToScroll) {
			return;
		}
			
		setHorizontallyScrolling(true);
		Context context = getContext();
		LinearInterpolator interpolator = new LinearInterpolator();
		
		scroller = new Scroller(context, interpolator);
		setScroller(scroller);
		
		int textWidth = measureTextWidth();
		// With view width 300 and text bounds 500, textWidth is 800. The first pass, at offset 0,
		// covers 500 px in 10000*500/800 = 6250 ms. Later passes, at offset -300, cover 800 px in
		// 10000 ms and end with the text fully off the left edge.
		int scrollDistance = textWidth - (this.getWidth() + scrollOffset);
		
		Double result = new Double((double)(rndDuration * scrollDistance) * 1.0 / (double)textWidth);
		
		int scrollDuration = result.intValue();
		
		setVisibility(View.VISIBLE);

		scroller.startScroll(scrollOffset, 0, scrollDistance, 0, scrollDuration);		
		invalidate();
		
		readyToScroll = false;
	}
	
	private int measureTextWidth()
	{
		TextPaint paint = this.getPaint();
		Rect bounds = new Rect();		
		String text = this.getText().toString();
		
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		// Adding the view width keeps the scroll running until the end of the text leaves the left
		// edge.
		int textWidth = bounds.width() + this.getWidth();

		return textWidth;
	}
	
	
	  @Override
	  public void computeScroll (){
	    super.computeScroll ();

	    if (null == scroller)
	      return;

	    // super.computeScroll moves the view along the scroller; once the scroller is finished,
	    // the next pass starts.
	    if (scroller.isFinished () && (!readyToScroll)) {
	      restartScroll();
	    }
	  }
	  
	  public int getRndDuration() {
	     return rndDuration;
	  }
	  
	public void setRndDuration(int duration) {
	     this.rndDuration = duration;
	  }
}
