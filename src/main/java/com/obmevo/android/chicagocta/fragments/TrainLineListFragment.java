/*
 * Lists rail lines as rows showing a name and a coloured bubble, and reports the chosen line's
 * route id to the hosting activity through OnTrainLineSelectedListener. Each resume sets a loading
 * message, installs a fresh adapter over the shared trainLines list and requests the agency's
 * routes. The response rebuilds trainLines from the routes whose type is 1, and the adapter draws
 * its rows from that list. Requests are tagged with the fragment and cancelled in onStop, and the
 * empty-list text reports loading, no data or an error.
 */
package com.obmevo.android.chicagocta.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.obmevo.android.chicagocta.model.TrainLine;
import com.obmevo.android.chicagocta.model.oba.Route;
import com.obmevo.android.chicagocta.model.oba.RoutesForAgencyResponse;
import com.obmevo.android.chicagocta.networkutil.GsonRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrainLineListFragment extends ListFragment {
	
	/**
	 * Host activity, cast in onAttach; it receives the route id of the clicked row.
	 */
	OnTrainLineSelectedListener mCallback;
	
	public interface OnTrainLineSelectedListener {

		public void onTrainLineSelected(String trainLine);
		
	}
	
	private VolleyAdapter adapter;
	
	/**
	 * Rebuilt on every response; both the adapter and onListItemClick index it by list position.
	 */
	private List<TrainLine> trainLines = new ArrayList<TrainLine>();
	
	private static final CharSequence LOADING_MESSAGE = "Loading...";
	private static final CharSequence NO_DATA_FOUND = "No data found";
	private static final CharSequence ERROR_MESSAGE = "There was an error retrieving data";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the listener fails here, with a message naming it, rather than at the
			// first click.
			mCallback = (OnTrainLineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnTrainLineSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again on every resume, not only the first time.
		makeWebRequest();
	}
	
	private void makeWebRequest() {
		
		// This text shows only while the list has no rows.
		setEmptyText(LOADING_MESSAGE);
		
		RequestQueue queue = MyVolley.getRequestQueue();
		
		adapter = new VolleyAdapter();

		setListAdapter(adapter);
		
		// Volley delivers the response on the main thread, so the handlers can update the list and
		// its views directly.
		GsonRequest<RoutesForAgencyResponse> routesRequest = new GsonRequest<RoutesForAgencyResponse>(
				"https://transit-api.example/api/where/routes-for-agency/70.json?key=YOUR_API_KEY",
				RoutesForAgencyResponse.class, null, new Response.Listener<RoutesForAgencyResponse>() {

            @Override
            public void onResponse(RoutesForAgencyResponse response) {

            	// clear old list
            	trainLines.clear();
            
            	// Checks each step of the chain, so a missing data or list object is treated as an
            	// empty answer instead of throwing.
            	if (response != null 
            			&& response.getData() != null 
            			&& response.getData().getList() != null 
            			&& !response.getData().getList().isEmpty()) {
            	
            		Log.i("TrainLines", "Routelist has " + response.getData().getList().size());
            		
            		List<Route> routes = response.getData().getList();
            		Iterator<Route> iterator = routes.iterator();
            		
            		while (iterator.hasNext()) {
            			
            			Route next = iterator.next();
            			
            			// Only routes of type 1 become rows; all other routes in the answer are
            			// skipped.
            			if (next.getType().intValue() == 1) {
            				
            				TrainLine trainLine = new TrainLine();
            				
            				trainLine.setName(next.getLongName());
            				// The route id becomes the code that onListItemClick passes on.
            				trainLine.setCode(next.getId());
            				trainLine.setColor(next.getColor());
            				
            				trainLines.add(trainLine);
            			}
            		}
            	
            		adapter.notifyDataSetChanged();
            		
            	} else {
            		Log.i("BusRoutes", "Routelist is empty");
            		adapter.notifyDataSetChanged();
            		
            	}
            	// No rail route among the answer leaves the list empty, so it says so.
            	if (trainLines.isEmpty()) {
            		setEmptyText(NO_DATA_FOUND);
            	}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	Log.i(getClass().getSimpleName(), error.toString());
            	// On failure trainLines keeps its earlier rows, and this text shows only if there
            	// are none.
            	setEmptyText(ERROR_MESSAGE);
            }
        }) {
		
		@Override
        protected Response<RoutesForAgencyResponse> parseNetworkResponse(NetworkResponse response) {
            // The body bytes are decoded with the platform default charset and parsed with the
            // request's own gson field.
            String jsonString = new String(response.data);
            // The cache entry is built by HttpHeaderParser.parseIgnoreCacheHeaders from the
            // response and the two fixed values shown.
            return Response.success(this.gson.fromJson(jsonString, RoutesForAgencyResponse.class),
                    HttpHeaderParser.parseIgnoreCacheHeaders(response, 10080L, 1209600L));
        }
		
		};

		// cancelAll in onStop matches this tag.
		routesRequest.setTag(this);

		queue.add(routesRequest);
		
	}

	@Override
	public void onStop() {
		super.onStop();
		//Stop loading response
        MyVolley.getRequestQueue().cancelAll(this);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The position indexes trainLines directly, matching the adapter's rows.
		mCallback.onTrainLineSelected(trainLines.get(position).getCode());
	}
	

	private class VolleyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return trainLines.size();
        }

        @Override
        public TrainLine getItem(int position) {
            return trainLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return trainLines.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and its views are cached in a ViewHolder tag for reuse.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_train_line, parent, false);
                holder = new ViewHolder();
                holder.textViewItem = convertView.findViewById(R.id.itemName);
                holder.colorbutton = convertView.findViewById(R.id.itemColorButton);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textViewItem.setText(getItem(position).getName());
            
            Log.i("RailLines", getItem(position).toString());
            
            // set colored bubble according to line
            GradientDrawable drawable = (GradientDrawable) holder.colorbutton.getBackground().mutate();
            // mutate gives this row's background its own state, so setting the colour does not
            // tint other rows that share the drawable. The stored colour lacks the "#", e.g.
            // "FF0000" becomes "#FF0000", and a malformed value makes Color.parseColor throw.
            drawable.setColor(Color.parseColor("#" + trainLines.get(position).getColor()));

            return convertView;
        }
    }

    /**
     * Caches one row's name text and colour bubble.
     */
    static class ViewHolder {
        TextView textViewItem;
        View colorbutton;
    }
}
