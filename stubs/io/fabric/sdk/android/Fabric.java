// Stands in for the Fabric SDK entry point: starts the given kits once per process.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) kit.onStart(context.getApplicationContext());
        }
        return singleton;
    }
}
