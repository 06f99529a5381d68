/*
 * Shows bus stops near the device as a list sorted by distance and as markers on an embedded
 * Google map, and reports a chosen stop to the hosting activity through OnStopSelectedListener. A
 * first location fix, or one at least 25 m from the last, is stored and triggers
 * makeObaWebRequest. Its response rebuilds the shared stops list, sorts it, redraws the markers
 * and refreshes the adapter. The list adapter and the marker code both read that one stops list,
 * and allMarkersMap links each marker back to its stop for info-window clicks. Map listeners are
 * set in onMapReady only while resumed and removed in onPause, and pending requests are cancelled
 * in onStop.
 */
package com.obmevo.android.chicagocta.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.app.MyVolley;
import com.obmevo.android.chicagocta.model.Stop;
import com.obmevo.android.chicagocta.model.oba.StopsForLocationResponse;
import com.obmevo.android.chicagocta.networkutil.GsonRequest;
import com.obmevo.android.chicagocta.util.GeoUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class NearbyBusStopsListFragment extends BaseLocationAwareFragment implements OnMapReadyCallback {

    /**
     * Stops of the latest response, nearest first; it backs both the list adapter and the map
     * markers, and list positions index straight into it.
     */
    private List<Stop> stops = new ArrayList<Stop>();
    private VolleyAdapter adapter;
    private SupportMapFragment mapFragment;
    private ListView nearbyStopsListView;
    /**
     * Links each marker placed by addMapMarker to its stop; it is cleared along with stops when a
     * response arrives, and searched by marker position when an info window is clicked.
     */
    private Map<Marker, Stop> allMarkersMap = new HashMap<Marker, Stop>();
    private Button mapExpandButton;

    private static final CharSequence LOADING_MESSAGE = "Loading...";
    private static final CharSequence NO_DATA_FOUND = "No nearby stops found";
    private static final CharSequence ERROR_MESSAGE = "There was an error retrieving data";

    /**
     * Last accepted fix; it stays null until the first location arrives or is restored, and
     * makeObaWebRequest does nothing while it is null.
     */
    protected Location currentLocation;

    /**
     * Set in onMapReady; while it is null, no markers are drawn and onLocationChanged skips the
     * my-location and camera steps.
     */
    private GoogleMap googleMap;

    /**
     * Host activity, cast in onAttach; it receives the stop chosen from either the list or a
     * marker's info window.
     */
    OnStopSelectedListener mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so stops, currentLocation and
        // mapFragment survive and only the view is rebuilt around them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);

        // Initialize member variables
        nearbyStopsListView = rootView.findViewById(R.id.nearby_list);
        adapter = new VolleyAdapter();
        nearbyStopsListView.setAdapter(adapter);
        // Positions match stops because the adapter reads that list directly; both selection paths
        // in this fragment pass null as the last argument.
        nearbyStopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pass stop back to activity
                mCallback.onStopSelected(stops.get(position).getId(), stops.get(position).getName(), stops.get(position).getLatitude(), stops.get(position).getLongitude(), null);
            }
        });

        // Create map options
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(true)
                .tiltGesturesEnabled(false);

        // Create a new instance of SupportMapFragment with options
        if (mapFragment == null) {
            // A mapFragment retained from an earlier view is reused instead of being created
            // again.
            mapFragment = SupportMapFragment.newInstance(mapOptions);
        }

        // The map fragment is added only when the child manager has none at the map container, so
        // rebuilding the view does not stack a second map.
        SupportMapFragment supportMapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.nearby_map);
        if (supportMapFragment == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.nearby_map, mapFragment);
            fragmentTransaction.commit();
        }

        mapExpandButton = rootView.findViewById(R.id.map_expand_toggle);

        mapExpandButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the list to give the map the whole screen, or shows it again; the label
                // then names the action the next click will take.
                int currentVisibility = nearbyStopsListView.getVisibility();
                int newVisibility = View.VISIBLE;

                // toggle list visibility
                if (currentVisibility == View.GONE) {
                    newVisibility = View.VISIBLE;
                } else {
                    newVisibility = View.GONE;
                }

                nearbyStopsListView.setVisibility(newVisibility);

                mapExpandButton.setText(nearbyStopsListView.getVisibility() == View.GONE ? getResources().getString(R.string.show_list_button_label) : getResources().getString(R.string.hide_list_button_label));

            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, at attach time, with a
            // message naming it, rather than at the first selection.
            mCallback = (OnStopSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStopSelectedListener");
        }
    }

    public interface OnStopSelectedListener {

        public void onStopSelected(String id, String stopName, double latitude, double longitude, String requestedBusList);

    }

    /**
     * Every accepted location immediately refreshes the nearby stops.
     */
    private void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
        makeObaWebRequest();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getMapAsync runs on every resume so that onMapReady redraws the markers and reattaches
        // the listeners that onPause removed; a known location also reloads its stops.
        setUpMapIfNeeded();
        mapFragment.getMapAsync(this);
        if (currentLocation != null) {
            Log.i("Nearby", "currentLocation is null");
            makeObaWebRequest();
        }

    }

    @Override
    public void onPause() {

        // Clearing the listeners makes marker and info-window taps do nothing while the fragment
        // is not in front.
        mapFragment.getMapAsync(this);
        if (googleMap != null) {
            googleMap.setOnInfoWindowClickListener(null);
            googleMap.setOnMarkerClickListener(null);
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * cancelAll(this) drops every queued request tagged with this fragment, as makeObaWebRequest
     * tags them, so no response touches the list after the fragment stops.
     */
    @Override
    public void onStop() {
        //Stop loading response
        MyVolley.getRequestQueue().cancelAll(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes, so a rebuilt fragment starts from
            // its last fix.
            currentLocation = savedInstanceState.getParcelable("current_location");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // keep current location when the fragment is recreated
        if (currentLocation != null) outState.putParcelable("current_location", currentLocation);
    }

    private void makeObaWebRequest() {
        if (currentLocation == null) return;

        // Asks for stops within radius 500 of the current fix; Volley delivers the response on the
        // main thread, so the handlers can update views directly.
        String url = "https://transit-api.example/api/where/stops-for-location.json?key=YOUR_API_KEY&radius=500&lat=" + currentLocation.getLatitude() + "&lon=" + currentLocation.getLongitude();

        RequestQueue queue = MyVolley.getRequestQueue();

        Log.d("Nearby", url);

        GsonRequest<StopsForLocationResponse> stopsRequest = new GsonRequest<StopsForLocationResponse>(url,
                StopsForLocationResponse.class, null, new Response.Listener<StopsForLocationResponse>() {

            @Override
            public void onResponse(StopsForLocationResponse response) {

                // clear previous stops
                stops.clear();
                // The old result is replaced wholesale, so a response with no stops empties both
                // the list and the map.
                allMarkersMap.clear();

                for (com.obmevo.android.chicagocta.model.oba.Stop obaStop : response.getData().getList()) {
                    Stop stop = new Stop();
                    stop.setId(obaStop.getCode());
                    stop.setName(obaStop.getName());
                    stop.setLatitude(obaStop.getLat());
                    stop.setLongitude(obaStop.getLon());
                    // Wraps the stop's coordinates in a Location only so GeoUtil.calcDistance can
                    // compare them with the current fix.
                    Location location = new Location("dummyprovider");
                    location.setLatitude(stop.getLatitude());
                    location.setLongitude(stop.getLongitude());
                    // Going through String.valueOf keeps the decimal digits as printed: 0.15
                    // rounds HALF_UP to 0.2, whereas new BigDecimal(0.15) holds 0.1499… and would
                    // round to 0.1.
                    stop.setDistanceFromLocation(new BigDecimal(String.valueOf(GeoUtil.calcDistance(location, currentLocation))).setScale(1, BigDecimal.ROUND_HALF_UP));
                    stops.add(stop);
                }

                //sort list with most nearby stops first
                Collections.sort(stops, new StopComparator());

                // re draw map markers
                addAllMapMarkers(googleMap, stops);

                // Needed because the adapter reads stops directly and only redraws when notified.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previous stops and markers stay as they were.
                Toast.makeText(getActivity(), ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        });

        // This tag is what cancelAll in onStop matches.
        stopsRequest.setTag(this);

        queue.add(stopsRequest);
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        // Stored even when null; addAllMapMarkers then draws nothing.
        this.googleMap = map;

        if (map != null) {
            addAllMapMarkers(map, stops);
            // A map that arrives while paused keeps the listeners that onPause cleared.
            if (!isResumed()) return;

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    Stop selectedStop = null;
                    //get stop corresponding to marker
                    Set<Entry<Marker, Stop>> entries = allMarkersMap.entrySet();
                    for (Entry<Marker, Stop> entry : entries) {
                        // Matches by position rather than by marker identity; with two stops at
                        // the same coordinates, the first entry that HashMap iteration reaches
                        // wins.
                        if (marker.getPosition().equals(entry.getKey().getPosition())) {
                            selectedStop = entry.getValue();
                            break;
                        }
                    }

                    if (selectedStop != null) {
                        mCallback.onStopSelected(selectedStop.getId(), selectedStop.getName(), selectedStop.getLatitude(), selectedStop.getLongitude(), null);
                    } else {
                        Log.i("Nearby", "stop is null:" + allMarkersMap.size());
                    }
                }
            });

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the click, so the map shows the info window without
                    // its default camera move.
                    marker.showInfoWindow();
                    return true;
                }
            });
        } else Log.i("Nearby", "map is null");

    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        String msg = "Updated Location: " +
                Double.toString(location.getLatitude()) + "," +
                Double.toString(location.getLongitude());
        Log.i(getClass().getSimpleName(), msg);


        if (location != null) {

            if (currentLocation != null) {
                // if new location is less than 25 m from last, ignore
                float distance = currentLocation.distanceTo(location);
                // distanceTo measures in metres: a fix 20 m from the last one is dropped without a
                // request, while one 30 m away replaces it.
                if (distance < 25) return;
            }

            // otherwise, set new location
            setCurrentLocation(location);

            // Asks for the map again so that a map not yet delivered arrives through onMapReady;
            // the camera block below runs only once googleMap is set.
            mapFragment.getMapAsync(this);
            if (googleMap != null) {
                int permission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);

                // Returns before the camera moves, but the stops request for this fix has already
                // been sent.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // ask the user for the location permission
                    promptUserForPermission();
                    return;
                }

                // enable blue location circle if permission is granted
                googleMap.setMyLocationEnabled(true);

                // Centres on the fix at once, then animates to zoom level 15.
                CameraUpdate center =
                        CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

                googleMap.moveCamera(center);
                googleMap.animateCamera(zoom);

            }

            // request further location updates every 30 seconds
            mLocationRequest.setInterval(30000);
        }

    }

    private void addMapMarker(GoogleMap map, Stop stop) {
        if (map != null) {
            // The title is the name followed by the id in parentheses, e.g. a stop named Main with
            // id 123 shows "Main(123)".
            Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                    .title(stop.getName() + "(" + stop.getId() + ")"));

            allMarkersMap.put(marker, stop);

        }
    }

    private void addAllMapMarkers(GoogleMap map, List<Stop> stopsToShow) {
        // An empty list clears the map too, so no marker of an earlier result is left.
        if (map != null) {
            // remove all existing markers
            map.clear();

            Iterator<Stop> iterator = stopsToShow.iterator();
            while (iterator.hasNext()) {
                addMapMarker(map, iterator.next());
            }
        }
    }

    /**
     * Orders stops by ascending distance; BigDecimal.compareTo ignores scale, so 0.3 and 0.30 tie.
     * Every stop built in onResponse gets its distance set before the sort.
     */
    public class StopComparator implements Comparator<Stop> {
        @Override
        public int compare(Stop o1, Stop o2) {
            return (o1.getDistanceFromLocation()).compareTo(o2.getDistanceFromLocation());
        }
    }

    private void setUpMapIfNeeded() {

        // Acts only while no map is held, and relies on the child map fragment added in
        // onCreateView being present.
        if (googleMap == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_map)).getMapAsync(this);
        }
    }

    /**
     * Caches a row's three text views in its tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView textViewItem;
        TextView textViewStopId;
        TextView textViewDistance;
    }

    /**
     * Reads stops live rather than holding a copy, so after notifyDataSetChanged it reflects each
     * new response.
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
            return stops.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder stored in the tag; a recycled row reuses that
            // holder.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_nearby_stop, parent, false);
                holder = new ViewHolder();
                holder.textViewItem = convertView.findViewById(R.id.itemName);
                holder.textViewStopId = convertView.findViewById(R.id.itemStopId);
                holder.textViewDistance = convertView.findViewById(R.id.itemDistance);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textViewItem.setText(getItem(position).getName());
            holder.textViewStopId.setText("#" + getItem(position).getId());

            // The distance already has one decimal place, e.g. "0.3 mi".
            holder.textViewDistance.setText(getItem(position).getDistanceFromLocation().toString() + " mi");

            return convertView;
        }
    }
}
