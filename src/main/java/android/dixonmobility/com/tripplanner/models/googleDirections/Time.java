package android.dixonmobility.com.tripplanner.models.googleDirections;

/**
 * A departure or arrival time; text is the local clock time, such as "8:15am".
 */
public class Time {

    private String text;

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
