/*
 * Shows the stations of one transit route as a vertical line diagram and reports the tapped
 * station to the hosting activity. Each time the fragment resumes, and each time the direction is
 * toggled, makeWebRequest installs a fresh adapter and queues a stops-for-route request tagged
 * with the fragment; onStop cancels all requests with that tag. The response listener rebuilds the
 * shared stops list from the chosen stop group, and VolleyAdapter draws each row from that same
 * list. Each station's line colours start with the colour of the route being browsed, which also
 * colours the connectors between rows.
 */
package com.obmevo.android.chicagocta.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.chicagocta.networkutil.HttpHeaderParser;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.app.MyVolley;
import com.obmevo.android.chicagocta.model.Stop;
import com.obmevo.android.chicagocta.model.oba.Route;
import com.obmevo.android.chicagocta.model.oba.StopForRouteResponse;
import com.obmevo.android.chicagocta.model.oba.StopGroup;
import com.obmevo.android.chicagocta.networkutil.GsonRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the stations of a train line, loaded with Volley.
 */
public class TrainLineStopsListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects an arguments bundle holding the route id under ROUTE_ID; without a bundle,
        // getArguments returns null and this call throws.
        Bundle args = getArguments();
        routeId = args.getString(ROUTE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag the framework never calls onCreateOptionsMenu, so the direction toggle
        // would not appear.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

// This makes sure that the container activity has implemented
// the callback interface. If not, it throws an exception
        try {
            // Stored so that onListItemClick can hand the selected station to the activity.
            mCallback = (OnStationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStationSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //volley
        makeWebRequest();
        getListView().setDividerHeight(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("Predictions", "onCreateOptionsMenu");
        inflater.inflate(R.menu.train_station_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_toggle_direction) {
            // direction only ever holds 0 or 1, and the response listener uses it as the index of
            // the stop group to show.
            if (direction == 0) {
                direction = 1;
            } else {
                direction = 0;
            }
            makeWebRequest();
        }
        return super.onOptionsItemSelected(item);
    }

    private void makeWebRequest() {
        setEmptyText(LOADING_MESSAGE);
        RequestQueue queue = MyVolley.getRequestQueue();
        // A new adapter is created on each request. It reads the fragment's stops list directly,
        // so it shows whatever the last response left there until notifyDataSetChanged runs.
        adapter = new VolleyAdapter();
        setListAdapter(adapter);
        String url = "https://oba.transit.example/api/where/stops-for-route/"
                + routeId + ".json?key=YOUR_API_KEY";
        GsonRequest<StopForRouteResponse> myReq = new GsonRequest<StopForRouteResponse>(
                url,
                StopForRouteResponse.class,
                null,
                new Response.Listener<StopForRouteResponse>() {
                    @Override
                    public void onResponse(StopForRouteResponse response) {

                        // Cleared first so the old direction's stations do not mix with the new
                        // ones; with an empty response the list ends up empty and shows
                        // NO_DATA_FOUND.
                        stops.clear();

                        if (response != null
                                && response.getData() != null
                                && response.getData().getEntry() != null
                                && response.getData().getEntry().getStopGroupings() != null
                                && !response.getData().getEntry().getStopGroupings().isEmpty()) {
                            Log.i("TrainLineStops", "RouteDetails has data");

                            // For example, with two groups and direction 1, the second group is
                            // used; with a single group, index 0 is forced so toggling cannot
                            // index past the end.
                            int stopGroupNumber = direction;
                            // If there's only 1 stop group, they're all in that group
                            if (response.getData().getEntry().getStopGroupings().get(0).getStopGroups().size() == 1) {
                                stopGroupNumber = 0;
                            }
                            //Take the stop group of the current direction.
                            StopGroup stopGroup = response.getData().getEntry().getStopGroupings().get(0).getStopGroups().get(stopGroupNumber);
                            //Use a set to eliminate duplicate stations.
                            Set<Stop> stopSet = new LinkedHashSet<>();
                            //Go through each station and add the name, code and coordinates to a Stop
                            for (String stopId : stopGroup.getStopIds()) {
                                // Each stop id in the group is matched, ignoring case, against the
                                // reference stops, so the stations keep the group's order rather
                                // than the order of the references.
                                for (com.obmevo.android.chicagocta.model.oba.Stop stop : response.getData().getReferences().getStops()) {
                                    if (stop.getId().equalsIgnoreCase(stopId)) {
                                        Stop station = new Stop();
                                        station.setName(stop.getName());
                                        // The stop's code, not its id, is stored as the station
                                        // id, and it is this value that onListItemClick passes on.
                                        station.setId(stop.getCode());
                                        station.setLatitude(stop.getLat());
                                        station.setLongitude(stop.getLon());
                                        station.setRouteList(android.text.TextUtils.join(",", stop.getRouteIds()));
                                        // Insertion order is kept and duplicates are dropped. For
                                        // example, if the browsed route's colour is AAAAAA and the
                                        // stop also serves routes coloured AAAAAA and BBBBBB, the
                                        // list is [AAAAAA, BBBBBB], so the browsed route's colour
                                        // always comes first.
                                        Set<String> routes = new LinkedHashSet<>();
                                        //First make sure to get the line we were on in the first place
                                        for (Route route : response.getData().getReferences().getRoutes()) {
                                            if (route.getId().equalsIgnoreCase(routeId)) {
                                                routes.add(route.getColor());
                                                break;
                                            }
                                        }
                                        for (String routeId : stop.getRouteIds()) {
                                            for (Route route : response.getData().getReferences().getRoutes()) {
                                                if (route.getId().equalsIgnoreCase(routeId)) {
                                                    routes.add(route.getColor());
                                                    break;
                                                }
                                            }
                                        }
                                        station.setLineColorList(routes);
                                        // Duplicate removal here depends on how Stop defines
                                        // equals and hashCode.
                                        stopSet.add(station);
                                    }
                                }
                            }
                            stops.addAll(stopSet);
                        } else {
                            Log.i("TrainLineStops", "RouteDetails is empty");
                            setEmptyText(NO_DATA_FOUND);
                        }
                        // Called on both branches, so the list view redraws with either the new
                        // stations or an empty list.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(getClass().getSimpleName(), error.toString());
                        // Only the empty text changes; the stops list keeps whatever it held
                        // before.
                        setEmptyText(ERROR_MESSAGE);
                    }
                }) {
            @Override
            protected Response<StopForRouteResponse> parseNetworkResponse(NetworkResponse response) {
                // The bytes are decoded with the platform default charset, and the result is
                // parsed into the response model.
                String json = new String(response.data);
                StopForRouteResponse pojo = gson.fromJson(json, StopForRouteResponse.class);
                // Cache is reused for up to 60*24*7 = 10080 seconds without a refetch and kept as stale
                // for up to 60*60*24*14 = 1209600 seconds, whatever headers the server sends.
                return Response.success(pojo, HttpHeaderParser.parseIgnoreCacheHeaders(response, 60 * 24 * 7L, 60 * 60 * 24 * 14L));
            }
        };
        // The fragment itself is the tag, which lets onStop cancel exactly the requests this
        // fragment queued.
        myReq.setTag(this);
        queue.add(myReq);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here keeps responses from reaching the listener after the fragment has
        // stopped.
        MyVolley.getRequestQueue().cancelAll(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The first argument is the stop code saved as the station id. routeId is the route being
        // browsed, while the last argument is the comma-joined list of every route serving the
        // stop.
        mCallback.onStationSelected(stops.get(position).getId(), stops.get(position).getName(), stops.get(position).getLatitude(), stops.get(position).getLongitude(), routeId, stops.get(position).getRouteList());
    }

    /**
     * Creates a list item based on the ViewHolder item. Already configured with necessary data.
     * It's an adapter for the Volley requests.
     */
    private class VolleyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stops.size();
        }

        @Override
        public Stop getItem(int position) {
            return stops.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from Stop's hashCode, so two stations can share an id if their hashes
            // collide.
            return stops.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Rows are recycled. The holder caches the child views so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_item_train_station_visual, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.textViewItem = convertView.findViewById(R.id.itemName);
                mViewHolder.lineColor0 = convertView.findViewById(R.id.line_color_0);
                mViewHolder.lineColor1 = convertView.findViewById(R.id.line_color_1);
                mViewHolder.lineColor2 = convertView.findViewById(R.id.line_color_2);
                mViewHolder.lineColor3 = convertView.findViewById(R.id.line_color_3);
                mViewHolder.lineColor4 = convertView.findViewById(R.id.line_color_4);
                mViewHolder.lineConnectorUp = convertView.findViewById(R.id.line_connector_up);
                mViewHolder.lineConnectorDown = convertView.findViewById(R.id.line_connector_down);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Everything is reset first because a recycled row still shows the previous station's
            // colours and connectors. INVISIBLE keeps the connectors' space while GONE removes the
            // unused colour dots entirely.
            mViewHolder.lineColor0.setVisibility(View.GONE);
            mViewHolder.lineColor1.setVisibility(View.GONE);
            mViewHolder.lineColor2.setVisibility(View.GONE);
            mViewHolder.lineColor3.setVisibility(View.GONE);
            mViewHolder.lineColor4.setVisibility(View.GONE);
            mViewHolder.lineConnectorUp.setVisibility(View.INVISIBLE);
            mViewHolder.lineConnectorDown.setVisibility(View.INVISIBLE);
            Stop item = getItem(position);
            mViewHolder.textViewItem.setText(item.getName());
            mViewHolder.textViewItem.setTypeface(mViewHolder.textViewItem.getTypeface(), Typeface.NORMAL);
            int i = 0;
            View[] lineColorViews = new View[5];
            lineColorViews[0] = mViewHolder.lineColor0;
            lineColorViews[1] = mViewHolder.lineColor1;
            lineColorViews[2] = mViewHolder.lineColor2;
            lineColorViews[3] = mViewHolder.lineColor3;
            lineColorViews[4] = mViewHolder.lineColor4;
            String lineColor = null;
            // At most five colours are drawn, one per dot view; a station served by six routes
            // shows only the first five.
            for (String mLineColor : item.getLineColorList()) {
                // Only as many colors as there are views
                if (i >= lineColorViews.length) {
                    break;
                }
                lineColorViews[i].setVisibility(View.VISIBLE);
                // mutate() gives this view its own drawable, so recolouring it does not change the
                // other dots that share the same background resource.
                GradientDrawable bgShape = (GradientDrawable) lineColorViews[i].getBackground().mutate();
                bgShape.setColor(Color.parseColor("#" + mLineColor));
                if (i == 0) {
                    // The first colour, which is the browsed route's colour, is kept for the
                    // connectors.
                    lineColor = mLineColor;
                }
                i++;
            }
            //draw the line above and below
            if (position != 0) {
                mViewHolder.lineConnectorUp.setVisibility(View.VISIBLE);
                mViewHolder.lineConnectorUp.setBackgroundColor(Color.parseColor("#" + lineColor));
            }
            if (position != getCount() - 1) {
                mViewHolder.lineConnectorDown.setVisibility(View.VISIBLE);
                mViewHolder.lineConnectorDown.setBackgroundColor(Color.parseColor("#" + lineColor));
            }
            return convertView;
        }
    }

    /**
     * Holds the row's child views, and is kept as the tag of each inflated row.
     */
    static class ViewHolder {
        TextView textViewItem;
        View lineColor0;
        View lineColor1;
        View lineColor2;
        View lineColor3;
        View lineColor4;
        View lineConnectorUp;
        View lineConnectorDown;
    }

    public class StationComparator implements Comparator<Stop> {

        @Override
        public int compare(Stop stop, Stop stop2) {
            // Orders stations by name using String.compareTo, which is case-sensitive, so
            // uppercase names sort before lowercase ones.
            return stop.getName().compareTo(stop2.getName());
        }
    }

    /**
     * Must be implemented by the hosting activity, or onAttach throws ClassCastException.
     */
    public interface OnStationSelectedListener {
        /**
         * Sends the data about the selected station back to the activity
         */
        public void onStationSelected(String stopId, String stopName, double latitude, double longitude, String routeId, String routeList);
    }

    /**
     * Key under which the route id is read from the fragment arguments in onCreate.
     */
    public final static String ROUTE_ID = "ROUTE_ID";
    public final static String RUN_ID = "RUN_ID";
    private static final CharSequence LOADING_MESSAGE = "Loading...";
    private static final CharSequence NO_DATA_FOUND = "No data found";
    private static final CharSequence ERROR_MESSAGE = "There was an error retrieving data";
    /**
     * Shared by the response listener, the adapter and onListItemClick, so a row position is
     * always an index into this list.
     */
    private List<Stop> stops = new ArrayList<>();
    OnStationSelectedListener mCallback;
    private VolleyAdapter adapter;
    public String routeId;
    /**
     * Selects the stop group shown. It is flipped between 0 and 1 by the menu toggle and starts at
     * 0.
     */
    private int direction = 0;
}
