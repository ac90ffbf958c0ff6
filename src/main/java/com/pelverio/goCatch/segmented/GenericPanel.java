/*
 * Two-line panel, with a header text and a body text, inflated from generic_panel. The text, size
 * and colour of each line come from XML attributes and can be changed later through setters. The
 * constructors that take attributes read the GenericPanel styleable after initView has found both
 * text views, apply the values, and then recycle the TypedArray in a finally block so it is
 * released even if applying throws. The context-only constructor skips attributes, leaving
 * whatever generic_panel defines.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.StyleIds;

/**
 * A General fallback panel that can hold two texts.
 * The text sizes and text colors are modifiable
 */

public class GenericPanel extends ConstraintLayout {

  private TextView headerTextView;
  private TextView bodyTextView;

  public GenericPanel(Context context) {
    super(context);
    initView(context);
  }

  public GenericPanel(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initView(context);

    TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
        attrs,
        StyleIds.PanelStyleables.GenericPanel,
        0, 0);
    try {
      applyAttributes(context, styledAttrs);
    } finally {
      styledAttrs.recycle();
    }
  }

  public GenericPanel(final Context context, final AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);

    TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
        attrs,
        StyleIds.PanelStyleables.GenericPanel,
        0, 0);
    try {
      applyAttributes(context, styledAttrs);
    } finally {
      styledAttrs.recycle();
    }
  }

  /**
   * Reads the styleable entries by index: 3 is the header text, 0 the body text, 5 the header
   * size, 2 the body size, 4 the header colour and 1 the body colour. Unset sizes fall back to
   * 13sp and 23sp converted to pixels, an unset header colour falls back to suggested_fare_color,
   * and an unset body colour to opaque black. Unset texts come back null.
   */
  private void applyAttributes (final Context context, TypedArray attrs) {
    String headerText = attrs.getString(3);
    String bodyText = attrs.getString(0);
    int headerTextSize = attrs.getDimensionPixelSize(
        5,
        AppUtils.spToPx(13.0F, context));
    int bodySize = attrs.getDimensionPixelSize(
        2,
        AppUtils.spToPx(23.0F, context));
    int headerTextColor = attrs.getColor(
        4,
        ContextCompat.getColor(context, R.color.suggested_fare_color));
    int bodyTextColor = attrs.getColor(
        1,
        0xFF000000);

    headerTextView.setText(headerText);
    // The sizes are already in pixels, so they are applied with COMPLEX_UNIT_PX to avoid scaling
    // them by sp a second time.
    headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
    headerTextView.setTextColor(headerTextColor);

    bodyTextView.setText(bodyText);
    bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySize);
    bodyTextView.setTextColor(bodyTextColor);

  }

  private void initView (final Context context) {
    LayoutInflater.from(context).inflate(R.layout.generic_panel, this);
    headerTextView = findViewById(R.id.panel_header_text_view);
    bodyTextView = findViewById(R.id.panel_body_text_view);
  }

  /**
   * Exposes the inner views for changes that the setters here do not cover.
   */
  public TextView getHeaderTextView() {
    return headerTextView;
  }

  public TextView getBodyTextView() {
    return bodyTextView;
  }

  public void setHeaderText(String panelHeaderText) {
    this.headerTextView.setText(panelHeaderText);
  }

  public void setHeaderTextColor(@ColorInt int textColor) {
    this.headerTextView.setTextColor(textColor);
  }

  public void setBodyTextColor(@ColorInt int bodyTextColor) {
    this.bodyTextView.setTextColor(bodyTextColor);
  }

  public void setBodyText(String bodyText) {
    this.bodyTextView.setText(bodyText);
  }

  public void setHeaderText(@StringRes int resourceId) {
    this.headerTextView.setText(resourceId);
  }

  public void setBodyText(@StringRes int resourceId) {
    this.bodyTextView.setText(resourceId);
  }

  public void setHeaderTextTypeFace(Typeface typeface) {
    this.headerTextView.setTypeface(typeface);
  }

  public void setBodyTextTypefate(Typeface typeface) {
    this.bodyTextView.setTypeface(typeface);
  }

  /**
   * Unlike the attribute path, this uses setTextSize(float), which reads the size as sp rather
   * than pixels.
   */
  public void setHeaderTextSize(float size) {
    this.headerTextView.setTextSize(size);
  }

  /**
   * Also read as sp.
   */
  public void setBodyTextsize(float size) {
    bodyTextView.setTextSize(size);
  }
}
