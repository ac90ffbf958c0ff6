/*
 * Shows a pulsing echo built from three DoughnutImproved views inflated from a layout. An inner
 * ring and an outer ring each grow from zero to full scale while fading out. A centre ring is
 * shown when the animation starts and hidden when the outer fade ends. Constructors inflate the
 * views before building the animators, because each ObjectAnimator needs its target view.
 * startAnimation wraps the prepared animator lists in new AnimatorSets on every call, and the
 * outer set starts 2400 ms after the inner one.
 */
package com.pelverio.goCatch.custom.viewgroup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.custom.view.DoughnutImproved;

import java.util.ArrayList;
import java.util.List;

public class EcholocationView extends ConstraintLayout {

    private DoughnutImproved innerDoughnut;
    private DoughnutImproved outerDoughnut;
    private DoughnutImproved centerDoughnut;

    /**
     * Both sets stay null until the first startAnimation call, which is why stopAnimation checks
     * them for null.
     */
    AnimatorSet innerAnimatorSet;
    AnimatorSet outerAnimatorSet;

    List<Animator> innerAnimators;
    List<Animator> outerAnimators;

    /**
     * One AccelerateDecelerateInterpolator is shared by both sets, and each set applies it to its
     * child animators.
     */
    TimeInterpolator interpolator;

    public EcholocationView(Context context) {
        super(context);

        bindViews(context);
        initAnimators();
    }

    public EcholocationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bindViews(context);
        initAnimators();
    }

    public EcholocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bindViews(context);
        initAnimators();
    }

    private void bindViews(Context context) {
        // Inflating with this as root attaches the layout's children to this ConstraintLayout, so
        // findViewById on the result finds the three rings.
        View view = LayoutInflater.from(context).inflate(R.layout.echolocation_view, this);

        centerDoughnut = (DoughnutImproved) view.findViewById(R.id.center_doughnut);

        innerDoughnut = (DoughnutImproved) view.findViewById(R.id.inner_doughnut);

        outerDoughnut = (DoughnutImproved) view.findViewById(R.id.outer_doughnut);
    }

    private void initAnimators() {
        innerAnimators = new ArrayList<>();
        outerAnimators = new ArrayList<>();

        interpolator = new AccelerateDecelerateInterpolator();

        createAnimators();
    }

    private void createAnimatorSets() {
        innerAnimatorSet = new AnimatorSet();
        outerAnimatorSet = new AnimatorSet();

        innerAnimatorSet.setInterpolator(interpolator);
        outerAnimatorSet.setInterpolator(interpolator);
    }

    private void createAnimators() {

        // Scale runs from 0 to 1 on both axes while alpha runs from 1 to 0, so a ring is opaque
        // while it is a point and invisible at full size.
        ObjectAnimator innerScaleX = ObjectAnimator.ofFloat(innerDoughnut, SCALE_X,  0f, 1f);
        ObjectAnimator innerScaleY = ObjectAnimator.ofFloat(innerDoughnut, SCALE_Y,  0f, 1f);
        ObjectAnimator innerFade =   ObjectAnimator.ofFloat(innerDoughnut, ALPHA,  1f, 0f);
        innerAnimators.add(innerScaleX);
        innerAnimators.add(innerScaleY);
        innerAnimators.add(innerFade);

        ObjectAnimator outerScaleX = ObjectAnimator.ofFloat(outerDoughnut, SCALE_X, 0f, 1f);
        ObjectAnimator outerScaleY = ObjectAnimator.ofFloat(outerDoughnut, SCALE_Y, 0f, 1f);
        ObjectAnimator outerFade = ObjectAnimator.ofFloat(outerDoughnut, ALPHA, 1f, 0f);

        outerFade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {

            }

            @Override
            public void onAnimationEnd(Animator a) {
                // Hides the centre ring once the outer pulse has faded; startAnimation makes it
                // opaque again.
                centerDoughnut.setAlpha(0f);
                centerDoughnut.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator a) {
                // nop
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                // nop
            }
        });

        outerAnimators.add(outerScaleX);
        outerAnimators.add(outerScaleY);
        outerAnimators.add(outerFade);
    }

    /**
     * Changes only the repeat count of the animators held in the lists, so it affects later
     * startAnimation calls that play these same animators.
     */
    public void setAnimationIndefinite() {
        for (Animator animator : innerAnimators) {
            ((ObjectAnimator) animator).setRepeatCount(ValueAnimator.INFINITE);
        }
        for (Animator animator : outerAnimators) {
            ((ObjectAnimator) animator).setRepeatCount(ValueAnimator.INFINITE);
        }
    }


    public void startAnimation() {

        createAnimatorSets();

        centerDoughnut.setAlpha(1.0f);
        centerDoughnut.invalidate();

        innerAnimatorSet.playTogether(innerAnimators);
        // Both sets run for 5200 ms. With the 2400 ms delay, the outer pulse starts partway
        // through the inner one and ends at 7600 ms.
        innerAnimatorSet.setDuration(5200);
        innerAnimatorSet.start();

        outerAnimatorSet.playTogether(outerAnimators);
        outerAnimatorSet.setStartDelay(2400);
        outerAnimatorSet.setDuration(5200);
        outerAnimatorSet.start();
    }

    /**
     * Cancels any sets already started and empties both animator lists. The lists are filled only
     * in createAnimators, which runs from the constructors.
     */
    public void stopAnimation() {
        if (innerAnimatorSet != null) {
            innerAnimatorSet.cancel();
        }
        if (innerAnimators != null && !innerAnimators.isEmpty()) {
            innerAnimators.clear();
        }
        if (outerAnimatorSet != null) {
            outerAnimatorSet.cancel();
        }
        if (outerAnimators != null && !outerAnimators.isEmpty()) {
            outerAnimators.clear();
        }
    }
}
