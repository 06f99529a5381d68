package android.dixonmobility.com.tripplanner.fragment;

/**
 * The trip planner's location-aware fragment: the app's own, under the name the trip planner's
 * fragments import.
 */
public class BaseLocationAwareFragment extends com.obmevo.android.chicagocta.fragments.BaseLocationAwareFragment {
}
