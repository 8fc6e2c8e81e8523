package qosi.fr.usingqosiframework.util;

import android.graphics.Color;

/**
 * Colours of a scale: 0 is red (the bad colour of the results), 0.5 orange (neutral), 1 green
 * (good), blended linearly in between; values outside 0..1 are clamped.
 */
public final class ColorUtil {
    private static final int BAD = Color.rgb(214, 46, 47);
    private static final int NEUTRAL = Color.rgb(246, 166, 85);
    private static final int GOOD = Color.rgb(92, 154, 114);

    private ColorUtil() {
    }

    public static int getColor(float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return f <= 0.5f ? blend(BAD, NEUTRAL, f * 2f) : blend(NEUTRAL, GOOD, (f - 0.5f) * 2f);
    }

    private static int blend(int from, int to, float t) {
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
