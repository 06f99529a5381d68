/*
 * Checks the weather header at position 0 of the drawer's adapter. Against the test server, the
 * header shows a condition, a temperature ending in a degree sign and an icon. When every request
 * fails, the header keeps its layout defaults. For a set of icon codes and temperatures put in
 * Volley's cache, it shows the expected rounded text and drawable. Each check builds a fresh
 * header with a null convertView and waits on the main looper until its temperature text is
 * filled.
 */
package com.obmevo.android.chicagocta.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.TestSupport;
import com.obmevo.android.chicagocta.app.MyVolley;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuWithIconsAdapterTest {

    /**
     * Running both before and after each test resets the base-URL property. This keeps the
     * "/missing" suffix added in the second test from leaking into later tests; startServer
     * creates the server only once.
     */
    @Before
    @After
    public void pointAtTheServer() throws Exception {
        TestSupport.startServer();
    }

    private static String text(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId returns the resource the drawable was loaded from, so icons are compared
     * by R.drawable id rather than by pixels.
     */
    private static int icon(View header) {
        return shadowOf(((ImageView) header.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void headerShowsConditionRoundedTemperatureAndIcon() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // A null convertView makes the adapter inflate a new header rather than reuse one.
        final View header = drawer.getAdapter().getView(0, null, drawer);
        TestSupport.waitFor("weather", () -> !text(header, R.id.weather_temp).isEmpty());
        assertEquals("72°", text(header, R.id.weather_temp));
        assertEquals("Clear", text(header, R.id.weather_condition));
        assertEquals(R.drawable.ic_32, icon(header));
    }

    @Test
    public void iconCodePicksItsGroupsDrawableAndAnErrorLeavesTheLayout() throws Exception {
        // Only cached answers succeed: the service itself answers 404.
        System.setProperty(MyVolley.API_BASE_URL, System.getProperty(MyVolley.API_BASE_URL) + "/missing");
        // AtomicInteger gives the lambda a mutable counter, since the locals it captures must be
        // effectively final.
        final AtomicInteger queued = new AtomicInteger();
        final AtomicInteger finished = new AtomicInteger();
        RequestQueue queue = MyVolley.getRequestQueue();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        View failed = drawer.getAdapter().getView(0, null, drawer);
        // Waits until every request queued so far has finished, which here means it has failed
        // with the 404.
        TestSupport.waitFor("errors", () -> queued.get() == finished.get());
        assertEquals("", text(failed, R.id.weather_temp));
        // After an error, the condition view keeps the layout's city label, the temperature stays
        // empty and no icon is set.
        assertEquals(activity.getString(R.string.weather_city), text(failed, R.id.weather_condition));
        assertNull(((ImageView) failed.findViewById(R.id.weather_icon)).getDrawable());

        // Each case holds an icon code, a temperature, the expected text and the expected
        // drawable. The texts round to the nearest degree with halves going up: 72.5 gives 73,
        // -0.5 gives 0 and 20.49 gives 20. Codes ending in both d and n are covered.
        Object[][] cases = {
                {"02d", 72.5, "73°", R.drawable.ic_30}, {"04n", -0.5, "0°", R.drawable.ic_26},
                {"10n", 20.49, "20°", R.drawable.ic_01}, {"11d", 50.0, "50°", R.drawable.ic_17},
                {"13n", 20.0, "20°", R.drawable.ic_43}, {"50d", 41.0, "41°", R.drawable.ic_20}};
        for (Object[] c : cases) {
            // The cache key has to match the URL the app builds character for character, zip code
            // and query included. Otherwise the request goes out to the "/missing" base and fails.
            TestSupport.serveFromCache("http://api.openweathermap.org/data/2.5/weather?zip="
                    + activity.getString(R.string.app_zip_code) + ",us&units=imperial&APPID=YOUR_OPENWEATHERMAP_APPID",
                    String.format(Locale.US, "{\"weather\":[{\"main\":\"Mist\",\"icon\":\"%s\"}],\"main\":{\"temp\":%s}}", c[0], c[1]));
            // The test relies on each new header fetching the weather again, which the cache now
            // answers with this case's body.
            final View header = drawer.getAdapter().getView(0, null, drawer);
            TestSupport.waitFor("weather " + c[0], () -> !text(header, R.id.weather_temp).isEmpty());
            assertEquals(c[2], text(header, R.id.weather_temp));
            // The icon code is the assertion message, so a failure names the case that broke.
            assertEquals((String) c[0], c[3], icon(header));
        }
    }
}
