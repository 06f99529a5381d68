/*
 * A transit line as Gson reads it from a directions response. short_name and text_color map to
 * camel-case fields through SerializedName, and any key the response leaves out stays null.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

/**
 * A transit line; color and text_color are "#rrggbb".
 */
public class Line {

    private String name;
    @SerializedName("short_name")
    private String shortName;
    private String color;
    @SerializedName("text_color")
    private String textColor;
    private Vehicle vehicle;

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    @Override
    public String toString() {
        // color and textColor are left out of this text form.
        return "Line{name=" + name + ", shortName=" + shortName + ", vehicle=" + vehicle + "}";
    }
}
