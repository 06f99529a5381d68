/*
 * A transit stop from a directions response. toString returns only its name, which is null when
 * absent.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

public class TransitStop {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
