package com.obmevo.android.chicagocta.util;

import android.graphics.Color;

public class Display {

    private Display() {
    }

    /**
     * The colour with its alpha multiplied by alpha (0..1); 0.8f on an opaque colour gives 80%.
     */
    public static int changeAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }
}
