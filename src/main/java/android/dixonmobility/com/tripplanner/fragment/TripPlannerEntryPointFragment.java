/*
 * Shows a trip-planning start screen with three cards: a new destination, a saved Home place and a
 * saved Work place. Home and Work are stored as CustomPlace rows in the local database.
 * loadCustomPlaces reads them into homeDestination and workDestination and redraws the cards, and
 * every click handler reads those two fields. Picking a place goes through the Places autocomplete
 * activity, whose result comes back in onActivityResult and is stored before the cards reload. The
 * host activity gets the chosen destination through OnTripPlannerInitListener, which must be
 * attached in onAttach before any card is tapped.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.data.DatabaseHelper;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.dixonmobility.com.tripplanner.util.Display;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TripPlannerEntryPointFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TripPlannerEntryPointFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so card clicks reach the host only while the
     * fragment is attached.
     */
    private OnTripPlannerInitListener mListener;
    private RelativeLayout destinationNewButton;
    private RelativeLayout destinationHomeButton;
    private RelativeLayout destinationWorkButton;
    private Button destinationHomeEditButton;
    private Button destinationWorkEditButton;
    private TextView homeAddressText;
    private TextView workAddressText;
    /**
     * Null means no saved Home place, and then a tap on the Home card opens the picker instead of
     * reporting a destination.
     */
    private CustomPlace homeDestination;
    private CustomPlace workDestination;
    /**
     * Created in onCreate, which runs before onCreateView, so the loadCustomPlaces call there
     * already has a database to query.
     */
    private DatabaseHelper db;
    /**
     * These values double as request codes for startActivityForResult and are compared in
     * onActivityResult. Only HOME and WORK are passed to launchPlacePicker in this class.
     */
    public static int TRIP_PLANNER_DESTINATION_TYPE_NEW = 0;
    public static int TRIP_PLANNER_DESTINATION_TYPE_HOME = 1;
    public static int TRIP_PLANNER_DESTINATION_TYPE_WORK = 2;
    private ImageView homePhoto;
    private ImageView workPhoto;

    /**
     * Receives the destination the user chose, or null when the user asked to enter a new location
     * rather than use a saved one.
     */
    public interface OnTripPlannerInitListener {
        void onDestinationSelected(CustomPlace destination);
    }

    public TripPlannerEntryPointFragment() {
        // Required empty public constructor
    }

    public static TripPlannerEntryPointFragment newInstance(String param1, String param2) {
        TripPlannerEntryPointFragment fragment = new TripPlannerEntryPointFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = new DatabaseHelper(getActivity());
        // Makes the framework call onPrepareOptionsMenu for this fragment, where the host's first
        // two menu items are hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_trip_planner_cardview_entry_point, container, false);

        destinationNewButton = rootView.findViewById(R.id.trip_planner_1_new_location_button);
        destinationHomeButton = rootView.findViewById(R.id.trip_planner_1_home_button);
        destinationWorkButton = rootView.findViewById(R.id.trip_planner_1_work_button);
        destinationHomeEditButton = rootView.findViewById(R.id.trip_planner_1_home_set_button);
        destinationWorkEditButton = rootView.findViewById(R.id.trip_planner_1_work_set_button);
        homeAddressText = rootView.findViewById(R.id.trip_planner_1_home_address_text);
        workAddressText = rootView.findViewById(R.id.trip_planner_1_work_address_text);
        homeAddressText.setVisibility(View.GONE);
        workAddressText.setVisibility(View.GONE);
        homePhoto = rootView.findViewById(R.id.trip_planner_1_home_photo);
        workPhoto = rootView.findViewById(R.id.trip_planner_1_work_photo);

        // Must run after every view above is bound, because it writes into the edit buttons,
        // address texts and photos.
        loadCustomPlaces();

        destinationNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null tells the host that no saved place was chosen.
                mListener.onDestinationSelected(null);
            }
        });

        destinationHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap either starts setting Home when nothing is saved, or hands the saved
                // place to the host.
                if (homeDestination == null) {
                    launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_HOME);
                } else {
                    mListener.onDestinationSelected(homeDestination);
                }
            }
        });

        destinationWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workDestination == null) {
                    launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_WORK);
                } else {
                    mListener.onDestinationSelected(workDestination);
                }
            }
        });

        // Always opens the picker, even when Home is already saved; the result then replaces the
        // saved place in onActivityResult.
        destinationHomeEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_HOME);
            }
        });

        destinationWorkEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_WORK);
            }
        });

        ImageView homeOverflowMenu = rootView.findViewById(R.id.trip_planner_home_overflow_menu_icon);
        ImageView workOverflowMenu = rootView.findViewById(R.id.trip_planner_work_overflow_menu_icon);

        homeOverflowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.location_card_popup, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.edit) {
                            launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_HOME);
                        }
                        else if (item.getItemId() == R.id.clear) {
                            // When no Home place is saved, homeDestination is null, and the
                            // exception from getId is caught and printed. In that case Clear only
                            // refreshes the cards.
                            try {
                                db.deleteCustomPlace(homeDestination.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reloading resets homeDestination and the Home card from what is now
                            // in the database.
                            loadCustomPlaces();
                        }
                        // Returns true for every item, so the popup treats each click as handled.
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

        // Same popup logic as the Home icon, applied to workDestination and the Work picker
        // request code.
        workOverflowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.location_card_popup, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.edit) {
                            launchPlacePicker(TRIP_PLANNER_DESTINATION_TYPE_WORK);
                        }
                        else if (item.getItemId() == R.id.clear) {
                            try {
                                db.deleteCustomPlace(workDestination.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadCustomPlaces();
                        }
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

        return rootView;
    }

    /**
     * First resets both cards to their unset state and both fields to null. Then walks every saved
     * place and fills a card whose custom name matches "Home" or "Work", ignoring case, so "HOME"
     * also matches. A place with any other name is skipped. If two rows share a name, the later
     * one in the list overwrites the field and the card.
     */
    private void loadCustomPlaces() {

        homeDestination = null;
        workDestination = null;
        destinationHomeEditButton.setText("SET");
        homeAddressText.setText("");
        // INVISIBLE keeps the text's layout space, unlike the GONE set in onCreateView.
        homeAddressText.setVisibility(View.INVISIBLE);
        homePhoto.setImageDrawable(getResources().getDrawable(R.drawable.homephoto));
        destinationWorkEditButton.setText("SET");
        workAddressText.setText("");
        workAddressText.setVisibility(View.INVISIBLE);
        workPhoto.setImageDrawable(getResources().getDrawable(R.drawable.officebuilding));

        for (CustomPlace place : db.getAllCustomPlaces()) {

            if (place.getCustomName().equalsIgnoreCase("Home")) {
                Log.i("TripPlannerEntry", "Home custom found.");
                homeDestination = place;
                destinationHomeEditButton.setText("EDIT");
                homeAddressText.setText(place.getName());
                homeAddressText.setVisibility(View.VISIBLE);
                // The Street View image is fetched asynchronously, so the photo may change after
                // this method returns.
                getStreetViewImageForDestination(place, homePhoto);
            } else if (place.getCustomName().equalsIgnoreCase("Work")) {
                Log.i("TripPlannerEntry", "Work custom found.");
                workDestination = place;
                destinationWorkEditButton.setText("EDIT");
                workAddressText.setText(place.getName());
                workAddressText.setVisibility(View.VISIBLE);
                getStreetViewImageForDestination(place, workPhoto);
            }

        }
    }

    /**
     * Builds a Street View static-image request for the place's latitude and longitude, with a
     * fixed field of view of 110 and pitch of 20. Picasso then loads it into the given view. The
     * width is the screen width in pixels. The height is 144dp converted by
     * Display.convertDpToPixel and truncated to int. For example, a 1080-pixel-wide screen with a
     * conversion result of 432.0 asks for size 1080x432.
     */
    private void getStreetViewImageForDestination(CustomPlace dest, ImageView destImage) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String streetviewUrl = "http://maps.googleapis.com/maps/api/streetview?size=" + metrics.widthPixels + "x" + (int) Display.convertDpToPixel(144, getActivity()) + "&location=" + dest.getLatLng().latitude + "," + dest.getLatLng().longitude + "&fov=110&pitch=20&sensor=false";

        Picasso.with(getActivity())
                .load(streetviewUrl)
                .into(destImage);

    }

    /**
     * Reads the bias box corners from string resources, and a resource that is not a number makes
     * parseDouble throw NumberFormatException. The box biases autocomplete results toward that
     * area. The code becomes the request code, so the result can tell Home from Work. If Play
     * services is missing or needs repair, the exception is caught and no picker opens.
     */
    private void launchPlacePicker(int code) {
        Double northEastLat = Double.parseDouble(getContext().getString(R.string.northEastLat));
        Double northEastLon = Double.parseDouble(getContext().getString(R.string.northEastLon));
        Double southWestLat = Double.parseDouble(getContext().getString(R.string.southWestLat));
        Double southWestLon = Double.parseDouble(getContext().getString(R.string.southWestLon));

        try {
            Intent intent =
                new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                .setBoundsBias(new LatLngBounds(new LatLng(southWestLat,southWestLon), new LatLng(northEastLat,northEastLon)))
                .build(getActivity());
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult with the same requestCode.
            startActivityForResult(intent, code);
        } catch (GooglePlayServicesRepairableException e) {
            // TODO: Handle the error.
        } catch (GooglePlayServicesNotAvailableException e) {
            // TODO: Handle the error.
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnTripPlannerInitListener, because the click handlers call mListener without checking it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnTripPlannerInitListener) {
            mListener = (OnTripPlannerInitListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The requestCode chooses Home or Work. RESULT_OK stores the picked place under that label and
     * reloads the cards, and RESULT_ERROR logs the status message. Any other result code, such as
     * a cancel, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TRIP_PLANNER_DESTINATION_TYPE_HOME) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                // A pick replaces the saved Home place, so a later Clear leaves no older one.
                if (homeDestination != null) db.deleteCustomPlace(homeDestination.getId());
                // The label must match the names loadCustomPlaces compares, or the saved row will
                // not fill a card. The returned row id is used only to read the row back for the
                // log line below.
                long result = db.createCustomPlace(new CustomPlace(place, "Home"));

                Log.i("TripPlannerEntry", place.toString());
                Log.i("TripPlannerEntry", db.getCustomPlaceById(result).toString());

                loadCustomPlaces();
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("TripPlannerEntry", status.getStatusMessage());
            }
        } else if (requestCode == TRIP_PLANNER_DESTINATION_TYPE_WORK) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                // Same replacement as for Home: the old Work row is removed before the new one is
                // written.
                if (workDestination != null) db.deleteCustomPlace(workDestination.getId());
                long result = db.createCustomPlace(new CustomPlace(place, "Work"));

                Log.i("TripPlannerEntry", place.toString());
                Log.i("TripPlannerEntry", db.getCustomPlaceById(result).toString());

                loadCustomPlaces();
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("TripPlannerEntry", status.getStatusMessage());
            }
        }
    }

    /**
     * Hides the first two items of the menu. If the menu has fewer than two items, getItem throws,
     * the exception is printed and the remaining items stay as they are.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem saveItem = menu.getItem(0);
            saveItem.setVisible(false);
            MenuItem cancelItem = menu.getItem(1);
            cancelItem.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }

}
