/*
 * Looks up a stop from a search query and hands the first match to the hosting activity through
 * OnStopSelectedListener. setQuery must be called with a Context that is an Activity implementing
 * the listener; it stores that context and starts the request. The request searches around a fixed
 * centre and radius. It then either reports the first stop found or shows a "No stop was found"
 * dialog, both when the result is empty and when the request fails.
 */
package com.obmevo.android.chicagocta.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.chicagocta.app.MyVolley;
import com.obmevo.android.chicagocta.model.oba.Stop;
import com.obmevo.android.chicagocta.model.oba.StopsForLocationResponse;
import com.obmevo.android.chicagocta.networkutil.GsonRequest;

import java.util.List;

public class SearchProcessingFragment extends Fragment {

    /**
     * Set in setQuery and used as the Activity for dialogs and the progress indicator; the
     * response handlers depend on it being set.
     */
    private Context context;

    OnStopSelectedListener mCallback;

    public interface OnStopSelectedListener {

        public void onStopSelected(String id, String stopName, double latitude, double longitude, String requestedBusList);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setQuery(String query, Context context) {
        this.context =  context;

        // The cast happens here rather than in onAttach, so a context that is not the listener
        // throws ClassCastException at this call.
        mCallback = (OnStopSelectedListener) context;

        if (query != null) {
            // The query is upper-cased before it is sent; a null query starts no request.
            makeObaWebRequest(query.toUpperCase());
        }
    }

    private void makeObaWebRequest(String query) {
        // Uri.encode escapes spaces and symbols in the query, e.g. "MAIN ST" becomes "MAIN%20ST".
        String url = "https://transit-api.example/api/where/stops-for-location.json?key=YOUR_API_KEY&lat=41.878114&lon=-87.629798&radius=321869&query=" + Uri.encode(query);            // 200 mi

        RequestQueue queue = MyVolley.getRequestQueue();

        Log.d("Nearby", url);

        GsonRequest<StopsForLocationResponse> stopsRequest = new GsonRequest<StopsForLocationResponse>(url,
                StopsForLocationResponse.class, null, new Response.Listener<StopsForLocationResponse>() {



            @Override
            public void onResponse(StopsForLocationResponse response) {

                List<Stop> obaStops = response.getData().getList();

                if (obaStops.isEmpty()) {
                    Log.i(getClass().getSimpleName(), "no results found");
                    AlertDialog alertDialog;
			        AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        builder.setMessage("No stop was found").setTitle("Search");
			        // OK button
			        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			               }
			        });

			        alertDialog = builder.create();
			        // The dialog is skipped when the activity is already closing.
			        if (!((Activity) context).isFinishing())
			        {
			            alertDialog.show();
			        }

                } else {
                    // Only the first result is used; the others are ignored.
                    Stop obaStop = response.getData().getList().get(0);
                    com.obmevo.android.chicagocta.model.Stop stop = new com.obmevo.android.chicagocta.model.Stop();

                    stop.setId(obaStop.getCode());
                    stop.setName(obaStop.getName());
                    stop.setLatitude(obaStop.getLat());
                    stop.setLongitude(obaStop.getLon());

                    Log.i(getClass().getSimpleName(), stop.toString());

                    // The last argument is null, so no bus list is requested along with the stop.
                    mCallback.onStopSelected(stop.getId(), stop.getName(), stop.getLatitude(), stop.getLongitude(), null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ((Activity)context).setProgressBarIndeterminateVisibility(Boolean.FALSE);
                Log.i(getClass().getSimpleName(), error.toString());
                AlertDialog alertDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("No stop was found").setTitle("Search");
                    // OK button
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                           }
                    });

                    alertDialog = builder.create();
                    if (!((Activity) context).isFinishing())
                    {
                        alertDialog.show();
                    }

            }
        }

        );

        stopsRequest.setTag(this);
        queue.add(stopsRequest);
    }

}
