/*
 * Collects a trip origin, destination and time choice, shows them on an embedded map, and hands
 * the result to the host activity through OnFormSubmittedListener. Origin comes either from a
 * place autocomplete result or from the first location fix, and destination from autocomplete or
 * setDestination; both arrive through onActivityResult or the setters and then trigger redrawMap.
 * The when dialog, its radio group and the date and time pickers update the shared whenType and
 * dateTimeParameter fields and the summary text, and submitForm turns them into a concrete
 * departure time. onAttach must bind the callback and onResume must set defaults before the dialog
 * or submit is used; onResume also requests the map, whose arrival in onMapReady makes drawing
 * possible.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Acts as its own listener for the time picker, date picker, map readiness and the dialog's radio
 * group, so all those callbacks write into the fields below.
 */
public class TripPlannerFormFragment extends BaseLocationAwareFragment implements
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, OnMapReadyCallback,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "TripPlannerEntry";
    /**
     * These values are used both as startActivityForResult request codes and as field selectors,
     * so onActivityResult can tell which field a picked place belongs to.
     */
    private static final int TRIP_PLANNER_ORIGIN_FIELD = 101;
    private static final int TRIP_PLANNER_DESTINATION_FIELD = 102;

    private FloatingActionButton submitButton;
    private TextView originTextView, destinationTextView, whenTextView, whenLabel, whenDialogTimeText, whenDialogDateText;

    private RadioGroup leaveWhenGroup;
    private RadioButton leaveNow, leaveAfter, arriveBy;
    /**
     * Both start null. originPlace is filled by an autocomplete pick or by the first location fix,
     * and destinationPlace by a pick or by setDestination.
     */
    private CustomPlace originPlace, destinationPlace;
    private Location currentLocation;

    /**
     * Holds the user's chosen date and time; submitForm uses its hour and minute, and its date
     * only when that date is later than today.
     */
    private DateTime dateTimeParameter;
    /**
     * LEAVE corresponds to the leave_after radio button and AFTER to the arrive_by button. AFTER
     * is the only value that makes submitForm report leaveAt as false.
     */
    private WhenType whenType;

    /**
     * view is kept across onCreateView calls so the layout is inflated only once; whenDialogView
     * points at the most recently opened when dialog.
     */
    private View view, whenDialogView;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    /**
     * Assigned in onAttach and used only by submitForm.
     */
    OnFormSubmittedListener mCallback;
    public interface OnFormSubmittedListener {
        /**
         * leaveAt is true for a depart-at trip (now or leave after) and false for an arrive-by
         * trip; departureTime is whole-minute precise, with seconds set to zero.
         */
        void onFormSubmitted(CustomPlace origin, CustomPlace destination, boolean leaveAt, DateTime departureTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.fragment_trip_planner_form, container, false);
        }
        submitButton = view.findViewById(R.id.trip_planner_form_submit2);
        LinearLayout originField = view.findViewById(R.id.trip_planner_form_origin_field);
        LinearLayout destinationField = view.findViewById(R.id.trip_planner_form_destination_field);
        originTextView = view.findViewById(R.id.trip_planner_form_origin_text);
        destinationTextView = view.findViewById(R.id.trip_planner_form_destination_text);
        LinearLayout whenField = view.findViewById(R.id.trip_planner_form_when_field);
        whenLabel = view.findViewById(R.id.trip_planner_when_label);
        whenTextView = view.findViewById(R.id.trip_planner_form_when_text);

        // A destination set through setDestination before the view existed is shown here;
        // redrawMap draws nothing until onMapReady has stored the map.
        if(destinationPlace != null){
            redrawMap();
            destinationTextView.setText(destinationPlace.getName());
        }

        originField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlacePicker(TRIP_PLANNER_ORIGIN_FIELD);
            }
        });

        destinationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlacePicker(TRIP_PLANNER_DESTINATION_FIELD);
            }
        });

        whenField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and the dialog-related fields are reassigned
                // to its views, so later callbacks always update the dialog that is currently
                // open.
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title("Set Date and Time")
                        .customView(R.layout.trip_planner_when_dialog, false)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .show();
                whenDialogView = dialog.getCustomView();
                if(whenDialogView != null) {
                    leaveWhenGroup = whenDialogView.findViewById(R.id.leave_when_option);
                    leaveNow = whenDialogView.findViewById(R.id.leave_now);
                    leaveAfter = whenDialogView.findViewById(R.id.leave_after);
                    arriveBy = whenDialogView.findViewById(R.id.arrive_by);
                    whenDialogTimeText = whenDialogView.findViewById(R.id.trip_planner_dialog_when_time);
                    whenDialogDateText = whenDialogView.findViewById(R.id.trip_planner_dialog_when_date);

                    // The listener is attached before the buttons are checked below, so restoring
                    // the previous choice can also run onCheckedChanged and refresh the summary
                    // text.
                    leaveWhenGroup.setOnCheckedChangeListener(TripPlannerFormFragment.this);
                    // Restores the last choice: NOW hides the date and time texts, while LEAVE and
                    // AFTER show them so they can be tapped.
                    if (whenType == WhenType.NOW) {
                        Log.i(TAG, "whenType = now");
                        leaveNow.setChecked(true);
                        leaveAfter.setChecked(false);
                        arriveBy.setChecked(false);
                        whenDialogDateText.setVisibility(View.INVISIBLE);
                        whenDialogTimeText.setVisibility(View.INVISIBLE);
                    } else if (whenType == WhenType.LEAVE) {
                        Log.i(TAG, "whenType = leave");
                        leaveNow.setChecked(false);
                        leaveAfter.setChecked(true);
                        arriveBy.setChecked(false);
                        whenDialogDateText.setVisibility(View.VISIBLE);
                        whenDialogTimeText.setVisibility(View.VISIBLE);
                    } else if (whenType == WhenType.AFTER) {
                        Log.i(TAG, "whenType = after");
                        leaveNow.setChecked(false);
                        leaveAfter.setChecked(false);
                        arriveBy.setChecked(true);
                        whenDialogDateText.setVisibility(View.VISIBLE);
                        whenDialogTimeText.setVisibility(View.VISIBLE);
                    }

                    // Relies on onResume having already made dateTimeParameter non-null.
                    DateTimeFormatter fmt = DateTimeFormat.shortTime();
                    whenDialogTimeText.setText(fmt.print(dateTimeParameter));

                    fmt = DateTimeFormat.longDate();
                    whenDialogDateText.setText(fmt.print(dateTimeParameter).toUpperCase());

                    whenDialogTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // open TimePickerDialog when clicking on the time text in the dialog
                            Calendar calendar = Calendar.getInstance();
                            // The picker opens at the current clock time rather than at
                            // dateTimeParameter; the false argument requests 12-hour mode.
                            TimePickerDialog tpd = TimePickerDialog.newInstance(
                                    TripPlannerFormFragment.this,
                                    calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.MINUTE),
                                    false
                            );
                            tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");
                        }
                    });

                    whenDialogDateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar calendar = Calendar.getInstance();
                            // Calendar.MONTH is zero-based, which matches the month + 1 conversion
                            // in onDateSet.
                            DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    TripPlannerFormFragment.this,
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH)
                            );
                            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
                        }
                    });
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Compass, rotation and tilt are turned off for this map; redrawMap later enables all
        // gestures once a route is drawn.
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false);

        // there should always be a new fragment, but just in case
        if (mapFragment == null){
            // The map fragment is created once and then reused when the view is recreated, so the
            // same instance is passed to getMapAsync in onResume.
            mapFragment = SupportMapFragment.newInstance(options);
        }

        // add map fragment to the screen if it is not already added
        SupportMapFragment existing = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Adds the map fragment to the R.id.map container only if the child fragment manager has
        // none there, so recreating the view does not stack a second map.
        if (existing == null){
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map, mapFragment);
            transaction.commit();
        }


        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The short date-time format is used for the summary line under the when label, for
        // example "at" followed by the formatted date and time.
        DateTimeFormatter fmt = DateTimeFormat.shortDateTime();
        if( checkedId == R.id.leave_now) {
            whenType = WhenType.NOW;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            whenTextView.setText(R.string.trip_planner_when_text_now);
            whenDialogDateText.setVisibility(View.INVISIBLE);
            whenDialogTimeText.setVisibility(View.INVISIBLE);
        } else if (checkedId == R.id.leave_after) {
            whenType = WhenType.LEAVE;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            whenTextView.setText("at "+fmt.print(dateTimeParameter));
            whenDialogDateText.setVisibility(View.VISIBLE);
            whenDialogTimeText.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.arrive_by) {
            whenType = WhenType.AFTER;
            whenLabel.setText(R.string.trip_planner_when_label_arriving);
            whenTextView.setText("by "+fmt.print(dateTimeParameter));
            whenDialogDateText.setVisibility(View.VISIBLE);
            whenDialogTimeText.setVisibility(View.VISIBLE);
        } else {
            whenType = WhenType.NOW;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            whenTextView.setText(R.string.trip_planner_when_text_now);
            whenDialogDateText.setVisibility(View.INVISIBLE);
            whenDialogTimeText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * confirm user input and if it is okay, notify the activity
     * that the form is ready for processing
     */
    protected void submitForm() {
        // Only an origin is required here, or a location fix. The callback still receives
        // originPlace, which onLocationChanged fills whenever a fix arrives and no origin has been
        // picked.
        if(originPlace == null && currentLocation == null) {
            Toast.makeText(getActivity(), R.string.enter_starting_location, Toast.LENGTH_SHORT).show();
            return;
        }
        if(destinationPlace == null) {
            Toast.makeText(getActivity(), R.string.enter_destination, Toast.LENGTH_SHORT).show();
            return;
        }
        
        boolean leaveAt = true;
        // Starts as the current moment and becomes the date part of the result.
        DateTime today = new DateTime();
        // Now is the moment of the submit, and a later date picked in the dialog is kept.
        if (whenType == WhenType.NOW) dateTimeParameter = today;
        // Example: today is the 10th and the picked date is the 12th at 09:00. today becomes that
        // moment, its hour and minute equal the picked ones, so no day is added and the result is
        // the 12th at 09:00.
        if (dateTimeParameter.toLocalDate().isAfter(today.toLocalDate())) today = dateTimeParameter;
        // if the specified departure time is earlier than the current time
        // we can safely assume the user wants this time tomorrow
        if(today.getHourOfDay() > dateTimeParameter.getHourOfDay()){
            today = today.plusDays(1);
        }
        // if the hour is the same, check the minute
        else if(today.getHourOfDay() == dateTimeParameter.getHourOfDay()){
            if(today.getMinuteOfHour() > dateTimeParameter.getMinuteOfHour()){
                today = today.plusDays(1);
            }
        }
        // This combines the date from today (possibly moved one day) or the later picked date
        // with the chosen hour and minute, and sets seconds to zero.
        DateTime departureTime = new DateTime(
                today.getYear(),
                today.getMonthOfYear(),
                today.getDayOfMonth(),
                dateTimeParameter.getHourOfDay(),
                dateTimeParameter.getMinuteOfHour(),
                0
        );

        // leaveAt is already true, so only the AFTER (arrive by) case changes it.
        switch(whenType){
            case NOW:
                leaveAt = true;
                break;
            case LEAVE:
                leaveAt = true;
                break;
            case AFTER:
                leaveAt = false;
                break;
        }


        // notify parent activity that form is ready for processing
        mCallback.onFormSubmitted(originPlace, destinationPlace, leaveAt, departureTime);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast when the host activity does not implement the callback, because
            // submitForm would otherwise have nothing to notify.
            mCallback = (OnFormSubmittedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFromSubmittedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults are set here because the when dialog, onCheckedChanged and submitForm all read
        // these fields without null checks.
        if(dateTimeParameter == null){
            dateTimeParameter = new DateTime();
        }
        if(whenType == null){
            whenType = WhenType.NOW;
        }
        // onCreateView has already set mapFragment by this point. The map is requested again on
        // each resume, and onMapReady redraws with the current places.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        submitButton = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * A null argument is ignored. If the view does not exist yet, the name is shown later by
     * onCreateView. The map is not redrawn here.
     */
    public void setDestination(CustomPlace destinationPlace) {
        if(destinationPlace != null) {
            this.destinationPlace = destinationPlace;
            if(destinationTextView != null) {
                destinationTextView.setText(destinationPlace.getName());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Only the first non-null fix is used. It becomes the origin if the user has not picked
        // one, and location requests are then stopped.
        if(location != null) {
            currentLocation = location;
            if(originPlace == null) {
                originTextView.setText("My Current Location");
                originPlace = new CustomPlace(null, null, null, "Current Location", new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), "Current Location");
                redrawMap();
            }
            stopLocationRequests();
        }
    }


    /**
     * update the fragment's date/time data with the provided data
     * and display it to the user
     * @param view
     * @param hourOfDay
     * @param minute
     * @param second NOT USED
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // With an existing value, the date is kept and only the hour and minute are replaced.
        // Seconds carried over are dropped later by submitForm.
        if (dateTimeParameter == null){
            dateTimeParameter = new DateTime().withTime(hourOfDay, minute, 0, 0);
        } else {
            dateTimeParameter = dateTimeParameter.hourOfDay().setCopy(hourOfDay);
            dateTimeParameter = dateTimeParameter.minuteOfHour().setCopy(minute);
        }

        DateTimeFormatter fmt = DateTimeFormat.shortTime();
        whenDialogTimeText.setText(fmt.print(dateTimeParameter));

        fmt = DateTimeFormat.shortDateTime();
        // NOW has no case here, so the summary keeps its "now" text while the stored time still
        // changes.
        switch(whenType){
            case LEAVE:
                whenTextView.setText("at "+fmt.print(dateTimeParameter));
                break;
            case AFTER:
                whenTextView.setText("by "+fmt.print(dateTimeParameter));
                break;
        }
    }

    /**
     * update the fragment's date/time data with the provided data
     * and display it to the user
     * @param view
     * @param year
     * @param month zero-based month (0-11)
     * @param day day of month (1-31)
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Converts the picker's zero-based month to Joda's 1 to 12 range; for example, month 0
        // becomes January (1).
        int monthOfYear = month + 1;
        if (dateTimeParameter == null){
            dateTimeParameter = new DateTime().withDate(year, monthOfYear, day);
        } else {
            dateTimeParameter = dateTimeParameter.year().setCopy(year);
            // Joda's month setter clamps the day when it would overflow, for example from the 31st
            // to February 28, before the picked day is applied on the next line.
            dateTimeParameter = dateTimeParameter.monthOfYear().setCopy(monthOfYear);
            dateTimeParameter = dateTimeParameter.dayOfMonth().setCopy(day);
        }

        DateTimeFormatter fmt = DateTimeFormat.longDate();
        whenDialogDateText.setText(fmt.print(dateTimeParameter).toUpperCase());

        fmt = DateTimeFormat.shortDateTime();
        switch(whenType){
            case LEAVE:
                whenTextView.setText(String.format("at %s", fmt.print(dateTimeParameter)));
                break;
            case AFTER:
                whenTextView.setText(String.format("by %s", fmt.print(dateTimeParameter)));
                break;
        }
    }

    /**
     * use the android place picker UI to specify origin or destination field
     * @param field one of TRIP_PLANNER_ORIGIN_FIELD or TRIP_PLANNER_DESTINATION_FIELD
     */
    private void launchPlacePicker(int field) {
        // The search bias rectangle comes from four string resources parsed as doubles: a
        // south-west corner and a north-east corner.
        final Double NORTH_EAST_LAT = Double.parseDouble(getContext().getString(R.string.northEastLat));
        final Double NORTH_EAST_LON = Double.parseDouble(getContext().getString(R.string.northEastLon));
        final Double SOUTH_WEST_LAT = Double.parseDouble(getContext().getString(R.string.southWestLat));
        final Double SOUTH_WEST_LON = Double.parseDouble(getContext().getString(R.string.southWestLon));
        try{
            // bias search results towards the configured area
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                    .setBoundsBias(new LatLngBounds(
                            new LatLng(SOUTH_WEST_LAT, SOUTH_WEST_LON),
                            new LatLng(NORTH_EAST_LAT, NORTH_EAST_LON)))
                    .build(getActivity());
            // The field constant doubles as the request code so onActivityResult can route the
            // picked place.
            startActivityForResult(intent, field);
        } catch(GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // This is thrown if Google Play Services is not available
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // called from origin Place Picker intent
        if(requestCode == TRIP_PLANNER_ORIGIN_FIELD){
            // user made a selection, close Place Picker
            if(resultCode == android.app.Activity.RESULT_OK){
                // An origin picked here replaces one created from the current location, and
                // onLocationChanged will not overwrite it afterwards.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                originPlace = new CustomPlace(place, null);
                originTextView.setText(originPlace.getName());
            }
            // Place Picker reported an error
            else if(resultCode == PlaceAutocomplete.RESULT_ERROR){
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i(TAG, status.getStatusMessage());
            }
        }
        // called from destination Place Picker intent
        else if (requestCode == TRIP_PLANNER_DESTINATION_FIELD) {
            if(resultCode == android.app.Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                destinationPlace = new CustomPlace(place, null);
                destinationTextView.setText(destinationPlace.getName());
            }
            // Place Picker reported an error
            else if(resultCode == PlaceAutocomplete.RESULT_ERROR){
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i(TAG, status.getStatusMessage());
            }
        }
        // Runs after every result, including cancellation, so the map always reflects the current
        // origin and destination.
        redrawMap();
    }

    /**
     * Draws only when both the map and an origin exist. It clears the map, adds a green Start
     * marker and, if there is a destination, a red End marker and a line between them, then fits
     * the camera. With a map but no origin, it centres on the configured north-east corner.
     */
    private void redrawMap() {
        if(mapFragment == null){
            return;
        }
        if(googleMap != null && originPlace != null) {

            // don't start a query if we don't have permissions yet
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without fine location permission, the user is prompted and the map is left as it
                // was.
                promptUserForPermission();
                return;
            }

            // Clearing first keeps repeated redraws from stacking duplicate markers and lines.
            googleMap.clear();
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            // add origin marker
            IconGenerator iconGen = new IconGenerator(getActivity());
            iconGen.setTextAppearance(R.style.iconGenText);
            iconGen.setColor(getResources().getColor(R.color.green));
            addIcon(iconGen, "Start", originPlace.getLatLng());
            boundsBuilder.include(originPlace.getLatLng());

            if (destinationPlace != null) {
                // add destination marker
                iconGen.setColor(Color.RED);
                addIcon(iconGen, "End", destinationPlace.getLatLng());
                boundsBuilder.include(destinationPlace.getLatLng());

                // add line
                List<LatLng> positions = new ArrayList<>();
                positions.add(originPlace.getLatLng());
                positions.add(destinationPlace.getLatLng());

                PolylineOptions options = new PolylineOptions().addAll(positions)
                        .color(getResources().getColor(R.color.green)).width(24);
                googleMap.addPolyline(options);

            }

            if (originPlace != null && destinationPlace != null) {
                // Fits both points with 140 pixels of padding. If newLatLngBounds fails because
                // the map has not been laid out yet, the camera falls back to the origin at zoom
                // level 12.
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 140);
                try {
                    googleMap.animateCamera(update);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CameraUpdate originUpdate = CameraUpdateFactory.newLatLngZoom(originPlace.getLatLng(), 12);
                    googleMap.moveCamera(originUpdate);
                }
            } else if (originPlace != null && destinationPlace == null) {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(originPlace.getLatLng(), 12);
                googleMap.moveCamera(update);
            }

            // Reached only after the permission check above has passed.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            // Returning true consumes marker taps, so the map does not move the camera or open an
            // info window for them.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
        } else if (googleMap != null) {
            // Without an origin there is nothing to draw, so the camera is placed at the
            // configured north-east corner at zoom level 12.
            final Double NORTH_EAST_LAT = Double.parseDouble(getContext().getString(R.string.northEastLat));
            final Double NORTH_EAST_LON = Double.parseDouble(getContext().getString(R.string.northEastLon));
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(NORTH_EAST_LAT, NORTH_EAST_LON), 12);
            googleMap.moveCamera(update);
        }

        // request location updates every 30 seconds
        mLocationRequest.setInterval(30000);

    }

    @Override
    public void onMapReady(GoogleMap map) {
        if(map != null){
            Log.i(TAG, "map is ready");
            // The map is stored before the redraw because redrawMap does nothing without it.
            googleMap = map;
            redrawMap();
        } else {
            Log.i(TAG, "map is null");
        }
    }

    /**
     * Turns the generator's text bubble into the marker image and anchors it with the generator's
     * own anchor values. It does nothing until the map is ready.
     */
    private void addIcon(IconGenerator iconGen, CharSequence text, LatLng position) {
        if(googleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon(text)))
                    .position(position)
                    .anchor(iconGen.getAnchorU(), iconGen.getAnchorV());
            googleMap.addMarker(markerOptions);
        }
    }

    private enum WhenType {
        NOW,
        LEAVE,
        AFTER
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the first two items in the host's menu. If getItem fails, the stack trace is
        // printed and the super call still runs.
        try {
            // hide the first two menu items for this fragment only
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }

}
