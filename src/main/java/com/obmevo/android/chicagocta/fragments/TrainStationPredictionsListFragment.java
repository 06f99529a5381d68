/*
 * Shows upcoming train arrivals for one rail stop as a pull-to-refresh list. The arguments read in
 * onCreate identify the stop. onResume and each swipe call makeWebRequest, which fetches arrivals
 * XML through the shared Volley queue. Each entry becomes a RailPrediction with minutes and
 * seconds until arrival, and the shared railPredictions list is sorted soonest first and served by
 * VolleyAdapter. The adapter always renders a header row with the stop name at position 0,
 * followed by one colored row per prediction. The options menu adds or removes the stop in the
 * favorites database, and onStop cancels requests tagged with the fragment.
 */
package com.obmevo.android.chicagocta.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obmevo.android.chicagocta.networkutil.HttpHeaderParser;
import com.obmevo.android.chicagocta.R;
import com.obmevo.android.chicagocta.app.MyVolley;
import com.obmevo.android.chicagocta.data.DatabaseHelper;
import com.obmevo.android.chicagocta.model.Favorite;
import com.obmevo.android.chicagocta.model.RailPrediction;
import com.obmevo.android.chicagocta.model.appspecific.CTATrainPrediction;
import com.obmevo.android.chicagocta.model.appspecific.TrainPredictionList;
import com.obmevo.android.chicagocta.networkutil.SimpleXmlRequest;
import com.obmevo.android.chicagocta.util.CropImageView;
import com.obmevo.android.chicagocta.util.Display;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Requires an arguments bundle carrying the keys below, because onCreate reads it without checking
 * for null.
 */
public class TrainStationPredictionsListFragment extends SwipeRefreshListFragment implements TextToSpeech.OnInitListener {

    /**
     * Argument keys a caller uses to fill the bundle that onCreate reads.
     */
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String STOP_ID = "STOP_ID";
    public static final String STOP_NAME = "STOP_NAME";
    public static final String ROUTE_LIST = "ROUTE_LIST";
    public static final String ROUTE_ID = "ROUTE_ID";
    private static final String FAVORITE_MADE_MESSAGE = "Stop saved to favorites";
    private static final String FAVORITE_REMOVED_MESSAGE = "Stop removed from favorites";
    private static final String LOADING_MESSAGE = "Loading...";
    private static final String NO_DATA_FOUND = "No data found";
    private static final String ERROR_MESSAGE = "There was an error retrieving data";
    /**
     * Shared by the response callbacks, which refill it, and VolleyAdapter, which reads it. It is
     * cleared and refilled in place rather than replaced, so the adapter always sees the current
     * contents.
     */
    private List<RailPrediction> railPredictions = new ArrayList<RailPrediction>();
    private MenuItem menuItemMakeFavorite;
    private MenuItem menuItemRemoveFavorite;
    /**
     * The favorites row for stopId, reloaded from the database each time the menu is built or
     * removal is chosen. It is null when the stop is not a favorite.
     */
    private Favorite favorite;

    public double latitude;
    public double longitude;
    public String stopId;
    public String routeList;
    public String stopName;
    public String routeId;
    /**
     * Starts equal to routeId, except for three codes that onCreate rewrites into the feed's route
     * names.
     */
    public String commuteStreamRouteId;

    /**
     * Loaded from the audio_cues preference in onResume, defaulting to true. speakPrediction only
     * talks when it is set.
     */
    private boolean prefTTSEnabled = false;
    /**
     * Text for speakPrediction. It is cleared on each manual refresh and carried across recreation
     * through the saved instance state.
     */
    private String queuedSpeech;
    private TextToSpeech tts;
    private VolleyAdapter adapter;
    private DatabaseHelper db;
    /**
     * Built in onCreateView, before any request is sent, so the response callback can always use
     * it.
     */
    private HashMap<String, String> lineCodes;

    private int screenWidth;

    public TrainStationPredictionsListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing string keys give null here and missing doubles give 0.0.
        Bundle b = getArguments();
        stopId = b.getString(STOP_ID);
        stopName = b.getString(STOP_NAME);
        latitude = b.getDouble(LATITUDE);
        longitude = b.getDouble(LONGITUDE);
        routeList = b.getString(ROUTE_LIST);
        routeId = b.getString(ROUTE_ID);
        // Turns the line code into the feed's route name, the reverse of lineCodes. For example, a
        // routeId of "BR" becomes "Brn", while a code such as "BL" is kept unchanged.
        commuteStreamRouteId = routeId;
        if (routeId != null) {
            if (routeId.equalsIgnoreCase("BR")) {
                commuteStreamRouteId = "Brn";
            } else if (routeId.equalsIgnoreCase("PU")) {
                commuteStreamRouteId = "P";
            } else if (routeId.equalsIgnoreCase("RD")) {
                commuteStreamRouteId = "Red";
            }
        }
        // Opened once per fragment and used by the menu handlers to look up, create and delete
        // favorites.
        db = new DatabaseHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Width in pixels of the default display, captured again each time the view is created.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        // Without this the fragment's onCreateOptionsMenu is never called, so the favorite toggle
        // would not appear.
        setHasOptionsMenu(true);

        // maps the route names returned by the arrivals feed to line codes
        lineCodes = new HashMap<String, String>();
        // Keys must match the feed's rt values exactly. A route name not listed here maps to a
        // null line code.
        lineCodes.put("Brn", "BR");
        lineCodes.put("Blue", "BL");
        lineCodes.put("Red", "RD");
        lineCodes.put("Y", "YL");
        lineCodes.put("Org", "OR");
        lineCodes.put("G", "GR");
        lineCodes.put("Pink", "PI");
        lineCodes.put("P", "PU");

        // The parent SwipeRefreshListFragment supplies the list view wrapped in the swipe layout.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setColorScheme(R.color.accent, R.color.primary);
        // A pull-to-refresh gesture goes through initiateRefresh, which drops any queued speech
        // before reloading.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initiateRefresh();
            }
        });
    }

    private void initiateRefresh() {
        queuedSpeech = null;
        makeWebRequest();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so a change made in settings takes effect when the user
        // returns.
        prefTTSEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("audio_cues", true);
        setEmptyText(LOADING_MESSAGE);

        // Predictions are fetched on every resume, so coming back to the screen always reloads
        // them.
        makeWebRequest();
    }

    @Override
    public void onDestroy() {
        // Stop first so pending utterances are dropped, then shut the engine down to release it.
        if (tts != null) {
            tts.stop();
            tts.shutdown();

        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("queuedSpeech", queuedSpeech);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the text written in onSaveInstanceState when the fragment is recreated.
            queuedSpeech = savedInstanceState.getString("queuedSpeech");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("Predictions", "onCreateOptionsMenu");

        inflater.inflate(R.menu.stop_menu, menu);

        // Relies on stop_menu listing the make-favorite item first and the remove item second.
        menuItemMakeFavorite = menu.getItem(0);
        menuItemRemoveFavorite = menu.getItem(1);

        // Exactly one of the two items is shown, chosen by whether the database holds a favorite
        // for stopId.
        favorite = db.getFavoriteByStopId(stopId);

        if (favorite != null) {
            Log.i("Predictions", "onCreateOptionsMenu:is favorite");
            menuItemMakeFavorite.setVisible(false);
            menuItemRemoveFavorite.setVisible(true);
        } else {
            Log.i("Predictions", "onCreateOptionsMenu:is not favorite");
            menuItemMakeFavorite.setVisible(true);
            menuItemRemoveFavorite.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_make_favorite:
                // A new local row is built from the arguments. The field of the same name is left
                // alone and refreshed when the menu is rebuilt.
                Favorite favorite = new Favorite();

                favorite.setLatitude(latitude);
                favorite.setLongitude(longitude);
                favorite.setProviderId(stopId);
                favorite.setProviderName(stopName);
                favorite.setRouteList(routeList);
                // RAIL marks the stored favorite as a train stop.
                favorite.setType("RAIL");

                db.createFavorite(favorite);
                // The row is already written at this point, so a failure to show the message is
                // only logged.
                try {
                    Toast.makeText(getActivity(), FAVORITE_MADE_MESSAGE, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.action_remove_favorite:
                // Re-read from the database rather than taken from the cached field, so deletion
                // only happens when a row really exists.
                this.favorite = db.getFavoriteByStopId(stopId);
                if (this.favorite != null) {
                    db.deleteFavorite(this.favorite.getId());
                    try {
                        Toast.makeText(getActivity(), FAVORITE_REMOVED_MESSAGE, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        // Makes onCreateOptionsMenu run again so the visible item matches the new favorite state.
        // This runs for every item, including ones handled elsewhere.
        getActivity().supportInvalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }


    private void makeWebRequest() {
        // Shown while the list adapter is null, until a callback installs the adapter again.
        setEmptyText(LOADING_MESSAGE);
        RequestQueue volley = MyVolley.getRequestQueue();
        // The stop id goes in the stpid query parameter. The XML reply is parsed into
        // TrainPredictionList.
        String url = "http://lapi.transitchicago.com/api/1.0/ttarrivals.aspx?" + "key=YOUR_CTA_API_KEY" + "&stpid=" + stopId;
        Log.i(getClass().getSimpleName(), "stpid=" + stopId);

        // A fresh adapter is made for each request and the list is detached, so the old rows
        // vanish while loading.
        adapter = new VolleyAdapter();
        setListAdapter(null);

        SimpleXmlRequest<TrainPredictionList> request = new SimpleXmlRequest<TrainPredictionList>(
                Request.Method.GET,
                url,
                TrainPredictionList.class,
                new Response.Listener<TrainPredictionList>() {
                    @Override
                    public void onResponse(TrainPredictionList response) {

                        // Refilled from scratch on every response, so predictions from an earlier
                        // load never linger.
                        railPredictions.clear();

                        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");
                        for (CTATrainPrediction p : response.getPredictions()) {
                            // Both the feed timestamp and each arrival time use the pattern
                            // yyyyMMdd HH:mm:ss. Intervals are measured from the feed's own
                            // timestamp, not the device clock.
                            DateTime current = dtf.parseDateTime(response.getTmst());
                            DateTime predictionTime = dtf.parseDateTime(p.getArrT());

                            Log.i(getClass().getSimpleName(), current.toString(dtf));
                            Log.i(getClass().getSimpleName(), predictionTime.toString(dtf));

                            // Both counts are whole units truncated toward zero. A feed time of
                            // 12:00:00 and an arrival of 12:07:30 give 450 seconds and 7 minutes,
                            // and an arrival already past gives negative values.
                            Seconds seconds = Seconds.secondsBetween(current, predictionTime);
                            Minutes minutes = Minutes.minutesBetween(current, predictionTime);
                            RailPrediction prediction = new RailPrediction();

                            // map the feed's route name to a line code
                            prediction.setRouteId(lineCodes.get(p.getRt()));
                            // The counts are widened to double. The row view later reads back only
                            // the whole minutes through intValue.
                            prediction.setPredictionMins((double) minutes.getMinutes());
                            prediction.setSeconds((double) seconds.getSeconds());
                            prediction.setHeadSign(p.getDestNm());
                            railPredictions.add(prediction);
                        }

                        // Sorted by minutes, soonest first. Entries with equal minutes keep the
                        // feed's order because Collections.sort is stable.
                        Collections.sort(railPredictions, new RailPredictionComparator());

                        // Reattaching the adapter ends the loading state begun in makeWebRequest.
                        // With no predictions, the list still shows the header row alone.
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // On failure the list is emptied and only the header row is shown, and
                        // the user is told of the error.
                        Toast.makeText(getActivity(), ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
                        railPredictions.clear();
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        setRefreshing(false);
                    }
                })

        {

            @Override
            protected Response<TrainPredictionList> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded with the charset named in the response headers before
                    // the XML serializer reads it.
                    String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(serializer.read(new TrainPredictionList(), xml),
                            HttpHeaderParser.parseIgnoreCacheHeaders(response, 0, 0));

                } catch (UnsupportedEncodingException e) {
                    // An unknown charset becomes a ParseError. Any other failure, such as
                    // malformed XML, becomes a plain VolleyError carrying the exception message.
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new VolleyError(e.getMessage()));
                }
            }
        };

        // Tagged with this fragment so onStop can cancel every outstanding request in one call.
        request.setTag(this);

        volley.add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag keeps late responses from touching the list after the fragment has
        // stopped.
        MyVolley.getRequestQueue().cancelAll(this);
    }

    // Implements TextToSpeech.OnInitListener.
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        Log.i("TTS", "onInit");
        if (status == TextToSpeech.SUCCESS) {
            // Set preferred language to US english.
            // Note that a language may not be available, and the result will indicate this.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Language data is missing or the language is not supported.
                Log.e("TTS", "This Language is not supported");
            } else {
                // tts has been set, so speak the queued prediction.
                speakPrediction();
            }
        } else {
            // Initialization failed.
            Log.e("TTS", "Initilization Failed!");
        }
    }

    private void speakPrediction() {
        Log.i("TTS", "speakPrediction()");


        // Speaks only when the audio_cues preference is on. QUEUE_FLUSH replaces anything the
        // engine is still saying.
        if (prefTTSEnabled == true) {
            tts.speak(this.queuedSpeech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Orders predictions by their minute value in ascending order, using the wrapper's compareTo.
     */
    public class RailPredictionComparator implements Comparator<RailPrediction> {
        @Override
        public int compare(RailPrediction left, RailPrediction right) {
            return left.getPredictionMins().compareTo(right.getPredictionMins());
        }
    }

    /**
     * Serves railPredictions offset by one so that position 0 is the header. With three
     * predictions, getCount is 4 and position 2 maps to railPredictions.get(1).
     */
    private class VolleyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return railPredictions.size() + 1;
        }

        @Override
        public RailPrediction getItem(int position) {
            if (position == 0) {
                // The header has no prediction behind it, so callers must not treat position 0 as
                // a RailPrediction.
                return null;
            }
            return railPredictions.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (position == 0) {
                return 0;
            }
            return railPredictions.get(position - 1).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;

            //List Header
            if (position == 0) {
                // The header is inflated fresh every time and never reuses convertView.
                rowView = getActivity().getLayoutInflater().inflate(R.layout.list_item_rail_image_header, parent, false);

                HeaderViewHolder headerViewHolder = new HeaderViewHolder();
                headerViewHolder.streetViewImage = rowView.findViewById(R.id.street_view_image);
                headerViewHolder.stopNameTextView = rowView.findViewById(R.id.stop_name);
                rowView.setTag(headerViewHolder);
                headerViewHolder.stopNameTextView.setText(stopName);
                Picasso.with(getActivity()).load("http://maps.googleapis.com/maps/api/streetview?size=" + screenWidth + "x" + screenWidth / 2
                        + "&location=" + latitude + "," + longitude + "&fov=110&pitch=20&sensor=false").into(headerViewHolder.target);

            } else { //list items
                ViewHolder holder;
                // A recycled header view cannot serve as a prediction row, so its HeaderViewHolder
                // tag forces a fresh inflation.
                if (convertView == null || convertView.getTag() instanceof HeaderViewHolder) {
                    rowView = getActivity().getLayoutInflater().inflate(R.layout.list_item_rail_prediction, parent, false);

                    holder = new ViewHolder();

                    holder.layoutPrediction = rowView.findViewById(R.id.layoutPrediction);
                    holder.textViewPrediction = rowView.findViewById(R.id.itemPrediction);
                    holder.textViewPredictionLocalTime = rowView.findViewById(R.id.itemPredictionLocalTime);
                    holder.itemColorButton = rowView.findViewById(R.id.itemColorButton);
                    holder.textHeadSign = rowView.findViewById(R.id.itemHeadSign);
                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    rowView = convertView;
                }
                holder.textViewPrediction.setText(getItem(position).getPredictionMins().intValue() + " min");

                // The clock time is the device's current time plus the whole minutes, so "7 min"
                // seen at 3:52 PM prints as 3:59 PM.
                LocalDateTime localDateTime = new LocalDateTime().plusMinutes(getItem(position).getPredictionMins().intValue());

                DateTimeFormatter formatter = DateTimeFormat.forPattern("h:mm a");
                holder.textViewPredictionLocalTime.setText(formatter.print(localDateTime));
                holder.textHeadSign.setText(getItem(position).getHeadSign());

                String route = getItem(position).getRouteId();
                // Each line code selects its color resource; unknown or missing codes fall back to
                // white.
                Integer routeResource;
                if (route == null) {
                    routeResource = R.color.white;
                } else if (route.equalsIgnoreCase("YL")) {
                    routeResource = R.color.YL;
                } else if (route.equalsIgnoreCase("BL")) {
                    routeResource = R.color.BL;
                } else if (route.equalsIgnoreCase("BR")) {
                    routeResource = R.color.BR;
                } else if (route.equalsIgnoreCase("PI")) {
                    routeResource = R.color.PI;
                } else if (route.equalsIgnoreCase("PU")) {
                    routeResource = R.color.PU;
                } else if (route.equalsIgnoreCase("RD")) {
                    routeResource = R.color.RD;
                } else if (route.equalsIgnoreCase("GR")) {
                    routeResource = R.color.GR;
                } else if (route.equalsIgnoreCase("OR")) {
                    routeResource = R.color.OR;
                } else {
                    routeResource = R.color.white;
                }

                // Changes the color of the view's existing background, which the cast requires to
                // be a GradientDrawable.
                GradientDrawable gd = (GradientDrawable) holder.itemColorButton.getBackground().mutate();
                gd.setColor(getResources().getColor(routeResource));

            }

            return rowView;
        }
    }

    /**
     * Keeps a prediction row's child views in the row tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        View itemColorButton;
        LinearLayout layoutPrediction;
        TextView textViewPrediction;
        TextView textViewPredictionLocalTime;
        TextView textHeadSign;
    }

    static class HeaderViewHolder {
        CropImageView streetViewImage;
        TextView stopNameTextView;

        /**
         * Picasso callback for the header image. It shows the loaded bitmap in the crop view and
         * then colors the stop name banner from the image.
         */
        public Target target = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                streetViewImage.setScaleType(ImageView.ScaleType.MATRIX);
                streetViewImage.setOffset(0f, 1f);
                streetViewImage.setImageBitmap(bitmap);

                // Palette runs off the main thread. The banner takes the vibrant swatch at 0.8
                // alpha, falls back to the light muted swatch, and keeps its current colors when
                // neither exists.
                Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        Palette.Swatch swatch = palette.getVibrantSwatch();

                        if (swatch != null) {
                            stopNameTextView.setBackgroundColor(Display.changeAlpha(swatch.getRgb(), 0.8f));
                            stopNameTextView.setTextColor(swatch.getTitleTextColor());
                        } else {
                            swatch = palette.getLightMutedSwatch();

                            if (swatch != null) {
                                stopNameTextView.setBackgroundColor(Display.changeAlpha(swatch.getRgb(), 0.8f));
                                stopNameTextView.setTextColor(swatch.getTitleTextColor());
                            }
                        }
                    }
                });

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {}
        };
    }
}
