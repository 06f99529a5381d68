// Stands in for the Crashlytics crash reporting kit: it records nothing.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
    }
}
