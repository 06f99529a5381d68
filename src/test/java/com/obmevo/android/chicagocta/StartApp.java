/*
 * Builds MainActivity under Robolectric against the test server and waits on the main looper until
 * the drawer's weather header shows a temperature. It then prints that header, the other drawer
 * rows, and the visible texts of each laid-out row of the current screen's list, or of its empty
 * view. Last, it draws the whole window into a PNG. The texts helper walks each row's view tree
 * depth-first, so every printed row is one line.
 */
package com.obmevo.android.chicagocta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts Metro and MainActivity on the stand-in server, prints the
 * drawer's rows and the texts that the shown screen's rows (or its empty view) show, and saves
 * target/start.png. Not run by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must come before the activity is built, because startServer sets the base-URL property
        // that the app's requests read.
        TestSupport.startServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView drawer = activity.findViewById(R.id.left_drawer);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        View window = activity.getWindow().getDecorView();
        // The drawer has no child rows until the main looper has run a layout pass, and waitFor is
        // what runs it.
        TestSupport.waitFor("the drawer's rows", () -> drawer.getChildCount() > 0);
        final View header = drawer.getChildAt(0);
        // A temperature ending in "°" means the weather answer has been bound, so the lines
        // printed next show loaded values rather than the layout's defaults.
        TestSupport.waitFor("the weather", () ->
                ((TextView) header.findViewById(R.id.weather_temp)).getText().toString().endsWith("°"));
        System.out.println("Drawer:");
        System.out.println("  " + ((TextView) header.findViewById(R.id.weather_condition)).getText()
                + " " + ((TextView) header.findViewById(R.id.weather_temp)).getText());
        // Starts at 1 because position 0 is the weather header, printed above; each item is
        // printed through its toString.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  " + drawer.getAdapter().getItem(i));
        }
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("Screen: " + activity.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
        ListView rows = screen.getView().findViewById(android.R.id.list);
        // getChildCount counts only the rows that are laid out on screen, not every item in the
        // adapter.
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + texts(rows.getChildAt(i)));
        }
        if (rows.getAdapter().isEmpty()) {
            System.out.println("  " + texts(rows.getEmptyView()));
        }

        // The class runs in native graphics mode, so drawing the decor view paints real pixels
        // into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // FileOutputStream throws if the target directory does not exist; try-with-resources
        // closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** The texts that the shown text views in view show, joined by " | ". */
    private static String texts(View view) {
        // A hidden or gone view yields "", which also drops its whole subtree from the output.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        // The instanceof test in the loop condition makes a leaf that is not a TextView, such as
        // an image, yield "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                // The separator goes only between non-empty parts, so a row with texts "22", ""
                // and "Howard" prints "22 | Howard".
                joined.append(joined.length() > 0 ? " | " : "").append(text);
            }
        }
        return joined.toString();
    }
}
