/*
 * Shows live arrival predictions for one bus stop as a pull-to-refresh list whose first row is a
 * header with the stop name and a street-level photo. The arguments name the stop and, optionally,
 * a route. Each resume or swipe sends an XML request, and the response listener rebuilds
 * busStopPredictions, which the inner adapter renders below the header. With a route given, the
 * first matching prediction is highlighted and, if audio cues are on and nothing is already
 * queued, its wait is phrased into queuedSpeech and spoken once a fresh TextToSpeech engine
 * reports ready in onInit. Menu items save or delete the stop as a favorite in the database and
 * add or remove a geofence keyed by the stop id.
 */
package com.obmevo.android.chicagocta.fragments;

import android.content.SharedPreferences;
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
import com.obmevo.android.chicagocta.geofence.SimpleGeofence;
import com.obmevo.android.chicagocta.model.BusStopPrediction;
import com.obmevo.android.chicagocta.model.Favorite;
import com.obmevo.android.chicagocta.model.appspecific.Prediction;
import com.obmevo.android.chicagocta.model.appspecific.PredictionList;
import com.obmevo.android.chicagocta.networkutil.SimpleXmlRequest;
import com.obmevo.android.chicagocta.util.CropImageView;
import com.obmevo.android.chicagocta.util.Display;
import com.google.android.gms.location.Geofence;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Also acts as the TextToSpeech init listener, so each engine created here calls back into onInit
 * on this fragment.
 */
public class BusStopPredictionsListFragment extends SwipeRefreshListFragment implements
        TextToSpeech.OnInitListener {

    /**
     * Argument keys read in onCreate. Stop id, name and coordinates are expected, and ROUTE_ID may
     * be absent.
     */
    public static final String STOP_ID = "STOP_ID";
    public static final String STOP_NAME = "STOP_NAME";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String ROUTE_ID = "ROUTE_ID";

    public String stopId;
    public String stopName;
    public double latitude;
    public double longitude;
    private int screenWidth;
    /**
     * Shared by the response listener, which clears and refills it, and the adapter, which reads
     * it. List row n maps to index n - 1 because row 0 is the header.
     */
    private List<BusStopPrediction> busStopPredictions = new ArrayList<>();
    private VolleyAdapter adapter;
    private TextToSpeech tts;
    /**
     * The announcement waiting to be spoken. While it is non-null, responses make no new
     * announcement; only a swipe refresh clears it. It is saved across recreation, so a restored
     * fragment does not repeat itself.
     */
    private String queuedSpeech;
    /**
     * Reread from the "audio_cues" preference on every resume, defaulting to true.
     */
    private boolean prefTTSEnabled = false;
    private MenuItem menuItemMakeFavorite;
    private MenuItem menuItemRemoveFavorite;
    /**
     * Set from the database each time the menu is built. Null means the stop is not a favorite,
     * which decides which menu item is visible.
     */
    private Favorite favorite;
    private DatabaseHelper db;
    private String routeId;
    private static final CharSequence FAVORITE_MADE_MESSAGE = "Stop saved to favorites";
    private static final CharSequence FAVORITE_REMOVED_MESSAGE = "Stop removed from favorites";
    private static final CharSequence LOADING_MESSAGE = "Loading...";
    private static final CharSequence NO_DATA_FOUND = "No data found";
    private static final CharSequence ERROR_MESSAGE = "There was an error retrieving data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires arguments to have been set. Missing keys leave the strings null and the
        // coordinates 0.0.
        stopId = args.getString(STOP_ID);
        stopName = args.getString(STOP_NAME);
        latitude = args.getDouble(LATITUDE);
        longitude = args.getDouble(LONGITUDE);
        try {
            // When absent, routeId stays null, which turns off both row highlighting and spoken
            // announcements.
            routeId = args.getString(ROUTE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db = new DatabaseHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel width that sizes the header image request as width by width / 2; for example, 1080
        // asks for 1080x540.
        screenWidth = dm.widthPixels;
        // Needed for onCreateOptionsMenu to be called, which shows the favorite actions.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setColorScheme(R.color.accent, R.color.primary);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initiateRefresh();
            }
        });
    }

    private void initiateRefresh() {
        // Clearing the queued phrase lets the refreshed response announce again. onResume does not
        // clear it, so returning to the screen does not repeat an announcement already made.
        queuedSpeech = null;
        makeWebRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read on each resume so a change made in settings applies when the user comes back.
        prefTTSEnabled = preferences.getBoolean("audio_cues", true);
        setEmptyText(LOADING_MESSAGE);
        makeWebRequest();
    }

    @Override
    public void onDestroy() {
        // The engine exists only after an announcement has been made, so it may still be null
        // here.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a recreated fragment knows an announcement was already made.
        outState.putString("queuedSpeech", queuedSpeech);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            queuedSpeech = savedInstanceState.getString("queuedSpeech");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("Predictions", "onCreateOptionsMenu");
        inflater.inflate(R.menu.stop_menu, menu);
        // Relies on the order in stop_menu: item 0 adds the favorite and item 1 removes it.
        menuItemMakeFavorite = menu.getItem(0);
        menuItemRemoveFavorite = menu.getItem(1);

        // Queried by stop id each time the menu is built. supportInvalidateOptionsMenu after a
        // selection rebuilds the menu, which flips which item shows.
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
        switch (item.getItemId()) {
        case R.id.action_make_favorite:
            // This local shadows the favorite field. The field is refreshed when the menu is
            // rebuilt afterwards.
            Favorite favorite = new Favorite();
            favorite.setLatitude(latitude);
            favorite.setLongitude(longitude);
            favorite.setProviderId(stopId);
            favorite.setProviderName(stopName);
            favorite.setType("BUS");
            db.createFavorite(favorite);
            try {
                Toast.makeText(getActivity(), FAVORITE_MADE_MESSAGE, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set up geofence
            List<SimpleGeofence> list = new ArrayList<>();
            // The geofence uses the stop id as its key and never expires; removal later passes the
            // same stop id.
            list.add(new SimpleGeofence(favorite.getProviderId(), favorite.getLatitude(), favorite
                    .getLongitude(), 150.0F,
                    Geofence.NEVER_EXPIRE));

            GeoFencingHelperFragment fencingHelperFragment = new GeoFencingHelperFragment(
                    getActivity());
            fencingHelperFragment.addGeofences(list);
            break;
        case R.id.action_remove_favorite:
            // Looked up again so the id deleted is the stored row's id. If no row is found,
            // nothing is deleted and no geofence is removed.
            this.favorite = db.getFavoriteByStopId(stopId);
            if (this.favorite != null) {
                db.deleteFavorite(this.favorite.getId());
                try {
                    Toast.makeText(getActivity(), FAVORITE_REMOVED_MESSAGE, Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Remove geofence
                List<String> removeList = new ArrayList<>();
                removeList.add(stopId);

                GeoFencingHelperFragment removeFencingHelperFragment = new GeoFencingHelperFragment(
                        getActivity());
                removeFencingHelperFragment.removeGeofences(removeList);
            }
            break;
        default:
            break;
        }
        // Rebuilding the menu re-queries the database so the visible item matches the new state.
        getActivity().supportInvalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    private void makeWebRequest() {

        // With the adapter detached below, the list shows this text until the response reattaches
        // the adapter.
        setEmptyText(LOADING_MESSAGE);

        // Make the Web Request
        final RequestQueue requestQueue = MyVolley.getRequestQueue();

        // Predictions for the single stop in stopId; the route filter is applied locally, not in
        // the query.
        String url = "http://www.ctabustracker.com/bustime/api/v1/"
                + "getpredictions?key=YOUR_API_KEY&stpid=" + stopId;

        // The URL carries the API key, so only the stop id is logged
        Log.i(this.getClass().getSimpleName(), "getpredictions stpid=" + stopId);

        // A fresh adapter per request, left detached until a response or error arrives.
        adapter = new VolleyAdapter();
        setListAdapter(null);

        SimpleXmlRequest<PredictionList> request = new SimpleXmlRequest<PredictionList>(
                Request.Method.GET, url, PredictionList.class,
                new Response.Listener<PredictionList>() {

                    @Override
                    public void onResponse(PredictionList response) {
                        Log.i(this.getClass().getSimpleName(), "response count: "
                                + response.getPredictions().size());
                        // Clearing first makes each response replace the rows rather than add to
                        // them.
                        busStopPredictions.clear();
                        // Both timestamps parse at minute precision, so the seconds value always
                        // equals the minutes times 60.
                        DateTimeFormatter parser = DateTimeFormat.forPattern("yyyyMMdd HH:mm");
                        String announcement = null;
                        boolean isMatched = false;
                        for (Prediction p : response.getPredictions()) {
                            Log.i(this.getClass().getSimpleName(), p.toString());

                            // Waits are measured from the server's request timestamp, not the
                            // device clock. For example, tmstmp 12:00 and prdtm 12:07 give 7
                            // minutes and 420 seconds.
                            DateTime requestTime = parser.parseDateTime(p.getTmstmp());
                            DateTime predictedTime = parser.parseDateTime(p.getPrdtm());
                            Seconds seconds = Seconds.secondsBetween(requestTime, predictedTime);

                            Minutes minutes = Minutes.minutesBetween(requestTime, predictedTime);

                            BusStopPrediction bp = new BusStopPrediction();
                            bp.setPredictionMins((double) minutes.getMinutes());
                            bp.setRouteId(p.getRt());
                            bp.setSeconds((double) seconds.getSeconds());
                            bp.setHeadSign(p.getDes());
                            // isMatched limits highlighting to the first prediction for the chosen
                            // route, even when several buses of that route are listed.
                            if (routeId != null && routeId.contentEquals(bp.getRouteId()) && !isMatched) {
                                bp.setUIHighlighted(true);
                                isMatched = true;
                            }
                            busStopPredictions.add(bp);

                            // At most one announcement per response, since announcement must still
                            // be null, and none while an earlier phrase is still queued.
                            if (routeId != null && queuedSpeech == null && prefTTSEnabled
                                    && routeId.contentEquals(bp.getRouteId()) && announcement == null) {
                                String routeMinuteNotified = " minutes";
                                // Worked cases: 5 gives "5 minutes", 1 gives "1 minute", and 0
                                // replaces the sentence with the "less than a minute" wording.
                                if (bp.getPredictionMins().intValue() == 1) routeMinuteNotified = " minute";
                                announcement = "The next route " + routeId + " bus should arrive in " +
                                        bp.getPredictionMins().intValue() + routeMinuteNotified;
                                if (bp.getPredictionMins().intValue() == 0)
                                    announcement = "The next route " + routeId + " bus should arrive in less than a minute";
                                queuedSpeech = announcement;
                                // Speaking happens later, in onInit, once the engine reports it is
                                // ready. Until then the phrase waits in queuedSpeech. The engine
                                // of an earlier announcement is released first.
                                if (tts != null) {
                                    tts.stop();
                                    tts.shutdown();
                                }
                                // A new engine per announcement. Its readiness arrives
                                // asynchronously in onInit, which speaks queuedSpeech.
                                tts = new TextToSpeech(getActivity(), BusStopPredictionsListFragment.this);
                            }
                        }

                        // Attaching the adapter only after the rows are filled keeps the loading
                        // text visible until data is ready.
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Stops the swipe spinner, whether the refresh came from a swipe or from a
                        // resume.
                        setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                // On error the rows are emptied and the adapter reattached, so only the header
                // remains, the refresh indicator stops and the user is told of the error.
                Toast.makeText(getActivity(), ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
                busStopPredictions.clear();
                setListAdapter(adapter);
                adapter.notifyDataSetChanged();
                setRefreshing(false);
            }
        }) {

            @Override
            protected Response<PredictionList> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the body using the charset from the response headers; an unknown
                    // charset becomes a ParseError.
                    String xmlString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    // Parses the XML into a PredictionList. Any other failure is wrapped in a
                    // VolleyError with its message and reaches onErrorResponse.
                    return Response.success(
                            serializer.read(new PredictionList(), xmlString),
                            HttpHeaderParser.parseIgnoreCacheHeaders(response, 0, 0));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new VolleyError(e.getMessage()));
                }
            }
        };
        // The tag lets onStop cancel every pending request of this fragment, so no listener runs
        // after the fragment stops.
        request.setTag(this);
        requestQueue.add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        MyVolley.getRequestQueue().cancelAll(this);
    }

    @Override
    public void onInit(int status) {
        Log.i("TTS", "onInit");
        if (status == TextToSpeech.SUCCESS) {
            // If US English is missing or unsupported, the failure is only logged and nothing is
            // spoken.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                speakPrediction();
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    private void speakPrediction() {
        Log.i("TTS", "speakPrediction()");
        // The preference is checked again because it may have changed since the phrase was queued.
        // QUEUE_FLUSH drops anything the engine is already saying.
        if (prefTTSEnabled) tts.speak(queuedSpeech, TextToSpeech.QUEUE_FLUSH, null);
    }

    private class VolleyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for the header, so an empty prediction list still shows a count of 1
            // and displays the header alone.
            return busStopPredictions.size() + 1;
        }

        @Override
        public BusStopPrediction getItem(int position) {
            // position 0 is header...
            if (position == 0) {
                return null;
            }
            return busStopPredictions.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // position 0 is header...
            if (position == 0) {
                return 0;
            }
            // The row id is the prediction object's hashCode.
            return busStopPredictions.get(position - 1).hashCode();
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // The header is inflated anew on every bind, ignoring convertView, and each bind
            // starts a new image load.
            if (position == 0) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_image_header, parent, false);
                HeaderViewHolder viewHolder = new HeaderViewHolder();
                viewHolder.streetViewImage = (CropImageView) convertView
                        .findViewById(R.id.street_view_image);
                viewHolder.stopNameTextView = (TextView) convertView
                        .findViewById(R.id.stop_name);
                convertView.setTag(viewHolder);

                viewHolder.stopNameTextView.setText(stopName + " (" + stopId + ")");
                // Requests a Street View image sized from the screen width at the stop's
                // coordinates. The loaded bitmap goes to the holder's target rather than straight
                // into the view.
                Picasso.with(getActivity()).load("http://maps.googleapis.com/maps/api/streetview?size=" + screenWidth + "x" + screenWidth / 2
                        + "&location=" + latitude + "," + longitude + "&fov=110&pitch=20&sensor=false").into(viewHolder.target);

            } else if (convertView == null
                    || convertView.getTag() instanceof HeaderViewHolder) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_prediction, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.layoutPrediction = convertView.findViewById(R.id.layoutPrediction);
                viewHolder.textViewPrediction = (TextView) convertView
                        .findViewById(R.id.itemPrediction);
                viewHolder.textViewPredictionLocalTime = (TextView) convertView
                        .findViewById(R.id.itemPredictionLocalTime);
                viewHolder.textViewRouteId = (TextView) convertView
                        .findViewById(R.id.itemRouteId);
                viewHolder.textHeadSign = (TextView) convertView
                        .findViewById(R.id.itemHeadSign);
                convertView.setTag(viewHolder);
            }

            // construct item
            if (position != 0) {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();

                viewHolder.textViewPrediction.setText(getItem(position)
                        .getPredictionMins().intValue() + " min");

                // The local arrival time is the device's current time plus the whole minutes. For
                // example, 2:55 PM plus 7 prints as "3:02 PM".
                LocalDateTime localDateTime = new LocalDateTime().plusMinutes(getItem(position)
                        .getPredictionMins().intValue());
                DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a");
                viewHolder.textViewPredictionLocalTime.setText(fmt.print(localDateTime));

                String routeId = getItem(position).getRouteId();
                viewHolder.textViewRouteId.setText(routeId);

                // Expects the route badge's background to be a GradientDrawable and fills it with
                // the primary color.
                GradientDrawable gradientDrawable = (GradientDrawable) viewHolder.textViewRouteId.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.primary));

                viewHolder.textHeadSign.setText(getItem(position).getHeadSign());

                // Both branches set a color, so a recycled row never keeps the highlight from its
                // previous item.
                if (getItem(position).isUIHighlighted()) {
                    viewHolder.layoutPrediction.setBackgroundColor(getResources().getColor(R.color.gray));
                } else {
                    viewHolder.layoutPrediction.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }

            return convertView;
        }

    }

    /**
     * Caches a prediction row's views in the row's tag so rebinding skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        LinearLayout layoutPrediction;
        TextView textViewPrediction;
        TextView textViewPredictionLocalTime;
        TextView textViewRouteId;
        TextView textHeadSign;
    }

    /**
     * Holds the header's views plus the image target. Its tag type is also what marks a view as a
     * header during recycling.
     */
    static class HeaderViewHolder {
        TextView stopNameTextView;
        CropImageView streetViewImage;

        /**
         * When the image arrives, it is shown cropped, and a palette derived from it recolors the
         * stop-name label.
         */
        public Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                streetViewImage.setScaleType(ImageView.ScaleType.MATRIX);
                streetViewImage.setOffset(0.0f, 1.0f);
                streetViewImage.setImageBitmap(bitmap);

                // The palette is computed asynchronously. The vibrant swatch is tried first, then
                // the light muted one; if both are null, the label keeps its layout colors.
                Palette.generateAsync(bitmap,
                        new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch vibrantSwatch = palette
                                        .getVibrantSwatch();

                                if (vibrantSwatch != null) {
                                    // The swatch color is passed to Display.changeAlpha with 0.8
                                    // before becoming the label's background, and the swatch's
                                    // title text color is used for the text.
                                    stopNameTextView
                                            .setBackgroundColor(Display.changeAlpha(
                                                    vibrantSwatch.getRgb(), 0.8f));
                                    stopNameTextView.setTextColor(
                                            vibrantSwatch.getTitleTextColor());
                                } else {
                                    Palette.Swatch lightMutedSwatch = palette
                                            .getLightMutedSwatch();
                                    if (lightMutedSwatch != null) {
                                        stopNameTextView
                                                .setBackgroundColor(Display.changeAlpha(
                                                        lightMutedSwatch.getRgb(), 0.8f));
                                        stopNameTextView.setTextColor(
                                                lightMutedSwatch.getTitleTextColor());
                                    }
                                }
                            }
                        });

            }

            // A failed load leaves the header as the layout defines it, with no error image.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

}
