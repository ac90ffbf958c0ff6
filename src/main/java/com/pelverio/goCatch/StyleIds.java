package com.pelverio.goCatch;

/**
 * The attribute sets that the custom views read with obtainStyledAttributes. Each view reads its
 * values by index, so the order of each set is fixed (res/values/attrs_root.xml, where a
 * styleable's attributes are in id order).
 */
public class StyleIds {

    public static class PanelStyleables {
        /** 0 body text, 1 body colour, 2 body size, 3 header text, 4 header colour, 5 header size. */
        public static final int[] GenericPanel = R.styleable.GenericPanel;
        /** 0 the fixed prefix text. */
        public static final int[] prefixEditText = R.styleable.PrefixedEditText;
        /** Read from a button style: 0 text colour, 1 background. */
        public static final int[] GoCatchStyle = {android.R.attr.textColor, android.R.attr.background};
    }

    public static class Styleable {
        /** 0 colour, 1 inner radius, 2 outer radius, 3 ring width. */
        public static final int[] doughnutImproved = R.styleable.DoughnutImproved;
    }
}
