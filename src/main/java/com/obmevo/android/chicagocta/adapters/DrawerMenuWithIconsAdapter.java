/*
 * Backs a navigation drawer list whose first row is a weather header and whose other rows are menu
 * entries with optional icons. Positions are shifted by one throughout: the list reports one more
 * row than there are names, and row n reads names and icons at index n - 1. Drawing the header row
 * queues a Volley request on the shared MyVolley queue, and its callback later fills in the
 * condition text, rounded temperature and icon on that header's views.
 */
package com.obmevo.android.chicagocta.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.chicagocta.networkutil.HttpHeaderParser;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.app.MyVolley;
import com.obmevo.android.chicagocta.model.openweathermap.Weather;
import com.obmevo.android.chicagocta.model.openweathermap.Weather_;
import com.obmevo.android.chicagocta.networkutil.GsonRequest;

import java.util.ArrayList;

public class DrawerMenuWithIconsAdapter extends BaseAdapter {
    private ArrayList<String> itemNames;
    /**
     * Drawable resource names read by position; only the first six are ever read, so this list
     * needs at least min(6, itemNames.size()) entries.
     */
    private ArrayList<String> itemIcons;
    private Context ctx;

    public DrawerMenuWithIconsAdapter(Context ctx, ArrayList<String> names, ArrayList<String> icons) {
        this.ctx = ctx;
        this.itemNames = names;
        this.itemIcons = icons;
    }

    @Override
    public int getCount() {
        // The extra row is the weather header at position 0, so three names give four rows.
        return itemNames.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header row has no menu item behind it, so callers get null for position 0.
        if (position == 0)
            return null;
        return itemNames.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is never reused, so every call inflates a new row, and every time the header
        // row is drawn a new weather request is sent.
        if (position == 0) {
            View rowView = inflater.inflate(R.layout.drawer_header, parent, false);

            final TextView weatherCondition = rowView.findViewById(R.id.weather_condition);
            final TextView weatherTemp = rowView.findViewById(R.id.weather_temp);
            final ImageView weatherIcon = rowView.findViewById(R.id.weather_icon);

            try {
                RequestQueue queue = MyVolley.getRequestQueue();

                GsonRequest<Weather> jsonObjReq = new GsonRequest<Weather>(
                                "http://api.openweathermap.org/data/2.5/weather?zip=" + ctx.getResources().getString(R.string.app_zip_code) + ",us&units=imperial&APPID=YOUR_OPENWEATHERMAP_APPID", Weather.class,
                                null, new Response.Listener<Weather>() {

                    @Override
                    public void onResponse(Weather weatherObject) {
                        // Any failure here, such as an empty weather list making get(0) throw, is
                        // only printed, and views already set before the failure keep their new
                        // values.
                        try {
                            weatherCondition.setText(weatherObject.getWeather().get(0).getMain());
                            Log.d("weather", weatherObject.toString());

                            // Math.round rounds half up before the cast, so 71.6 becomes 72 and is
                            // shown as "72°".
                            int temp = (int) Math.round(weatherObject.getMain().getTemp());
                            weatherTemp.setText(temp + "°");

                            // Stays empty when no branch below matches, which makes the lookup
                            // name just "ic_".
                            String iconCode = "";
                            String icon = weatherObject.getWeather().get(0).getIcon();

                            // The two-digit groups are tested in this order against the returned
                            // icon code, so an icon such as "10n" fails the "01" test, matches
                            // "10" and selects the drawable ic_01.
                            if (icon.contains("01"))
                                iconCode = "32";
                            else if (icon.contains("02"))
                                iconCode = "30";
                            else if (icon.contains("03"))
                                iconCode = "26";
                            else if (icon.contains("04"))
                                iconCode = "26";
                            else if (icon.contains("09"))
                                iconCode = "01";
                            else if (icon.contains("10"))
                                iconCode = "01";
                            else if (icon.contains("11"))
                                iconCode = "17";
                            else if (icon.contains("13"))
                                iconCode = "43";
                            else if (icon.contains("50"))
                                iconCode = "20";

                            // The drawable is found by its fully qualified name, so each suffix
                            // chosen above needs a matching drawable in this package.
                            int resourceId = ctx.getResources().getIdentifier("com.obmevo.android.chicagocta:drawable/ic_" + iconCode, null, null);
                            weatherIcon.setImageResource(resourceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, so the header keeps whatever its layout shows.
                        Log.i("Weather", error.toString());
                    }
                }) {

                    // Parse the body with Gson and cache it regardless of the server's cache headers.
                    @Override
                    protected Response<Weather> parseNetworkResponse(NetworkResponse response) {
                        // new String(byte[]) decodes with the platform default charset, not a
                        // charset named in the response headers.
                        String resp = new String(response.data);
                        Weather weather = gson.fromJson(resp, Weather.class);
                        return Response.success(weather, HttpHeaderParser.parseIgnoreCacheHeaders(response, 60L, 120L));
                    }
                };

                // At this point this is the adapter, not a listener, so every header request from
                // one adapter carries the same tag and they can be cancelled together.
                jsonObjReq.setTag(this);
                queue.add(jsonObjReq);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }

        View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

        ImageView icon = rowView.findViewById(R.id.icon);
        TextView text1 = rowView.findViewById(R.id.text1);
        // Row n shows name n - 1 because position 0 is the header.
        text1.setText(itemNames.get(position - 1));

        // Only rows 1 through 6 get an icon; later rows set the ImageView to GONE, so it takes no
        // space in the row.
        if (position > 6) {
            icon.setVisibility(View.GONE);
        } else {
            int resourceId = ctx.getResources().getIdentifier("com.obmevo.android.chicagocta:drawable/" + itemIcons.get(position - 1), null, null);
            icon.setImageResource(resourceId);
        }

        return rowView;
    }

}
