/*
 * Three-axis reading with x, y, z stored at values indices 0 to 2. toString prints three decimals
 * and a g suffix per axis, using Locale.US so the decimal point is always a dot.
 */
package sensor.vector;

import java.util.Locale;

public class Acceleration extends SensorVector {

    public Acceleration(float x, float y, float z) {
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
                "{x: %.3fg, y: %.3fg, z: %.3fg}",
                getX(),
                getY(),
                getZ()
        );
    }
}
