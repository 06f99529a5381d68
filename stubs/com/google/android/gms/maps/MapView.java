// Stands in for Play services' MapView: a plain grey placeholder that hands over its GoogleMap once
// onCreate has run.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMapOptions options;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public MapView(Context context) {
        this(context, new GoogleMapOptions());
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.options = new GoogleMapOptions();
        setBackgroundColor(Color.LTGRAY);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        this.options = options;
        setBackgroundColor(Color.LTGRAY);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(this, options);
        for (OnMapReadyCallback callback : pending) getMapAsync(callback);
        pending.clear();
    }

    /** The placeholder draws nothing, so there is nothing to resume, pause or release. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Calls back on the main thread with this view's map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            if (!pending.contains(callback)) pending.add(callback);
            return;
        }
        final GoogleMap readyMap = map;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }
}
