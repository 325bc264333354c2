/*
 * Three-axis rate reading with x, y, z stored at values indices 0 to 2. toString prints three
 * decimals and a °/s suffix per axis, using Locale.US so the decimal point is always a dot.
 */
package sensor.vector;

import java.util.Locale;

public class AngularVelocity extends SensorVector {

    public AngularVelocity(float x, float y, float z) {
        super(x, y, z);
    }

    public float getX() {
        return values[0];
    }

    public float getY() {
        return values[1];
    }

    public float getZ() {
        return values[2];
    }

    @Override
    public String toString() {
        return String.format(
                Locale.US,
                "{x: %.3f%s, y: %.3f%s, z: %.3f%s}",
                getX(),
                "°/s",
                getY(),
                "°/s",
                getZ(),
                "°/s"
        );
    }
}
