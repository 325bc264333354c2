/*
 * Four-angle reading that stores heading, pitch, roll and yaw, in that order, at values indices 0
 * to 3 through the four-argument SensorVector constructor. toString prints each angle with three
 * decimals and a degree sign, formatted in Locale.US.
 */
package sensor.vector;

import java.util.Locale;

public class Orientation extends SensorVector {

    public Orientation(float heading, float pitch, float roll, float yaw) {
        super(heading, pitch, roll, yaw);
    }

    public float getHeading() {
        return values[0];
    }

    public float getPitch() {
        return values[1];
    }

    public float getRoll() {
        return values[2];
    }

    public float getYaw() {
        return values[3];
    }

    @Override
    public String toString() {
        return String.format(
                Locale.US,
                "{heading %.3f%s, pitch: %.3f%s, roll: %.3f%s, yaw: %.3f%s}",
                getHeading(),
                "°",
                getPitch(),
                "°",
                getRoll(),
                "°",
                getYaw(),
                "°"
        );
    }
}
