package android.dixonmobility.com.tripplanner.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * A fragment that receives device locations from the Play services location client while it is
 * started: it connects when it starts, asks for updates with mLocationRequest once fine location
 * is granted, hands each fix to onLocationChanged and stops the updates when it stops.
 */
public class BaseLocationAwareFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final int REQUEST_FINE_LOCATION = 1;

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest = LocationRequest.create().setInterval(5000);

    @Override
    public void onStart() {
        super.onStart();
        if (!servicesConnected(true)) return;
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        stopLocationRequests();
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(getClass().getSimpleName(), "Location client suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(getClass().getSimpleName(), "Location client failed: " + connectionResult.getErrorCode());
    }

    /** Subclasses override this to use each new fix. */
    @Override
    public void onLocationChanged(Location location) {
    }

    /** Whether Play services can be used; if not, the user is told when showErrorMessage is set. */
    protected boolean servicesConnected(boolean showErrorMessage) {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (code == ConnectionResult.SUCCESS) return true;
        Log.e(getClass().getSimpleName(), "Google Play services unavailable: " + code);
        if (showErrorMessage && getActivity() != null) {
            Toast.makeText(getActivity(), "Location services are unavailable", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    protected void promptUserForPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        }
    }

    protected void stopLocationRequests() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    private void requestLocationUpdates() {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected() || getActivity() == null) return;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            promptUserForPermission();
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }
}
