// Stands in for the Play services place picker screen: a name, a latitude and a longitude typed in,
// returned with RESULT_OK when OK is tapped.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickerActivity extends Activity {

    /** View tags of the fields and the button, for lookups with findViewWithTag. */
    public static final String TAG_NAME = "name";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_OK = "ok";

    private EditText name, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        double[] center = getIntent().getDoubleArrayExtra(PlaceAutocomplete.EXTRA_BOUNDS_CENTER);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        name = addField(layout, TAG_NAME, "Name", InputType.TYPE_CLASS_TEXT);
        // The bounds bias appears only as example coordinates in the hints and does not limit
        // which coordinates are accepted.
        latitude = addField(layout, TAG_LATITUDE, center == null ? "Latitude" : "Latitude, e.g. " + center[0], number);
        longitude = addField(layout, TAG_LONGITUDE, center == null ? "Longitude" : "Longitude, e.g. " + center[1], number);
        Button ok = new Button(this);
        ok.setTag(TAG_OK);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String tag, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private void pick() {
        double lat, lng;
        try {
            lat = Double.parseDouble(latitude.getText().toString().trim());
            lng = Double.parseDouble(longitude.getText().toString().trim());
        } catch (NumberFormatException e) {
            // A bad latitude and a bad longitude both flag the latitude field, and the screen
            // stays open.
            latitude.setError("Enter a latitude and a longitude in degrees");
            return;
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            latitude.setError("Latitude -90 to 90, longitude -180 to 180");
            return;
        }
        String placeName = name.getText().toString().trim();
        // The result carries only a name and two coordinates, which PlaceAutocomplete.getPlace
        // reads back; an empty name becomes the coordinates, so 51.5 and -0.12 give "51.5, -0.12".
        setResult(RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, placeName.isEmpty() ? lat + ", " + lng : placeName)
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, lat)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, lng));
        finish();
    }
}
