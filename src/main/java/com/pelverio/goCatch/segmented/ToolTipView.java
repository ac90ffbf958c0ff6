/*
 * Shows a floating tooltip made of an outside background, an arrow image and a content container,
 * all placed on screen relative to an anchor point. setParams copies a ToolTipParams into fields
 * and applies background, content, direction, colors, width, margins and outside color, then makes
 * the view visible. attachTo turns an anchor view's screen location into the offset point for the
 * current direction. A global layout listener calls updatePosition after each layout pass, which
 * centres the arrow on that point and puts the content beside it, shifted to a margin when
 * centring would not fit on screen.
 */
package com.pelverio.goCatch.segmented;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelverio.goCatch.R;

public class ToolTipView extends RelativeLayout {

    //layout
    private View attachedView = null;
    /**
     * Screen point (x, y) the arrow is centred on. It is null until setOffset or attachTo runs,
     * and updatePosition does nothing while it is null.
     */
    private int[] offset;
    private Context context;
    private View content;
    /**
     * Last value passed to setParams; only applyParams reads it.
     */
    private ToolTipParams params;

    //styles
    private int direction;
    private boolean roundCorners;
    private boolean outsideTouchable;
    private int arrowColor;
    private int contentColor;
    private int outsideColor;
    private LayoutInflater inflater;
    private ImageView arrow;
    private RelativeLayout contentContainer;
    private RelativeLayout outsideBackground;
    /**
     * Kept in a field so the same instance can be removed and re-added when the view is attached
     * to and detached from a window.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public ToolTipView(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        // The layout is inflated as children of this view, which stays GONE until applyParams or
        // attachTo makes it visible.
        inflate(context, R.layout.tooltip_dialog_layout, this);

        this.setVisibility(View.GONE);


        // Positions can only be worked out once the arrow and content have measured sizes, so they
        // are recomputed after every layout pass.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                updatePosition();
            }
        };
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        outsideBackground = (RelativeLayout) findViewById(R.id.rlOutsideBackground);
        arrow = (ImageView) findViewById(R.id.ivTriangle);
        contentContainer = (RelativeLayout) findViewById(R.id.llContent);
    }

    /**
     * The order matters. The container background is set before applyColors tints that drawable,
     * and setDirection picks the arrow drawable that applyColors then mutates. The offset is reset
     * to (0,0), but if a view is still attached, setDirection calls attachTo again and replaces
     * it.
     */
    private void applyParams() {
        contentColor = params.contentColor;
        arrowColor = params.arrowColor;
        roundCorners = params.roundCorners;
        this.direction = params.direction;
        this.contentColor = params.contentColor;
        this.outsideTouchable = params.outsideTouchable;
        this.outsideColor = params.outsideColor;

        updateContentBackground();

        setOffset(new int[]{0,0});

        setContent(params.view);

        setDirection(direction);

        applyColors();

        setFullWidth(params.fullWidth);

        setMargins(params.marginLeft, params.marginRight, params.marginTop, params.marginBottom);

        setOutsideColor(outsideColor);

        this.setVisibility(View.VISIBLE);
    }

    /**
     * A null view keeps the current content. Otherwise any earlier children are removed, so the
     * container holds only one content view.
     */
    public ToolTipView setContent(View content) {
        if (content == null) {
            return this;
        }
        this.content = content;

        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }

        contentContainer.addView(this.content);

        return this;
    }

    public ToolTipView setOffset(int[] offset) {
        this.offset = offset;
        return this;
    }

    /**
     * A null view only makes the tooltip visible at the current offset. Otherwise the offset
     * becomes a point on the anchor's edge. For example, an anchor at (100,200) sized 80x40 gives
     * (140,240), its bottom centre, for BOTTOM; (140,200) for TOP; (180,220) for RIGHT; and
     * (100,220) for LEFT.
     */
    public ToolTipView attachTo(View view) {
        if (view == null) {
            this.setVisibility(View.VISIBLE);
            return this;
        }

        attachedView = view;

        // calculate position
        int[] coords = new int[2];
        view.getLocationOnScreen(coords);
        switch (direction){
            case TOP:
                coords[0]  += view.getWidth()/2;
                break;
            case RIGHT:
                coords[0]  += view.getWidth();
                coords[1]  += view.getHeight()/2;
                break;
            case BOTTOM:
                coords[0]  += view.getWidth()/2;
                coords[1]  += view.getHeight();
                break;
            case LEFT:
                coords[1]  += view.getHeight()/2;
                break;
        }
        setOffset(coords);

        this.setVisibility(View.VISIBLE);

        return this;
    }

    public View getAttachedView() {
        return attachedView;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is removed first so that attaching again does not register it twice.
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * Unknown values are stored as BOTTOM, and the second switch falls to the BOTTOM arrow for
     * them. If a view is attached, it is attached again so the offset moves to the edge matching
     * the new direction.
     */
    public ToolTipView setDirection(int direction) {
        switch (direction) {
            case BOTTOM:
            case TOP:
            case RIGHT:
            case LEFT:
                this.direction = direction;
                break;
            default:
                this.direction = BOTTOM;
                break;
        }

        switch (direction) {
            default:
            case BOTTOM:
                arrow.setBackgroundResource(R.drawable.tooltip_triangle_bottom);
                break;
            case TOP:
                arrow.setBackgroundResource(R.drawable.tooltip_triangle_top);
                break;
            case LEFT:
                arrow.setBackgroundResource(R.drawable.tooltip_triangle_left);
                break;
            case RIGHT:
                arrow.setBackgroundResource(R.drawable.tooltip_triangle_right);
                break;
        }

        if (attachedView != null) {
            attachTo(attachedView);
        }
        return this;
    }

    private void updateContentBackground() {
        if (roundCorners) {
            contentContainer.setBackgroundResource(R.drawable.tooltip_round_corner_bg);
        } else {
            contentContainer.setBackgroundResource(R.drawable.tooltip_corner_bg);
        }
    }

    /**
     * MATCH_PARENT stretches the container across this layout, while WRAP_CONTENT sizes it to the
     * content.
     */
    public ToolTipView setFullWidth(boolean fullWidth) {

        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = (fullWidth)  ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

        contentContainer.setLayoutParams(params);

        return this;
    }

    /**
     * The arguments come in the order left, right, top, bottom and are reordered for
     * LayoutParams.setMargins. updatePosition also uses these margins as the minimum gap from the
     * screen edges.
     */
    public ToolTipView setMargins(int left, int right, int top, int bottom) {
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) contentContainer
                .getLayoutParams();
        params.setMargins(left, top, right, bottom);
        contentContainer.setLayoutParams(params);
        return this;
    }

    public ToolTipView setOutsideColor(int color) {

        outsideBackground.setBackgroundColor(color);

        return this;
    }

    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    /**
     * The arrow background must be a LayerDrawable whose shape_id layer is a RotateDrawable
     * wrapping a GradientDrawable, or the casts fail. mutate() keeps the tint from reaching other
     * users of the same drawable resource. If the wrapped shape is null, a toast is shown instead.
     */
    public ToolTipView applyColors(){

        /* arrow */
        LayerDrawable layerList = (LayerDrawable) arrow.getBackground().mutate();
        RotateDrawable rotate = (RotateDrawable) layerList.findDrawableByLayerId(R.id.shape_id);
        GradientDrawable arrowGradular = (GradientDrawable) rotate.getDrawable();
        if (arrowGradular != null) {
            arrowGradular.setColor(arrowColor);
        }else{
            Toast.makeText(context, "shape is null", Toast.LENGTH_SHORT).show();
        }


        /* content container */
        GradientDrawable drawable = (GradientDrawable) (contentContainer.getBackground());
        // The container background is cast to GradientDrawable, and it is only tinted when it is
        // present.
        if (drawable != null) {
            drawable.mutate();
            drawable.setColor(contentColor);
        }

        return this;
    }

    /**
     * The offset is in screen coordinates, but this view starts below the status bar unless the
     * window is fullscreen, so y subtracts the bar height. For example, offset (140,240), a 20x10
     * arrow and a 24 px bar give the arrow x 130 and y 211. For BOTTOM, the content top is
     * 240-5-24+10 = 221, right at the arrow's lower edge.
     */
    public void updatePosition() {
        if (offset == null) {
            return;
        }
        // for compatible, when fullScreen, offset y need minus statusBarHeight value
        float statusBarHeight = isFullScreen() ? 0 : getStatusBarHeight();

        positionX(arrow, offset[0] - arrow.getWidth() / 2);
        positionY(arrow, offset[1] - arrow.getHeight() / 2 - statusBarHeight);

        switch (direction) {
            case TOP:
                positionY(contentContainer, (offset[1] - contentContainer.getHeight() - statusBarHeight- arrow.getHeight()/2));
                break;
            case BOTTOM:
                positionY(contentContainer, (offset[1] - arrow.getHeight()/2 - statusBarHeight + arrow.getHeight()));
                break;
            case LEFT:
                positionX(contentContainer, offset[0]- contentContainer.getWidth() - arrow.getWidth()/2);
                break;
            case RIGHT:
                positionX(contentContainer, offset[0] + arrow.getWidth()/2);
                break;
        }

        // for horizontal screen, tip view will be out of screen.
        LayoutParams contentParams = (android.widget.RelativeLayout.LayoutParams) contentContainer
                .getLayoutParams();

        // The content is centred on the arrow when both halves fit inside the margins; otherwise
        // it is pinned to the side with less room. For example, screen 1080, arrow centre 140,
        // content 400 and margins 16 give left room 124 and right room 924. Since 200 exceeds 124,
        // x becomes 16.
        switch (direction){
            case TOP:
            case BOTTOM:
                int arrowCenterX;
                // On older APIs the arrow's layout left edge is used, because positionX set
                // leftMargin there instead of a translation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    arrowCenterX = (int) (arrow.getX() + arrow.getWidth() / 2);
                } else {
                    arrowCenterX = arrow.getLeft() + arrow.getWidth() / 2;
                }

                int contentWidth = contentContainer.getWidth();
                int rightMargin = getScreenWidth() - arrowCenterX;
                int leftWidthAfterComputingMargins = getScreenWidth() - rightMargin - contentParams.leftMargin;
                int rightWidthAfterComputingMargins = rightMargin - contentParams.rightMargin;
                // alignment is only done about the arrow, should check whether it's enough to be displayed
                // in the screen, if the content view is beside.
                int x;
                if (contentWidth / 2 <= leftWidthAfterComputingMargins && contentWidth / 2 <= rightWidthAfterComputingMargins) {
                    x = (arrowCenterX - contentWidth / 2);
                } else if (leftWidthAfterComputingMargins <= rightWidthAfterComputingMargins) {
                    x = contentParams.leftMargin;
                } else {
                    x = getScreenWidth() - (contentWidth + contentParams.rightMargin);
                }
                positionX(contentContainer,x);
                break;
            // The same fit test is done vertically. Here arrowCenterX holds the arrow's vertical
            // centre, and the screen height already excludes the status bar when it is shown.
            case LEFT:
            case RIGHT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    arrowCenterX = (int) (arrow.getY() + arrow.getHeight() / 2);
                } else {
                    arrowCenterX = arrow.getTop() + arrow.getHeight() / 2;
                }
                int contentHeight = contentContainer.getHeight();
                int bottomMargin = getScreenHeight() - arrowCenterX;
                int topWidthAfterComputingMargins = arrowCenterX - contentParams.topMargin;
                int bottomWidthAfterComputingMargins = bottomMargin - contentParams.bottomMargin;
                int y;
                if (contentHeight / 2 <= topWidthAfterComputingMargins && contentHeight / 2 <= bottomWidthAfterComputingMargins) {
                    y = (arrowCenterX - contentHeight / 2);
                } else if (topWidthAfterComputingMargins <= bottomWidthAfterComputingMargins) {
                    y = contentParams.topMargin;
                } else {
                    y = getScreenHeight() - (contentHeight + contentParams.bottomMargin);
                }
                positionY(contentContainer,y);
                break;
        }
    }

    /**
     * On API 11 and above the view is translated with setX. Below that, the rounded value is
     * written as its left margin.
     */
    @SuppressWarnings("deprecation")
    private void positionX(View view, float x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setX(x);
        } else {
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            params.leftMargin = Math.round(x);
            view.setLayoutParams(params);
        }
    }

    /**
     * Vertical counterpart of positionX: setY, or a rounded top margin on older APIs.
     */
    @SuppressWarnings("deprecation")
    private void positionY(View view, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setY(y);
        } else {
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            params.topMargin = Math.round(y);
            view.setLayoutParams(params);
        }
    }

    private int getScreenWidth(){
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        return screenWidth;
    }

    private int getScreenHeight() {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The status bar height is subtracted unless the window is fullscreen, so this is the
        // height available below the bar.
        int screenheight = isFullScreen() ? metrics.heightPixels: metrics.heightPixels - getStatusBarHeight();
        return screenheight;
    }


    private int getStatusBarHeight() {
        int result = 0;
        // Reads the system status_bar_height dimension. It returns 0 when that resource cannot be
        // found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The context is cast to Activity, so the tooltip must be built with an Activity context.
     */
    public boolean isFullScreen() {
        return (((Activity)context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * The params are applied at once, so the fields they set take effect before any later attachTo
     * call reads direction.
     */
    public void setParams(ToolTipParams params){
        this.params = params;
        applyParams();
    }

    /**
     * Plain holder read by applyParams. The colors are ARGB color ints, because they go to
     * setColor and setBackgroundColor, and the margins are pixel values for LayoutParams.
     */
    public static class ToolTipParams {

        public View view;
        public int direction;
        public int arrowColor;
        public int contentColor;
        public int outsideColor;
        public boolean roundCorners;
        public boolean outsideTouchable;
        public boolean fullWidth;
        public int marginRight;
        public int marginLeft;
        public int marginTop;
        public int marginBottom;
    }
}
