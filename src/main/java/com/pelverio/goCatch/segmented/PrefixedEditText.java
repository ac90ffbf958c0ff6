/*
 * Edit text that draws a fixed prefix string in front of its editable text. onMeasure measures the
 * prefix plus one space into prefixBounds. getCompoundPaddingLeft widens the left padding by that
 * width so the typed text starts after the prefix, and onDraw paints the prefix at the unwidened
 * padding on the text baseline.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.pelverio.goCatch.StyleIds;

/*
 * Just simple text prefixing for EditTexts
 */
public class PrefixedEditText extends AppCompatEditText {

  private String prefix = "";
  /**
   * Filled in onMeasure. Before the first measure its width is 0, so no extra padding is added
   * until then.
   */
  private Rect prefixBounds = new Rect();

  public PrefixedEditText(Context context) {
    super(context);
  }

  public PrefixedEditText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
        attrs,
        StyleIds.PanelStyleables.prefixEditText,
        0, 0);

    try {
      String attrPrefix = styledAttrs.getString(0);
      // keep the empty prefix when the attribute is not set
      if (attrPrefix != null) {
        prefix = attrPrefix;
      }
    } finally {
      styledAttrs.recycle();
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    TextPaint paint = getPaint();
    paint.getTextBounds(prefix, 0, prefix.length(), prefixBounds);
    prefixBounds.right += getPaint().measureText(" ");

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    // Uses the superclass padding so the prefix is drawn at the start of the added width rather
    // than after it.
    final float xOffset = super.getCompoundPaddingLeft();
    canvas.drawText(
        prefix,
        xOffset,
        getBaseline(),
        getPaint());
  }

  @Override
  public int getCompoundPaddingLeft() {
    return super.getCompoundPaddingLeft() + prefixBounds.width();
  }

  /**
   * invalidate only redraws; prefixBounds and the padding change only on the next measure pass.
   */
  public void setPrefix(String prefix) {
    this.prefix = prefix;
    invalidate();
  }
}
