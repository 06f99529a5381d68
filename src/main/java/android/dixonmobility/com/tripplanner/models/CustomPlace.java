package android.dixonmobility.com.tripplanner.models;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * A place the trip planner uses as origin or destination; customName is the label it is saved
 * under ("Home", "Work"), id its row in the saved places, null until it is saved.
 */
public class CustomPlace {

    private Long id;
    private String placeId;
    private String address;
    private String name;
    private LatLng latLng;
    private String customName;

    public CustomPlace(Long id, String placeId, String address, String name, LatLng latLng, String customName) {
        this.id = id;
        this.placeId = placeId;
        this.address = address;
        this.name = name;
        this.latLng = latLng;
        this.customName = customName;
    }

    public CustomPlace(Place place, String customName) {
        this(null, place.getId(), toText(place.getAddress()), toText(place.getName()), place.getLatLng(), customName);
    }

    private static String toText(CharSequence text) {
        return text == null ? null : text.toString();
    }

    public Long getId() {
        return id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getCustomName() {
        return customName;
    }

    @Override
    public String toString() {
        return "CustomPlace{id=" + id + ", customName=" + customName + ", name=" + name
                + ", address=" + address + ", latLng=" + latLng + "}";
    }
}
