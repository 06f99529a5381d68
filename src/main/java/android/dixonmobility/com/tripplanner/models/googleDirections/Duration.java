package android.dixonmobility.com.tripplanner.models.googleDirections;

/**
 * A duration: value in seconds, text for display such as "25 mins".
 */
public class Duration {

    private String text;
    private int value;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}
