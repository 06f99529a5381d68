/*
 * Converts density-independent pixels to pixels for a context's display.
 */
package android.dixonmobility.com.tripplanner.util;

import android.content.Context;
import android.util.TypedValue;

public class Display {

    private Display() {
    }

    /**
     * dp in pixels on the context's display.
     */
    public static float convertDpToPixel(float dp, Context context) {
        // applyDimension multiplies dp by the display's density, so 8 dp on a density 2.0 screen
        // gives 16.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Same as convertDpToPixel.
     */
    public static float convertDpToPixel2(float dp, Context context) {
        return convertDpToPixel(dp, context);
    }
}
