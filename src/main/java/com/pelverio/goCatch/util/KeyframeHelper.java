/*
 * Builds animation keyframes that place the given values at evenly spaced fractions between a
 * start fraction and an end fraction.
 */
package com.pelverio.goCatch.util;

import android.animation.Keyframe;

public class KeyframeHelper {

    public static Keyframe[] createKeyframes(int... values) {
        return createKeyframes(0f, 1f, values);
    }

    public static Keyframe[] createKeyframes(float startFraction, float endFraction, int... values) {
        // At least one value is required, because an empty array throws on index 0. With a single
        // value, the end keyframe overwrites the start one and the loop never runs.
        Keyframe[] keyframes = new Keyframe[values.length];

        // Start value
        keyframes[0] = Keyframe.ofFloat(startFraction, values[0]);

        // End value
        keyframes[values.length - 1] = Keyframe.ofFloat(endFraction, values[values.length - 1]);

        // Compute intermediate values, evenly spaced between the start and end fractions
        float incrementFraction = (endFraction - startFraction) / (values.length - 1);
        for (int i = 1; i < values.length - 1; i++) {
            keyframes[i] = Keyframe.ofFloat(startFraction + (incrementFraction * i), values[i]);
        }

        return keyframes;
    }

}
