/*
 * Opens a bus stop's arrivals and then a train station's through MainActivity's selection
 * callbacks. For each, it checks that the street-view image in the first list row gets a bitmap as
 * wide as the screen and half as tall. assertPhoto waits first for the list adapter and then for
 * the image drawable, since neither is present until the main looper has run.
 */
package com.obmevo.android.chicagocta.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;

import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The street-view photo in the headers of both arrivals screens. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsHeaderPhotoTest {

    private static void assertPhoto(MainActivity activity) throws Exception {
        // Running the looper commits the pending fragment transaction, so content_frame holds the
        // newly selected screen.
        shadowOf(Looper.getMainLooper()).idle();
        final ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestSupport.waitFor("arrivals", () -> fragment.getListAdapter() != null);
        // Position 0 is the header row that holds the photo; a null convertView builds a new one.
        final ImageView photo = fragment.getListAdapter().getView(0, null, fragment.getListView())
                .findViewById(R.id.street_view_image);
        TestSupport.waitFor("street-view photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, bitmap.getWidth());
        // For example, a screen 480 px wide expects a 480 by 240 bitmap.
        assertEquals(width / 2, bitmap.getHeight());
    }

    @Test
    public void busAndTrainHeadersLoadThePhotoSizedToTheScreen() throws Exception {
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The last argument is the requested route, and none is given for this stop.
        activity.onStopSelected("1828", "Clark & Lake", 41.8857, -87.6311, null);
        assertPhoto(activity);
        // The station call also passes its line list, "RD,BR".
        activity.onStationSelected("41220", "Fullerton", 41.9253, -87.6528, null, "RD,BR");
        assertPhoto(activity);
    }
}
