/*
 * Shows one planned route as a list. The first row is a map, each middle row is one step of the
 * route's first leg, and the last row holds the route's warnings and a disclaimer. setRouteOption
 * or onResume installs a fresh VolleyAdapter. The adapter's header row creates a MapView and asks
 * for its map asynchronously; when the map is ready it is stored in fragmentGoogleMap and
 * redrawMap draws every step's line and markers and fits the camera. Tapping a step row toggles
 * lastTappedRouteStep and redraws, so the camera fits that step alone or the whole route again.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.app.MyVolley;
import android.dixonmobility.com.tripplanner.models.googleDirections.Leg;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.dixonmobility.com.tripplanner.models.googleDirections.Step;
import android.dixonmobility.com.tripplanner.util.Display;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import java.util.List;

/**
 * Rows can only be built once setRouteOption has supplied a route; until then getCount is 0 and
 * the list shows its empty view.
 */
public class TripPlannerRouteDetailFragment extends Fragment {

    /**
     * Only the first leg of this route is ever read, both by the list and by the map.
     */
    private Route routeOption;
    private ListView directionsListView;
    /**
     * Taken from the route in setRouteOption and read by the footer row each time it is drawn.
     */
    private List<String> googleWarnings;
    /**
     * Index of the selected step (list position minus one), or null when the whole route is shown;
     * redrawMap reads it to choose the camera bounds.
     */
    private Integer lastTappedRouteStep;
    /**
     * Set only in the header's onMapReady, so it always refers to the map of the most recently
     * built header row.
     */
    private GoogleMap fragmentGoogleMap;
    private VolleyAdapter adapter;
    /**
     * Kept from onCreate because the header MapView is created later in getView and needs this
     * bundle for its own onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * Replaced each time a header row is inflated; releaseHeaderMap stops the previous one first.
     */
    private MapView headerMapView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header row is built long after onCreate returns, so the bundle is stored for it
        // here.
        this.savedInstanceState = savedInstanceState;
        // Initialises the Maps API so the marker and camera factories used in redrawMap work
        // before any map is shown.
        MapsInitializer.initialize(getActivity());
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_trip_planner_route_details, container, false);

        directionsListView = rootView.findViewById(R.id.planner_directions_list);
        directionsListView.setDivider(null);

        // Shown whenever getCount returns 0, that is, with no route or a route whose first leg has
        // no steps.
        directionsListView.setEmptyView(rootView.findViewById(R.id.planner_no_results));
        directionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the map header, so tapping it changes nothing.
                if (position == 0){
                    return;
                }
                // Tapping the selected step again clears the selection. For example, tapping row 2
                // sets step 1 and zooms to it, and tapping row 2 again sets null and fits the
                // whole route. A footer tap sets the index to the step count, which no step
                // matches, so redrawMap redraws without moving the camera.
                if (lastTappedRouteStep != null && lastTappedRouteStep == position-1) {
                    lastTappedRouteStep = null;
                    redrawMap(fragmentGoogleMap);
                } else {
                    lastTappedRouteStep = position-1;
                    redrawMap(fragmentGoogleMap);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the fragment is destroyed so that the last header's MapView is also torn
        // down.
        releaseHeaderMap();
    }

    /** Pauses and destroys the MapView of the last header row, which forwards no lifecycle itself. */
    private void releaseHeaderMap() {
        // Null until the adapter has built its first header row.
        if (headerMapView != null) {
            headerMapView.onPause();
            headerMapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on every resume makes the list rebuild its rows, including a new header
        // MapView and map.
        adapter = new VolleyAdapter();
        if (directionsListView != null) {
            directionsListView.setAdapter(adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any queued Volley requests tagged with this fragment, so none complete after it
        // stops.
        MyVolley.getRequestQueue().cancelAll(this);
    }

    //Redraw the Google Map
    private void redrawMap(GoogleMap fragmentGoogleMap) {
        // A step tapped before the header's map is ready is drawn once the map arrives.
        if (fragmentGoogleMap == null) {
            return;
        }
        // Only logs; with no steps the loop below runs zero times, so the map is cleared and no
        // camera move happens.
        if (routeOption.getLegs().get(0).getSteps().size() == 0) {
            Log.i("TripPlannerDetails", "redraw: no steps");
        }

        // Removes the lines and markers of the previous redraw so that repeated taps do not stack
        // them.
        fragmentGoogleMap.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        //Draw start and end points
        IconGenerator generator = new IconGenerator(getActivity());
        generator.setTextAppearance(R.style.iconGenText);

        //Number of points added to the lat lng bounds
        int includedLatLngBoundPoints = 0;

        for (Integer i = 0; i < routeOption.getLegs().get(0).getSteps().size(); i++) {
            //Only add lat lng bounds if there is no tapped step, or this step is the tapped one
            if (lastTappedRouteStep == null || lastTappedRouteStep == i) {
                Log.i("TripPlannerDetail", "redrawMap: We are including startLocation for step " + i);
                bounds.include(new LatLng(routeOption.getLegs().get(0).getSteps().get(i).getStartLocation().getLat(), routeOption.getLegs().get(0).getSteps().get(i).getStartLocation().getLng()));
                includedLatLngBoundPoints++;
            }
            if ((i == routeOption.getLegs().get(0).getSteps().size() - 1 && lastTappedRouteStep == null) || (lastTappedRouteStep != null && lastTappedRouteStep == i)) {
                Log.i("TripPlannerDetail", "redrawMap: We are including endLocation for step" + i);
                bounds.include(new LatLng(routeOption.getLegs().get(0).getSteps().get(i).getEndLocation().getLat(), routeOption.getLegs().get(0).getSteps().get(i).getEndLocation().getLng()));
                includedLatLngBoundPoints++;
            }

            //Color
            int color = 0;
            // Walking steps get the walking color and bus steps the bus color; rail-type vehicles
            // use the line's own color, and any other vehicle type falls back to the bus color.
            // Every non-walking step is read through its transit details.
            if (routeOption.getLegs().get(0).getSteps().get(i).getTravelMode().equalsIgnoreCase("walking")) {
                color = getResources().getColor(R.color.walking_color);
            } else if (routeOption.getLegs().get(0).getSteps().get(i).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("bus")) {
                color = getResources().getColor(R.color.bus_color);
            } else if (routeOption.getLegs().get(0).getSteps().get(i).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("SUBWAY") || routeOption.getLegs().get(0).getSteps().get(i).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("TRAIN") || routeOption.getLegs().get(0).getSteps().get(i).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("RAIL") || routeOption.getLegs().get(0).getSteps().get(i).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("TRAM") || routeOption.getLegs().get(0).getSteps().get(i).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("HEAVY_RAIL")) {
                // Any exception while parsing the line color, for example from a malformed color
                // string, gives the bus color instead.
                try {
                    color = Color.parseColor(routeOption.getLegs().get(0).getSteps().get(i).getTransitDetails().getLine().getColor());
                } catch (Exception e) {
                    color = getResources().getColor(R.color.bus_color);
                    e.printStackTrace();
                }
            } else {
                color = getResources().getColor(R.color.bus_color);
            }


            //Draw the path on the google map
            List<LatLng> directionPoints = PolyUtil.decode(routeOption.getLegs().get(0).getSteps().get(i).getPolyline().getPoints());
            fragmentGoogleMap.addPolyline(new PolylineOptions()
                    .addAll(directionPoints)
                    .color(color)
                    .width(24));
            // Set after the polyline is added, so only the first marker turns green and the first
            // line keeps its mode color.
            if (i == 0) {
                color = getResources().getColor(R.color.green);
            }
            //Add icons
            generator.setColor(color);
            // Markers read "Start" for step 0 and then the step index at each later step's start.
            // For example, 3 steps give Start, 1, 2 and End.
            addIcon(generator, i == 0 ? "Start" : i.toString(), new LatLng(routeOption.getLegs().get(0).getSteps().get(i).getStartLocation().getLat(), routeOption.getLegs().get(0).getSteps().get(i).getStartLocation().getLng()));
            // The final step also gets a red "End" marker at its end location.
            if (i == routeOption.getLegs().get(0).getSteps().size() - 1) {
                generator.setColor(Color.RED);
                addIcon(generator, "End", new LatLng(routeOption.getLegs().get(0).getSteps().get(i).getEndLocation().getLat(), routeOption.getLegs().get(0).getSteps().get(i).getEndLocation().getLng()));
            }

        }


        //Set the position of the camera to fit all the points
        if (includedLatLngBoundPoints > 0) {
            // Passing explicit width and height (full screen width by 288dp) lets the bounds be
            // applied even if the map has not been laid out yet; 140 is the padding in pixels.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), getResources().getDisplayMetrics().widthPixels, (int) Display.convertDpToPixel2(288, getActivity()), 140);
            // The first fit of the whole route jumps straight there, while a step selection or
            // deselection animates.
            if (lastTappedRouteStep == null) {
                fragmentGoogleMap.moveCamera(cu);
            } else {
                fragmentGoogleMap.animateCamera(cu);
            }
        }

        //Don't allow panning
        fragmentGoogleMap.getUiSettings().setAllGesturesEnabled(false);
        // Returning true consumes the click, so the map shows no info window and does not move its
        // camera to the marker.
        fragmentGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
    }

    /**
     * The route must not be null, because toString is called on it at once. If the view does not
     * exist yet, the adapter is attached later by onResume instead.
     */
    public void setRouteOption(Route routeOption) {
        this.routeOption = routeOption;
        Log.i("TripPlannerDetails", this.routeOption.toString());
        adapter = new VolleyAdapter();
        if (directionsListView != null) {
            directionsListView.setAdapter(adapter);
        }

        // The footer reads this field when it is drawn, not when the adapter is created.
        googleWarnings = routeOption.getWarnings();
    }

    private void addIcon(IconGenerator iconFactory, CharSequence text, LatLng position) {
        // Draws onto fragmentGoogleMap rather than the map passed to redrawMap; onMapReady sets
        // the field before calling redrawMap, so both are the same map.
        if (fragmentGoogleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions().
                    icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text))).
                    position(position).
                    anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

            fragmentGoogleMap.addMarker(markerOptions);

        }
    }

    //Hides the first two menu items
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Hides the first two items of whatever menu the activity built; if it has fewer than
            // two, the exception is caught and printed.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPrepareOptionsMenu(menu);
    }

    //Adapter for the ListView
    private class VolleyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per step plus header and footer. For example, 4 steps give 6 rows: 0 is the
            // map, 1 to 4 are steps 0 to 3, and 5 is the footer.
            return (routeOption == null) ? 0 : routeOption.getLegs().get(0).getSteps().isEmpty() ? 0 : routeOption.getLegs().get(0).getSteps().size() + 2;
        }

        @Override
        public Step getItem(int position) {
            // Row p maps to step p - 1; header and footer rows have no step and return null.
            return (position == 0 || position == (getCount() - 1)) ? null : routeOption.getLegs().get(0).getSteps().get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Step rows use the step's hashCode as id, and header and footer use 0.
            return (position == 0 || position == (getCount() - 1)) ? 0 : routeOption.getLegs().get(0).getSteps().get(position - 1).hashCode();
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is clickable, so header and footer taps also reach onItemClick, which
            // handles them.
            return true;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolderHeader viewHolderHeader;
            ViewHolderFooter viewHolderFooter;
            ViewHolder viewHolder;

            if (position == 0) {
                // The header is inflated fresh on every call and never recycled. Each call creates
                // a new MapView and requests a new map, and redrawMap runs again when that map is
                // ready. The header it replaces is no longer shown, so its MapView is released.
                releaseHeaderMap();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.trip_planner_route_details_map_header, parent, false);
                viewHolderHeader = new ViewHolderHeader();
                viewHolderHeader.context = getActivity();
                viewHolderHeader.routeOption = routeOption;
                viewHolderHeader.mapView = convertView.findViewById(R.id.mapView);
                headerMapView = viewHolderHeader.mapView;
                // A MapView inside a list row gets no lifecycle calls of its own, so onCreate and
                // onResume are forwarded here, and releaseHeaderMap sends the matching pause and
                // destroy.
                viewHolderHeader.mapView.onCreate(savedInstanceState);
                viewHolderHeader.mapView.onResume();
                viewHolderHeader.mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        viewHolderHeader.googleMap = googleMap;
                        // The fragment keeps the most recent map so that step taps in onItemClick
                        // can redraw it. Until the first map is ready this field is null, and
                        // redrawMap then draws nothing.
                        fragmentGoogleMap = viewHolderHeader.googleMap;
                        Log.i("TripPlannerDetails", "onMapReady");
                        redrawMap(viewHolderHeader.googleMap);
                    }
                });

                // The tag marks this view as a header so the step branch below never reuses it as
                // a step row.
                convertView.setTag(viewHolderHeader);
            } else if (position == getCount() - 1) {
                // Like the header, the footer is inflated anew on every call.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_footer_lighttext, parent, false);
                viewHolderFooter = new ViewHolderFooter();
                viewHolderFooter.textViewItem = convertView.findViewById(R.id.itemName);
                convertView.setTag(viewHolderFooter);

                //Set text
                String textToSet = "";
                if (googleWarnings != null) {
                    // Each non-empty warning is put in front of the text built so far, so the
                    // order is reversed. For example, warnings A and B give "B\nA\n" followed by
                    // the disclaimer.
                    for (final String warning : googleWarnings) {
                        if (!warning.isEmpty()) {
                            textToSet = warning + "\n" + textToSet;
                        }
                    }
                }
                textToSet = textToSet + getResources().getString(R.string.trip_planner_disclaimer);
                viewHolderFooter.textViewItem.setText(textToSet);
            } else {
                Log.i("TripPlannerDebug", getItem(position).toString());
                // Only a recycled step row is reused; a null view or a recycled header or footer,
                // recognised by its tag, is replaced by a new step layout.
                if (convertView == null || convertView.getTag() instanceof ViewHolderHeader || convertView.getTag() instanceof ViewHolderFooter) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.trip_planner_step_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.textViewSub0 = convertView.findViewById(R.id.trip_planner_itemSub0);
                    viewHolder.textViewItem0 = convertView.findViewById(R.id.trip_planner_item0);
                    viewHolder.textViewSub1 = convertView.findViewById(R.id.trip_planner_itemSub1);
                    viewHolder.textViewItem1 = convertView.findViewById(R.id.trip_planner_item1);
                    viewHolder.lineConnectorView = convertView.findViewById(R.id.line_connector);
                    viewHolder.startPointImage = convertView.findViewById(R.id.trip_planner_start_point);
                    viewHolder.endPointImage = convertView.findViewById(R.id.trip_planner_end_point);
                    viewHolder.iconSoloImage = convertView.findViewById(R.id.trip_planner_center_solo_icon);
                    viewHolder.startTimeText = convertView.findViewById(R.id.trip_planner_step_time);
                    viewHolder.endTimeText = convertView.findViewById(R.id.trip_planner_step_end_time);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                //Start with the times not shown
                viewHolder.startTimeText.setVisibility(View.GONE);
                viewHolder.endTimeText.setVisibility(View.GONE);

                //Set the data
                if (position == getCount() - 2 && getItem(position).getTravelMode().equalsIgnoreCase("walking")) {
                    //Last walking step to the final destination
                    viewHolder.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem0.setVisibility(View.VISIBLE);
                    viewHolder.textViewSub1.setVisibility(View.GONE);
                    viewHolder.textViewItem1.setVisibility(View.GONE);
                    viewHolder.lineConnectorView.setVisibility(View.GONE);
                    viewHolder.startPointImage.setVisibility(View.GONE);
                    viewHolder.endPointImage.setVisibility(View.GONE);
                    viewHolder.iconSoloImage.setVisibility(View.VISIBLE);
                    viewHolder.iconSoloImage.setImageDrawable(getResources().getDrawable(R.drawable.walking));

                    viewHolder.textViewSub0.setText(getItem(position).getHtmlInstructions() + " (" + getItem(position).getDuration().getText() + ")");
                    viewHolder.textViewItem0.setText("Final Destination");
                } else if (getItem(position).getTravelMode().equalsIgnoreCase("walking")) {
                    //Walking step between stops
                    viewHolder.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem0.setVisibility(View.GONE);
                    viewHolder.textViewSub1.setVisibility(View.GONE);
                    viewHolder.textViewItem1.setVisibility(View.GONE);
                    viewHolder.lineConnectorView.setVisibility(View.GONE);
                    viewHolder.startPointImage.setVisibility(View.GONE);
                    viewHolder.endPointImage.setVisibility(View.GONE);
                    viewHolder.iconSoloImage.setVisibility(View.VISIBLE);
                    viewHolder.iconSoloImage.setImageDrawable(getResources().getDrawable(R.drawable.walking));

                    viewHolder.textViewSub0.setText(getItem(position).getHtmlInstructions() + " (" + getItem(position).getDuration().getText() + ")");
                } else if (getItem(position).getTravelMode().equalsIgnoreCase("transit") && !getItem(position).getTransitDetails().getHeadsign().isEmpty()) {
                    viewHolder.startTimeText.setVisibility(View.VISIBLE);
                    viewHolder.startTimeText.setText(getItem(position).getTransitDetails().getDepartureTime().getText());
                    viewHolder.endTimeText.setVisibility(View.VISIBLE);
                    viewHolder.endTimeText.setText(getItem(position).getTransitDetails().getArrivalTime().getText());
                    viewHolder.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem0.setVisibility(View.VISIBLE);
                    viewHolder.textViewSub1.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem1.setVisibility(View.VISIBLE);
                    viewHolder.lineConnectorView.setVisibility(View.VISIBLE);
                    viewHolder.startPointImage.setVisibility(View.VISIBLE);
                    viewHolder.endPointImage.setVisibility(View.VISIBLE);
                    viewHolder.iconSoloImage.setVisibility(View.GONE);

                    viewHolder.textViewSub0.setText(getItem(position).getTransitDetails().getDepartureStop().getName());
                    // Example: 1 stop gives "1 stop to", and 3 stops give "3 stops to".
                    viewHolder.textViewSub1.setText(getItem(position).getTransitDetails().getNumStops().toString() + ((getItem(position).getTransitDetails().getNumStops() > 1) ? " stops to" : " stop to"));
                    viewHolder.textViewItem1.setText(getItem(position).getTransitDetails().getArrivalStop().getName());

                    //Set the color based on the type of transportation
                    GradientDrawable startPointBackground = (GradientDrawable) viewHolder.startPointImage.getBackground();
                    GradientDrawable endPointBackground = (GradientDrawable) viewHolder.endPointImage.getBackground();
                    // Stroke width of 4dp in pixels for both point outlines.
                    int strokeWidth = (int) Display.convertDpToPixel2(4, getActivity());
                    if (getItem(position).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("bus")) {
                        startPointBackground.setStroke(strokeWidth, getResources().getColor(R.color.bus_color));
                        endPointBackground.setStroke(strokeWidth, getResources().getColor(R.color.bus_color));
                        viewHolder.lineConnectorView.setBackgroundColor(getResources().getColor(R.color.bus_color));
                        // Example: short name 12 and headsign X give "Bus 12 towards X"; with no
                        // short name the text is "Bus towards X".
                        viewHolder.textViewItem0.setText("Bus " + ((getItem(position).getTransitDetails().getLine().getShortName() != null) ? getItem(position).getTransitDetails().getLine().getShortName() + " towards " : "towards " ) + getItem(position).getTransitDetails().getHeadsign());
                    } else {
                        // If the line color cannot be parsed, the connector and strokes keep
                        // whatever color they last had.
                        try {
                            viewHolder.lineConnectorView.setBackgroundColor(Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));
                            startPointBackground.setStroke(strokeWidth, Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));
                            endPointBackground.setStroke(strokeWidth, Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Non-bus lines are labelled with the line's full name rather than its
                        // short name.
                        viewHolder.textViewItem0.setText(((getItem(position).getTransitDetails().getLine().getName() != null) ? getItem(position).getTransitDetails().getLine().getName() + " towards " : "towards ") + getItem(position).getTransitDetails().getHeadsign());
                    }

                } else {
                    // Fallback layout shows only the instructions text, with no icon, connector or
                    // times.
                    viewHolder.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolder.textViewItem0.setVisibility(View.GONE);
                    viewHolder.textViewSub1.setVisibility(View.GONE);
                    viewHolder.textViewItem1.setVisibility(View.GONE);
                    viewHolder.lineConnectorView.setVisibility(View.GONE);
                    viewHolder.startPointImage.setVisibility(View.GONE);
                    viewHolder.endPointImage.setVisibility(View.GONE);
                    viewHolder.iconSoloImage.setVisibility(View.GONE);
                    viewHolder.textViewSub0.setText(getItem(position).getHtmlInstructions());
                }
            }


            return convertView;
        }


    }

    /**
     * Built fresh for each header row; googleMap is filled in only when that row's map becomes
     * ready.
     */
    static class ViewHolderHeader {
        Context context;
        Route routeOption;
        MapView mapView;
        GoogleMap googleMap;
    }

    /**
     * Holds the footer's single text view, which shows the warnings followed by the disclaimer.
     */
    static class ViewHolderFooter {
        TextView textViewItem;
    }

    /**
     * Holds the step row views, looked up once when the layout is inflated and reused while the
     * row is recycled.
     */
    static class ViewHolder {
        TextView textViewSub0;
        TextView textViewItem0;
        TextView textViewSub1;
        TextView textViewItem1;
        View lineConnectorView;
        View startPointImage;
        View endPointImage;
        TextView startTimeText;
        TextView endTimeText;
        ImageView iconSoloImage;
    }
}
