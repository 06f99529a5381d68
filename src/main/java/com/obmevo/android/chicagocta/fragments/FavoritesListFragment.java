/*
 * Shows the user's saved bus stops and train stations as a list, rebuilt from the local database
 * each time the view is created. Rail favorites that have no route list trigger one remote request
 * for station records. Each matching station's line codes are copied into the in-memory stop and
 * its database row, and the list then redraws with colored line badges. A tap hands the stop or
 * station to the host activity through OnStopSelectedListener. A long press opens a contextual
 * action bar whose discard action removes the favorite from the database, the list and the
 * geofences. The stops list is shared by the adapter, the click handlers and the network callback,
 * and list positions index it directly.
 */
package com.obmevo.android.chicagocta.fragments;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.chicagocta.networkutil.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obmevo.android.chicagocta.MainActivity;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.app.MyVolley;
import com.obmevo.android.chicagocta.data.DatabaseHelper;
import com.obmevo.android.chicagocta.model.Favorite;
import com.obmevo.android.chicagocta.model.Stop;

import io.smooch.core.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesListFragment extends ListFragment {

    private static final CharSequence NO_DATA_FOUND = "No favorites found";

    /**
     * Rows in display order. Adapter positions, itemLongClicked and tap positions all index this
     * list, so it has to match what the adapter last reported.
     */
    private List<Stop> stops = new ArrayList<Stop>();

    private FavoritesAdapter adapter;
    private DatabaseHelper db;
    /**
     * Set from the host activity in onAttach. A host that does not implement the interface fails
     * there with a ClassCastException instead of at the first tap.
     */
    OnStopSelectedListener mCallback;
    /**
     * Non-null while the contextual bar is shown, which stops a second long press from starting
     * another bar.
     */
    private ActionMode mActionMode;
    /**
     * Position saved on long press and read by deleteFavorite when the discard action fires.
     */
    private int itemLongClicked;

    // Container Activity must implement this interface
    public interface OnStopSelectedListener {
        /**
         * This fragment passes null as incomingSource to both callbacks.
         */
        public void onStopSelected(String stopId, String name, double latitude, double longitude, String incomingSource);

        public void onStationSelected(String stationId, String stationName, double latitude, double longitude, String incomingSource, String lines);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper kept in db is also used by deleteFavorite and by the network callback, so
        // neither may run before the view is created.
        db = new DatabaseHelper(getActivity());
        List<Favorite> favoritesList = db.getAllFavorites();

        // onCreateView can run again for the same fragment instance, and without this clear every
        // favorite would be added a second time.
        stops.clear();
        Boolean getAdditionalInfo = false;
        for (Favorite fav : favoritesList) {

            Stop newStop = new Stop();
            newStop.setId(fav.getProviderId());
            newStop.setName(fav.getProviderName());
            newStop.setLatitude(fav.getLatitude());
            newStop.setLongitude(fav.getLongitude());
            newStop.setType(fav.getType());
            newStop.setRouteList(fav.getRouteList());
            stops.add(newStop);

            // Only rail favorites with no route list need the lookup. One such stop is enough,
            // because a single fetch updates every stop. getType must be non-null here or this
            // line throws.
            if (newStop.getType().equalsIgnoreCase("RAIL") && newStop.getRouteList() == null) {
                getAdditionalInfo = true;
            }
        }
        if (getAdditionalInfo) {
            // The request is asynchronous. The list shows at once without badges and is redrawn
            // when the response arrives.
            makeWebRequest();
        }

        adapter = new FavoritesAdapter();
        setListAdapter(adapter);

        // Uses the default ListFragment view, which supplies the list and the empty-text view set
        // in onResume.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // setEmptyText needs the list view, which exists only after onCreateView has returned, so
        // it is set here.
        setEmptyText(NO_DATA_FOUND);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // While a bar is open the long press is not consumed, so the first selected row
                // stays the one that will be deleted.
                if (mActionMode != null) {
                    return false;
                }
                itemLongClicked = position;
                // Start the CAB using the ActionMode.Callback defined below
                final MainActivity activity = ((MainActivity) getActivity());
                // The cast requires the host to be MainActivity, which is narrower than the
                // OnStopSelectedListener check in onAttach.
                mActionMode = activity.startSupportActionMode(mActionModeCallback);
                view.setSelected(true);
                return true;
            }
        });
    }

    // Contextual action bar for deleting a long-clicked favorite
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.favorites_context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu does not change between showings, so false reports that no update was made.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_discard:
                    // Deletion runs before finish while itemLongClicked still points at the chosen
                    // row. onDestroyActionMode then clears mActionMode.
                    deleteFavorite();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing this allows the next long press to start a new bar.
            mActionMode = null;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnStopSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStopSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void deleteFavorite() {
        Log.i("Favorites", stops.get(itemLongClicked).getId());
        // The id is read before the row is removed. Removing first would shift later rows up, and
        // the id read would then belong to the next row.
        final String stopIdForGeofenceDeletion = stops.get(itemLongClicked).getId();
        db.deleteFavoriteByStopId(stops.get(itemLongClicked).getId());
        // remove(int) drops the row by index and shifts later rows up by one. notifyDataSetChanged
        // makes the adapter redraw with the shorter list.
        stops.remove(itemLongClicked);
        adapter.notifyDataSetChanged();

        List<String> stopsToRemoveGeofences = new ArrayList<String>();
        stopsToRemoveGeofences.add(stopIdForGeofenceDeletion);

        // A new helper is built just for this call. The stop id is passed as the geofence request
        // id to remove.
        new GeoFencingHelperFragment(getActivity()).removeGeofences(stopsToRemoveGeofences);
    }

    private void makeWebRequest() {
        RequestQueue queue = MyVolley.getRequestQueue();
        // Fetches up to 1000 station records in one GET. The null body means no JSON is sent.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "https://api.parse.com/1/classes/train_station?limit=1000", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray throws if "results" is missing. The catch below then
                            // prints the error and the stops stay unchanged.
                            JSONArray array = response.getJSONArray("results");
                            if (array == null || array.length() == 0) {
                                setEmptyText(NO_DATA_FOUND);
                            }
                            // Every station is compared with every stop, so the work grows as
                            // stations times favorites. A station without stop_id gives an empty
                            // string, which matches no non-empty id.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject stationObject = array.getJSONObject(i);
                                for (Stop s : stops) {
                                    // Ids match ignoring case. For example, a favorite with id
                                    // "A1" and a record with stop_id "a1" and line "BL, RD" gets
                                    // the route list "BL, RD", and the same value is written to
                                    // its database row.
                                    if (s.getId().equalsIgnoreCase(stationObject.optString("stop_id"))) {
                                        //found a favorite station on our record
                                        s.setRouteList(stationObject.optString("line"));
                                        //save this info to our local database
                                        Favorite updatedFavorite = db.getFavoriteByStopId(s.getId());
                                        updatedFavorite.setRouteList(s.getRouteList());
                                        // With the route list saved, the next onCreateView finds
                                        // it already set and skips the request.
                                        db.updateFavorite(updatedFavorite);
                                    }
                                }
                            }
                            // Called once after all matches, so the list redraws a single time
                            // with the new badges.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(this.getClass().getSimpleName(), error.toString());
                    }
                }) {

            // Volley sends these headers with the GET.
            public Map<String, String> getHeaders() throws AuthFailureError {
                //specify parse headers here, if any
                Map<String, String> params = new HashMap<String, String>();
                params.put("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY");
                params.put("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded with the charset that HttpHeaderParser reads from the
                    // response headers.
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));

                    // The cache entry for this response is built by
                    // HttpHeaderParser.parseIgnoreCacheHeaders from the response and the two given
                    // lengths.
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseIgnoreCacheHeaders(response, 60 * 24 * 7, 1209600L));
                } catch (UnsupportedEncodingException e) {
                    // Both decode failures become a ParseError, which Volley delivers to the error
                    // listener above. That listener only logs it.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        // Tagging with the fragment lets its queued requests be cancelled together with
        // cancelAll(this).
        getRequest.setTag(this);
        queue.add(getRequest);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The type decides the callback: BUS opens a stop and RAIL opens a station with its route
        // list. Any other type calls neither, but usage is still recorded below.
        if (stops.get(position).getType().equalsIgnoreCase("BUS")) {
            mCallback.onStopSelected(stops.get(position).getId(), stops.get(position).getName(), stops.get(position).getLatitude(),
                    stops.get(position).getLongitude(), null);
        } else if (stops.get(position).getType().equalsIgnoreCase("RAIL")) {
            mCallback.onStationSelected(stops.get(position).getId(), stops.get(position).getName(), stops.get(position).getLatitude(),
                    stops.get(position).getLongitude(), null, stops.get(position).getRouteList());
        }
        //track favorites usage on the messaging user profile
        User intercomUser = User.getCurrentUser();
        Map<String, Object> properties = new HashMap<>();
        properties.put("usedFavorites", true);
        // Marks the current messaging user as having used favorites. This runs on every tap.
        intercomUser.addProperties(properties);
    }

    /**
     * Views found in a bus row. The holder is set as the row tag, but getView inflates a fresh row
     * on each call.
     */
    static class BusStopViewHolder {
        TextView textViewItem;
        TextView textViewStopId;
    }

    static class TrainStationViewHolder {
        TextView textViewItem;

        /**
         * Eight badge slots, so a station shows at most eight routes.
         */
        View line_color_0;
        View line_color_1;
        View line_color_2;
        View line_color_3;
        View line_color_4;
        View line_color_5;
        View line_color_6;
        View line_color_7;
    }

    private class FavoritesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stops.size();
        }

        @Override
        public Stop getItem(int i) {
            return stops.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id comes from the Stop's hashCode, not from its position.
            return stops.get(i).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null type and BUS both take the bus layout. A non-null type other than BUS or RAIL
            // goes through neither branch, and convertView is returned as it was received.
            if (getItem(position).getType() != null && !getItem(position).getType().equalsIgnoreCase("BUS")) {
                if (getItem(position).getType().equalsIgnoreCase("RAIL")) {
                    // A fresh row is inflated on every call, so badge state never carries over
                    // from another position.
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_train_station, parent, false);
                    TrainStationViewHolder holder = new TrainStationViewHolder();
                    holder.textViewItem = convertView.findViewById(R.id.itemName);
                    holder.line_color_0 = convertView.findViewById(R.id.line_color_0);
                    holder.line_color_1 = convertView.findViewById(R.id.line_color_1);
                    holder.line_color_2 = convertView.findViewById(R.id.line_color_2);
                    holder.line_color_3 = convertView.findViewById(R.id.line_color_3);
                    holder.line_color_4 = convertView.findViewById(R.id.line_color_4);
                    holder.line_color_5 = convertView.findViewById(R.id.line_color_5);
                    holder.line_color_6 = convertView.findViewById(R.id.line_color_6);
                    holder.line_color_7 = convertView.findViewById(R.id.line_color_7);
                    convertView.setTag(holder);

                    //show one colored badge per route line serving the station
                    List<String> routes = new ArrayList<String>();
                    if (getItem(position).getRouteList() != null) {
                        // Splits on commas and any spaces around them, so "RD, BL ,GR" gives RD,
                        // BL and GR. A null route list leaves routes empty, and only the name
                        // shows.
                        routes = Arrays.asList(getItem(position).getRouteList().split("\\s*,\\s*"));
                    }
                    holder.textViewItem.setText(getItem(position).getName());
                    // All slots are hidden first, so only the slots filled below become visible.
                    holder.line_color_0.setVisibility(View.GONE);
                    holder.line_color_1.setVisibility(View.GONE);
                    holder.line_color_2.setVisibility(View.GONE);
                    holder.line_color_3.setVisibility(View.GONE);
                    holder.line_color_4.setVisibility(View.GONE);
                    holder.line_color_5.setVisibility(View.GONE);
                    holder.line_color_6.setVisibility(View.GONE);
                    holder.line_color_7.setVisibility(View.GONE);

                    int i = 0;
                    for (String route : routes) {
                        // Codes match ignoring case. An unknown code leaves route_color null.
                        Integer route_color = null;
                        if (route.equalsIgnoreCase("YL")) {
                            route_color = R.color.YL;
                        } else
                        if (route.equalsIgnoreCase("BL")) {
                            route_color = R.color.BL;
                        } else
                        if (route.equalsIgnoreCase("BR")) {
                            route_color = R.color.BR;
                        } else
                        if (route.equalsIgnoreCase("PI")) {
                            route_color = R.color.PI;
                        } else
                        if (route.equalsIgnoreCase("PU")) {
                            route_color = R.color.PU;
                        } else
                        if (route.equalsIgnoreCase("RD")) {
                            route_color = R.color.RD;
                        } else
                        if (route.equalsIgnoreCase("GR")) {
                            route_color = R.color.GR;
                        } else
                        if (route.equalsIgnoreCase("OR")) {
                            route_color = R.color.OR;
                        }
                        // i counts every route, known or not, so an unknown code leaves its slot
                        // hidden. For example, "RD,XX,BL" shows red in slot 0, nothing in slot 1
                        // and blue in slot 2. Routes after the eighth have no slot and do not
                        // show.
                        if (route_color != null) {
                            if (i == 0) {
                                holder.line_color_0.setVisibility(View.VISIBLE);
                                // mutate gives this view its own drawable state, so recoloring one
                                // badge does not recolor others from the same resource. The cast
                                // requires the background to be a GradientDrawable.
                                GradientDrawable bgShape = (GradientDrawable) holder.line_color_0.getBackground().mutate();
                                bgShape.setColor(getResources().getColor(route_color));
                            } else
                                if (i == 1) {
                                holder.line_color_1.setVisibility(View.VISIBLE);
                                GradientDrawable bgShape = (GradientDrawable) holder.line_color_1.getBackground().mutate();
                                bgShape.setColor(getResources().getColor(route_color));
                            } else
                                    if (i == 2) {
                                holder.line_color_2.setVisibility(View.VISIBLE);
                                GradientDrawable bgShape = (GradientDrawable) holder.line_color_2.getBackground().mutate();
                                bgShape.setColor(getResources().getColor(route_color));
                            } else
                                        if (i == 3) {
                                holder.line_color_3.setVisibility(View.VISIBLE);
                                GradientDrawable bgShape = (GradientDrawable) holder.line_color_3.getBackground().mutate();
                                bgShape.setColor(getResources().getColor(route_color));
                            } else
                                            if (i == 4) {
                                holder.line_color_4.setVisibility(View.VISIBLE);
                                GradientDrawable bgShape = (GradientDrawable) holder.line_color_4.getBackground().mutate();
                                bgShape.setColor(getResources().getColor(route_color));
                            } else
                                                if (i == 5) {
                                holder.line_color_5.setVisibility(View.VISIBLE);
                                GradientDrawable bgShape = (GradientDrawable) holder.line_color_5.getBackground().mutate();
                                bgShape.setColor(getResources().getColor(route_color));
                            } else
                                                    if (i == 6) {
                                holder.line_color_6.setVisibility(View.VISIBLE);
                                GradientDrawable bgShape = (GradientDrawable) holder.line_color_6.getBackground().mutate();
                                bgShape.setColor(getResources().getColor(route_color));
                            } else
                                                        if (i == 7) {
                                holder.line_color_7.setVisibility(View.VISIBLE);
                                GradientDrawable bgShape = (GradientDrawable) holder.line_color_7.getBackground().mutate();
                                bgShape.setColor(getResources().getColor(route_color));
                            }
                        }
                        i++;
                    }
                }
            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_stop, parent, false);
                BusStopViewHolder holder = new BusStopViewHolder();
                holder.textViewItem = convertView.findViewById(R.id.itemName);
                holder.textViewStopId = convertView.findViewById(R.id.itemSub);
                convertView.setTag(holder);

                holder.textViewItem.setText(getItem(position).getName());
                // The stop id gets a leading "#", so id 1234 shows as "#1234".
                holder.textViewStopId.setText("#" + getItem(position).getId());
            }
            return convertView;
        }
    }

}
