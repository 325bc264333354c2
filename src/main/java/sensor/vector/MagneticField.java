/*
 * Three-axis field reading with x, y, z stored at values indices 0 to 2. toString prints nine
 * decimals and a T suffix per axis, using Locale.US so decimals use a dot.
 */
package sensor.vector;

import java.util.Locale;

public class MagneticField extends SensorVector {

    public MagneticField(float x, float y, float z) {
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
                "{x: %.9fT, y: %.9fT, z: %.9fT}",
                getX(),
                getY(),
                getZ()
        );
    }
}
