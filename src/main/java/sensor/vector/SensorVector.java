/*
 * Shared float-array base for the sensor readings, built with three or four components. Equality
 * needs the same concrete class and equal contents under Arrays.equals, so NaN matches NaN but 0.0
 * differs from -0.0.
 */
package sensor.vector;

import java.util.Arrays;

abstract class SensorVector {
    final float[] values;

    SensorVector(float x, float y, float z) {
        values = new float[]{x, y, z};
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SensorVector that = (SensorVector) object;
        return Arrays.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    SensorVector(float x, float y, float z, float w) {
        values = new float[]{x, y, z, w};
    }
}
