/*
 * Fetches public transit route options between two coordinates from the Google Directions API and
 * lists them for the user to pick one. The arguments bundle supplies the origin, destination, time
 * and leave/arrive choice; requestRoutes turns these into a Volley request that is tagged with the
 * fragment and shown behind a progress dialog. The response replaces routeOptions and the
 * adapter's list, and each row draws the route's first leg as a strip of weighted, coloured step
 * bars. A tap passes the chosen Route to the host activity, which onAttach requires to implement
 * OnRouteOptionSelectedListener. onStop cancels an unfinished request and sets requestStopped, and
 * onStart then sends it again.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.app.MyVolley;
import android.dixonmobility.com.tripplanner.listeners.RecyclerItemClickListener;
import android.dixonmobility.com.tripplanner.models.googleDirections.GoogleDirectionsResponse;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.dixonmobility.com.tripplanner.models.googleDirections.Step;
import android.dixonmobility.com.tripplanner.networkutil.GsonRequest;
import android.dixonmobility.com.tripplanner.util.Display;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class TripPlannerRouteOptionsFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener{
	
	/**
	 * Routes currently listed. onItemClick indexes into it by adapter position, so it must hold
	 * the same routes, in the same order, as the adapter's own list.
	 */
	private List<Route> routeOptions;
	/**
	 * Host activity, set in onAttach. Every tapped route is handed to it.
	 */
	OnRouteOptionSelectedListener mCallback; 
	
	private TextView emptyResultsMessage;
	private RecyclerView recyclerView;
	
	/**
	 * Smallest layout weights for walking, bus and rail bars, so that very short steps still get a
	 * visible, tappable width. Shares of the leg's duration run from 0 to 100.
	 */
	private final float MIN_WALKING_LEG_WEIGHT = 3;
	private final float MIN_BUS_LEG_WEIGHT = 16;
	private final float MIN_RAIL_LEG_WEIGHT = 6;
	
	private TripPlanerRouteAdapter adapter;
	
	private String destinationName;

	/**
	 * Dialog for the request in flight. It is dismissed by the success listener, the error
	 * listener or onStop, so while it is showing, a request is still outstanding.
	 */
	private ProgressDialog progress;
	/**
	 * Set by onStop only when it cancels an unfinished request. onStart clears it and asks again.
	 */
	private boolean requestStopped;
	
	/**
	 * Do stuff that needs to be done before the view is created in onCreateView
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this, the fragment is not asked to prepare the menu, and onPrepareOptionsMenu
		// below would never run.
		setHasOptionsMenu(true);
	}
	
	/**
	 * Set up the view for the fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter is built around this same empty list. Rows appear only when the response
		// calls setModels.
		routeOptions = new ArrayList<>();
		
		View rootView = inflater.inflate(R.layout.trip_planner_route_options, container, false);
		
		emptyResultsMessage = rootView.findViewById(R.id.empty_results_text);
		
		recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TripPlanerRouteAdapter(getActivity(), routeOptions);
        recyclerView.setAdapter(adapter);

        //Set the on click listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
        
        // Get the bundle with the arguments
        Bundle bundle = getArguments();
        
        // The bundle must carry these keys. Missing numeric keys read as 0 and a missing boolean
        // reads as false.
        destinationName = bundle.getString("destination_name");
		
		// The request is asynchronous, so the lines below run first. The response listener later
		// sets the final visibility of the empty message and the list.
		requestRoutes();
		
        
		emptyResultsMessage.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
        
		
		return rootView;
	}
	
	/**
	 * Make sure the calling activity implements the callback listener
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    try {
	    	// A host that does not implement the interface fails here at attach time, not later on
	    	// the first tap.
	    	mCallback = (OnRouteOptionSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnRouteOptionSelectedListener");
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	    // Cancel any request in progress; its dialog goes with it and onStart asks again.
	    MyVolley.getRequestQueue().cancelAll(this);
	    // A dialog that is not showing means the last request has already answered. In that case
	    // nothing needs to be sent again on restart.
	    if (progress != null && progress.isShowing()) {
	    	progress.dismiss();
	    	requestStopped = true;
	    }
	}

	@Override
	public void onStart() {
		super.onStart();
		// On first creation this is false, so onStart does not repeat the request that
		// onCreateView already sent.
		if (requestStopped) {
			requestStopped = false;
			requestRoutes();
		}
	}

	/** Asks for the routes between the places and at the time that the arguments hold. */
	private void requestRoutes() {
		Bundle bundle = getArguments();
		// The coordinates are autoboxed to Double and the time to Long, because makeWebRequest
		// builds the URL from their toString values.
		makeWebRequest(bundle.getDouble("origin_address_lat"), bundle.getDouble("origin_address_lon"), bundle.getDouble("dest_address_lat"),
				bundle.getDouble("dest_address_lon"), bundle.getBoolean("leave_after"), bundle.getLong("time"));
	}
	
	/**
	 * Build the web request to get trip plan information and add it to the request queue
	 * Volley handles when the request should be made
	 */
	private void makeWebRequest(Double originLat, Double originLng, Double destLat, Double destLng, 
									boolean leaveAfter, Long time) {
		RequestQueue queue = MyVolley.getRequestQueue();

        // Shown before the request is queued, so both listeners and onStop can assume it exists
        // when they run.
        progress = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.getting_your_information));
		
		String origin = originLat.toString() +","+ originLng.toString();
		String dest = destLat.toString() +","+ destLng.toString();
		// The time argument is in milliseconds and the API expects seconds. For example,
		// 1,500,000,000,000 ms is sent as 1500000000. leaveAfter selects departure_time, and
		// otherwise arrival_time is sent.
		String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + origin + "&destination=" + dest + "&sensor=true&"
				+ "mode=transit&" + (leaveAfter ? "departure_time=" : "arrival_time=") + Long.toString(time / 1000) 
				+ "&alternatives=true&region=us&key=" + getResources().getString(R.string.trip_planner_api_key);

		// Log the url without the api key
		Log.i("TripPlanner", url.substring(0, url.lastIndexOf("&key=")));
		
		progress.show();
		GsonRequest<GoogleDirectionsResponse> gsonRequest = new GsonRequest<GoogleDirectionsResponse>(
				url,
				GoogleDirectionsResponse.class, null,
                new Response.Listener<GoogleDirectionsResponse>() {
                    @Override
                    public void onResponse(GoogleDirectionsResponse response) {
                    	// Dismissed before anything else, so an empty or null response still
                    	// clears the dialog.
                    	progress.dismiss();
                    	
                    	// A null response, a missing routes list and an empty one are all treated
                    	// the same: an empty list with the "no results" message shown.
                    	if(response != null && response.getRoutes() != null && !response.getRoutes().isEmpty()) {
                        	routeOptions = response.getRoutes();
                        	Log.i("TripPlannerRoutes", routeOptions.toString());
                        	emptyResultsMessage.setVisibility(View.GONE);
                			recyclerView.setVisibility(View.VISIBLE);
                    	} else {
                    		routeOptions = new ArrayList<>();
                    		emptyResultsMessage.setVisibility(View.VISIBLE);
                			recyclerView.setVisibility(View.GONE);
                    	}
                    	// setModels copies the list, so the adapter keeps its own copy and
                    	// notifyDataSetChanged redraws every row from it.
                    	adapter.setModels(routeOptions);
            		    adapter.notifyDataSetChanged();
                    	
                    	
                    }
                },
                new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error, the list and its visibility stay as they were. Only the dialog is
				// removed and the error logged.
				progress.dismiss();
				Log.i("TripPlannerError", error.toString());
			}
        });

		// Set the tag on the request.
		gsonRequest.setTag(this);

		// Add the request to the RequestQueue.
		queue.add(gsonRequest);
	}

	@Override
	public void onItemClick(View view, int position) {
		Log.i("TripPlanner", routeOptions.get(position).toString());
		// The position comes from the adapter. This stays valid because routeOptions and the
		// adapter's copy are replaced together in onResponse.
		mCallback.onRouteOptionSelected(routeOptions.get(position));
	}
	
	public class TripPlanerRouteAdapter extends RecyclerView.Adapter<TripPlannerRouteSummaryViewHolder> {

	    private final LayoutInflater mInflater;
	    /**
	     * At first this is the fragment's list itself. After setModels it is an independent copy.
	     */
	    private List<Route> routes;

	    public TripPlanerRouteAdapter(Context context, List<Route> routes) {
	        mInflater = LayoutInflater.from(context);
	        this.routes = routes;
	    }

	    @Override
	    public TripPlannerRouteSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = mInflater.inflate(R.layout.list_item_trip_planner_route_summary, parent, false);
	        return new TripPlannerRouteSummaryViewHolder(view);
	    }

	    @Override
	    public void onBindViewHolder(TripPlannerRouteSummaryViewHolder holder, int position) {
	        // The bind call does all row drawing, including resetting slots that a recycled holder
	        // used for an earlier route.
	        holder.bind(routes.get(position));
	    }

	    @Override
	    public int getItemCount() {
	        return routes.size();
	    }
	    
	    public void setModels(List<Route> newRoutes) {
	        routes = new ArrayList<>(newRoutes);
	    }
	}
	
	public class TripPlannerRouteSummaryViewHolder extends RecyclerView.ViewHolder {
		
		/**
		 * The layout has a fixed set of 19 step slots. Each has a bar, an icon and a label that
		 * share one index.
		 */
		TextView textViewStartTime, textViewDuration;

		FrameLayout leg0, leg1, leg2, leg3, leg4, leg5, leg6, leg7, leg8, leg9, leg10, leg11, leg12, leg13, leg14, leg15, leg16, leg17, leg18;
		ImageView legicon0, legicon1, legicon2, legicon3, legicon4, legicon5, legicon6, legicon7, legicon8, legicon9, 
						legicon10, legicon11, legicon12, legicon13, legicon14, legicon15, legicon16, legicon17, legicon18;
		TextView legBus0, legBus1, legBus2, legBus3, legBus4, legBus5, legBus6, legBus7, legBus8, legBus9, 
				legBus10, legBus11, legBus12, legBus13, legBus14, legBus15, legBus16, legBus17, legBus18;

	    public TripPlannerRouteSummaryViewHolder(View view) {
	        super(view);
	        
	        textViewStartTime = view.findViewById(R.id.routeStartTime);
	        textViewDuration = view.findViewById(R.id.routeDuration);
	        
	        leg0 = view.findViewById(R.id.leg0);
	        leg1 = view.findViewById(R.id.leg1);
	        leg2 = view.findViewById(R.id.leg2);
	        leg3 = view.findViewById(R.id.leg3);
	        leg4 = view.findViewById(R.id.leg4);
	        leg5 = view.findViewById(R.id.leg5);
	        leg6 = view.findViewById(R.id.leg6);
	        leg7 = view.findViewById(R.id.leg7);
	        leg8 = view.findViewById(R.id.leg8);
	        leg9 = view.findViewById(R.id.leg9);
	        leg10 = view.findViewById(R.id.leg10);
	        leg11 = view.findViewById(R.id.leg11);
	        leg12 = view.findViewById(R.id.leg12);
	        leg13 = view.findViewById(R.id.leg13);
	        leg14 = view.findViewById(R.id.leg14);
	        leg15 = view.findViewById(R.id.leg15);
	        leg16 = view.findViewById(R.id.leg16);
	        leg17 = view.findViewById(R.id.leg17);
	        leg18 = view.findViewById(R.id.leg18);
	        
	        legicon0 = view.findViewById(R.id.legicon0);
	        legicon1 = view.findViewById(R.id.legicon1);
	        legicon2 = view.findViewById(R.id.legicon2);
	        legicon3 = view.findViewById(R.id.legicon3);
	        legicon4 = view.findViewById(R.id.legicon4);
	        legicon5 = view.findViewById(R.id.legicon5);
	        legicon6 = view.findViewById(R.id.legicon6);
	        legicon7 = view.findViewById(R.id.legicon7);
	        legicon8 = view.findViewById(R.id.legicon8);
	        legicon9 = view.findViewById(R.id.legicon9);
	        legicon10 = view.findViewById(R.id.legicon10);
	        legicon11 = view.findViewById(R.id.legicon11);
	        legicon12 = view.findViewById(R.id.legicon12);
	        legicon13 = view.findViewById(R.id.legicon13);
	        legicon14 = view.findViewById(R.id.legicon14);
	        legicon15 = view.findViewById(R.id.legicon15);
	        legicon16 = view.findViewById(R.id.legicon16);
	        legicon17 = view.findViewById(R.id.legicon17);
	        legicon18 = view.findViewById(R.id.legicon18);
	        
	        legBus0 = view.findViewById(R.id.leg_bus_0);
	        legBus1 = view.findViewById(R.id.leg_bus_1);
	        legBus2 = view.findViewById(R.id.leg_bus_2);
	        legBus3 = view.findViewById(R.id.leg_bus_3);
	        legBus4 = view.findViewById(R.id.leg_bus_4);
	        legBus5 = view.findViewById(R.id.leg_bus_5);
	        legBus6 = view.findViewById(R.id.leg_bus_6);
	        legBus7 = view.findViewById(R.id.leg_bus_7);
	        legBus8 = view.findViewById(R.id.leg_bus_8);
	        legBus9 = view.findViewById(R.id.leg_bus_9);
	        legBus10 = view.findViewById(R.id.leg_bus_10);
	        legBus11 = view.findViewById(R.id.leg_bus_11);
	        legBus12 = view.findViewById(R.id.leg_bus_12);
	        legBus13 = view.findViewById(R.id.leg_bus_13);
	        legBus14 = view.findViewById(R.id.leg_bus_14);
	        legBus15 = view.findViewById(R.id.leg_bus_15);
	        legBus16 = view.findViewById(R.id.leg_bus_16);
	        legBus17 = view.findViewById(R.id.leg_bus_17);
	        legBus18 = view.findViewById(R.id.leg_bus_18);
	    }

	    @SuppressWarnings("deprecation")
		public void bind(Route route) {
	    	// Only the first leg is read. The route must have at least one leg, or get(0) throws.
	    	if(route.getLegs().get(0).getDepartureTime() == null) {
	    		textViewStartTime.setText("Any time");
	    	} else {
	    		textViewStartTime.setText("Leaves at " + route.getLegs().get(0).getDepartureTime().getText());
	    	}
	        textViewDuration.setText(route.getLegs().get(0).getDuration().getText());
	        

	        FrameLayout[] layouts = {leg0, leg1, leg2, leg3, leg4, leg5, leg6, leg7, leg8, leg9, leg10, leg11, leg12, leg13, leg14, leg15, leg16, leg17, leg18};
			ImageView[] icons = {legicon0, legicon1, legicon2, legicon3, legicon4, legicon5, legicon6, legicon7, legicon8, legicon9, 
							legicon10, legicon11, legicon12, legicon13, legicon14, legicon15, legicon16, legicon17, legicon18};
			TextView[] busLabels = {legBus0, legBus1, legBus2, legBus3, legBus4, legBus5, legBus6, legBus7, legBus8, legBus9, 
					legBus10, legBus11, legBus12, legBus13, legBus14, legBus15, legBus16, legBus17, legBus18};
			
			// Rows are recycled, so every slot is hidden first. Otherwise bars left over from a
			// longer route would stay on screen.
			for(FrameLayout layout : layouts) {
				layout.setVisibility(View.GONE);
			}
	        
	        Log.i("TripPlanner", route.getLegs().get(0).toString());
	        
	        int index = 0;
	        // Only the first leg of the route is drawn, with one slot per step in order. The row
	        // has 19 slots (0 to 18), so steps past the 19th are not drawn.
	        for (Step step : route.getLegs().get(0).getSteps()) {
	        	// Stops at the 19th slot, since the arrays have no more entries.
	        	if (index == layouts.length) {
	        		break;
	        	}
       
        		// Share of the whole trip's duration, used as the layout weight
        		float weight = ((float)step.getDuration().getValue() / route.getLegs().get(0).getDuration().getValue()) * 100;
        		
        		// Each step gets a slot. Travel modes other than TRANSIT and WALKING, and transit
        		// vehicles that are neither bus nor rail, get no styling here and keep their plain
        		// share as weight.
        		layouts[index].setVisibility(View.VISIBLE);
        		
        		//Transit leg style
        		if(step.getTravelMode().equalsIgnoreCase("TRANSIT")) {
        			// Buses show the line's short name as a label. When there is no short name, a
        			// bus icon is shown in place of the label.
        			if(step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("BUS")) {
        				busLabels[index].setVisibility(View.VISIBLE);
        				busLabels[index].setText((step.getTransitDetails().getLine().getShortName() == null) ? "": step.getTransitDetails().getLine().getShortName());
        				layouts[index].setBackgroundColor(getResources().getColor(R.color.bus_color));
        				if(step.getTransitDetails().getLine().getShortName() != null) {
        					busLabels[index].setVisibility(View.VISIBLE);
        					icons[index].setVisibility(View.GONE);
        				} else {
                			icons[index].setImageDrawable(getResources().getDrawable(R.drawable.bus));
                			icons[index].setVisibility(View.VISIBLE);
                			busLabels[index].setVisibility(View.GONE);
            			}
        				// Worked example: a 120 s bus step in a 1,200 s leg gives a share of 10,
        				// which is raised to 16 here. A 600 s step (share 50) keeps its weight.
        				if(weight < MIN_BUS_LEG_WEIGHT) {
                			weight = MIN_BUS_LEG_WEIGHT;
                		}
        			} else if (step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("SUBWAY") || 
        							step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("TRAIN") ||
        							step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("RAIL") ||
        							step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("TRAM") ||
        							step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("HEAVY_RAIL")) {
        				busLabels[index].setVisibility(View.GONE);
            			icons[index].setVisibility(View.VISIBLE);
            			try{
            			// The icon is tinted with the line's text colour. A missing value or one
            			// that fails to parse makes parseColor throw, and the icon is tinted
            			// white.
            			icons[index].setColorFilter(Color.parseColor(step.getTransitDetails().getLine().getTextColor()));
            			} catch(Exception e) {
            				icons[index].setColorFilter(Color.WHITE);
            				e.printStackTrace();
            			}
            			// The tint set above stays on the view after the drawable is replaced.
            			icons[index].setImageDrawable(getResources().getDrawable(R.drawable.train));
            			// A line without a colour, or one that will not parse, takes the bus colour.
            			try {
            				layouts[index].setBackgroundColor(Color.parseColor(step.getTransitDetails().getLine().getColor()));
            			} catch (Exception e) {
            				layouts[index].setBackgroundColor(getResources().getColor(R.color.bus_color));
            			}
            			// Rail has a lower minimum than bus because it has no label to fit, only
            			// an icon.
            			if(weight < MIN_RAIL_LEG_WEIGHT) {
                			weight = MIN_RAIL_LEG_WEIGHT;
                		}
        			}
        		} else if(step.getTravelMode().equalsIgnoreCase("WALKING")) {
        			//Walking leg style
        			busLabels[index].setVisibility(View.GONE);
        			layouts[index].setVisibility(View.VISIBLE);
        			// Walking bars are always gray with a walking icon. Their minimum weight of 3
        			// is the smallest of the three.
        			layouts[index].setBackgroundColor(getResources().getColor(R.color.gray));
        			icons[index].setImageDrawable(getResources().getDrawable(R.drawable.walking));
        			icons[index].setVisibility(View.VISIBLE);
            		if(weight < MIN_WALKING_LEG_WEIGHT) {
            			weight = MIN_WALKING_LEG_WEIGHT;
            		}
        			
        		}
	        	
        		// Zero width with a weight lets the row's LinearLayout share its width in
        		// proportion to the weights. For example, weights 16, 3 and 81 get 16%, 3% and 81%
        		// of the space left after margins.
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
        			    0,
        			    (int)Display.convertDpToPixel(36, getActivity()),
        			    weight);
        		params.gravity = Gravity.CENTER;
        		// A 2 dp margin on every side separates adjacent step bars.
        		params.setMargins((int)Display.convertDpToPixel(2, getActivity()), (int)Display.convertDpToPixel(2, getActivity()), (int)Display.convertDpToPixel(2, getActivity()), (int)Display.convertDpToPixel(2, getActivity()));
        		
        		layouts[index].setLayoutParams(params);
        		index++;
	        }
	    }
	}
	
	@Override
	public void onPrepareOptionsMenu (Menu menu) {
	    try{
	    	// Hides the first two items of the host's menu while this list is on screen. If the
	    	// menu has fewer items, getItem throws, and the exception is caught and printed.
	    	menu.getItem(0).setVisible(false);
	    	menu.getItem(1).setVisible(false);
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
	    super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The host activity implements this interface. It receives the Route the user tapped, exactly
	 * as parsed from the response.
	 */
	public interface OnRouteOptionSelectedListener {
	    public void onRouteOptionSelected(Route route);
	}
}
