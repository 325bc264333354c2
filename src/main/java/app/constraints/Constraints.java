/*
 * Describes the conditions a piece of work requires: a network type, battery not low, charging,
 * device idle, storage not low, and content URI triggers with update and maximum delays. Instances
 * come from the Builder, which applies API-level gates, from the copy constructor, or from the
 * no-argument constructor followed by the public setters. equals and hashCode cover the same eight
 * fields, so instances with identical settings compare equal and hash alike.
 */
package app.constraints;

import android.os.Build;

import androidx.work.NetworkType;

public final class Constraints {
    /**
     * Shared instance with every default at any API level: no network required, all flags false,
     * empty triggers and both delays -1.
     */
    public static final Constraints DEFAULT = new Builder().build();
    private boolean batteryNotLow;
    private boolean charging;
    private ContentUriTriggers contentUriTriggers = new ContentUriTriggers();
    private long contentUpdateDelayMillis = -1;
    private boolean deviceIdle;
    private NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
    private boolean storageNotLow;

    public Constraints() {
    }

    /**
     * Copies each field; the trigger collection reference is shared with other rather than
     * duplicated.
     */
    public Constraints(Constraints other) {
        this.batteryNotLow = other.batteryNotLow;
        this.deviceIdle = other.deviceIdle;
        this.requiredNetworkType = other.requiredNetworkType;
        this.storageNotLow = other.storageNotLow;
        this.charging = other.charging;
        this.contentUriTriggers = other.contentUriTriggers;
        this.contentUpdateDelayMillis = other.contentUpdateDelayMillis;
        this.contentMaxDelayMillis = other.contentMaxDelayMillis;
    }

    public NetworkType getRequiredNetworkType() {
        return this.requiredNetworkType;
    }

    /**
     * The default empty collection gives false.
     */
    public boolean hasContentUriTriggers() {
        return this.contentUriTriggers.size() > 0;
    }

    public ContentUriTriggers getContentUriTriggers() {
        return this.contentUriTriggers;
    }

    public long getContentUpdateDelayMillis() {
        return this.contentUpdateDelayMillis;
    }

    public long getContentMaxDelayMillis() {
        return this.contentMaxDelayMillis;
    }

    /**
     * Although declared after the methods, this initializer still runs before any constructor
     * body, so the value is already -1 when the Builder constructor decides whether to overwrite
     * it.
     */
    private long contentMaxDelayMillis = -1;

    public boolean requiresBatteryNotLow() {
        return this.batteryNotLow;
    }

    public boolean requiresCharging() {
        return this.charging;
    }

    public boolean requiresDeviceIdle() {
        return this.deviceIdle;
    }

    public boolean requiresStorageNotLow() {
        return this.storageNotLow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so null or any other type returns false.
        boolean isSameClass = o != null && getClass() == o.getClass();
        if (!isSameClass) {
            return false;
        }
        Constraints that = (Constraints) o;
        if (this.batteryNotLow != that.batteryNotLow) {
            return false;
        }
        if (this.deviceIdle != that.deviceIdle) {
            return false;
        }
        if (this.storageNotLow != that.storageNotLow) {
            return false;
        }
        if (this.charging != that.charging) {
            return false;
        }
        if (this.contentUpdateDelayMillis != that.contentUpdateDelayMillis) {
            return false;
        }
        if (this.contentMaxDelayMillis != that.contentMaxDelayMillis) {
            return false;
        }
        // NetworkType is an enum, so identity comparison is enough.
        if (this.requiredNetworkType != that.requiredNetworkType) {
            return false;
        }
        return this.contentUriTriggers.equals(that.contentUriTriggers);
    }

    @Override
    public int hashCode() {
        int result = ((this.requiredNetworkType.hashCode() * 31) + (this.batteryNotLow ? 1 : 0)) * 31;
        int result3 = result + (this.deviceIdle ? 1 : 0);
        int result4 = (result3 * 31) + (this.storageNotLow ? 1 : 0);
        int result5 = (result4 * 31) + (this.charging ? 1 : 0);
        long j = this.contentUpdateDelayMillis;
        // Folds each long into an int by xoring its high and low halves; for the default -1 this
        // gives 0xFFFFFFFF00000000, whose low 32 bits are 0, so the delay adds 0.
        int result6 = (result5 * 31) + ((int) (j ^ (j >>> 32)));
        long j2 = this.contentMaxDelayMillis;
        return (((result6 * 31) + ((int) (j2 ^ (j2 >>> 32)))) * 31) + this.contentUriTriggers.hashCode();
    }

    /**
     * Starts with all requirements off, no network required and -1 delays; only the network type
     * has a setter, and the other package-private fields keep these defaults unless assigned
     * directly.
     */
    public static final class Builder {
        boolean batteryNotLow = false;
        boolean charging = false;
        long contentMaxDelayMillis = -1;
        ContentUriTriggers contentUriTriggers = new ContentUriTriggers();
        long contentUpdateDelayMillis = -1;
        boolean deviceIdle = false;
        NetworkType networkType = NetworkType.NOT_REQUIRED;
        boolean storageNotLow = false;

        public Builder setRequiredNetworkType(NetworkType requiredNetworkType) {
            this.networkType = requiredNetworkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }

    /**
     * These setters store values as given, without the API-level gates of the Builder constructor,
     * so device idle or triggers can be set on any level.
     */
    public void setContentUriTriggers(ContentUriTriggers contentUriTriggers2) {
        this.contentUriTriggers = contentUriTriggers2;
    }

    public void setStorageNotLow(boolean storageNotLow2) {
        this.storageNotLow = storageNotLow2;
    }

    public void setBatteryNotLow(boolean batteryNotLow2) {
        this.batteryNotLow = batteryNotLow2;
    }

    public void setDeviceIdle(boolean deviceIdle2) {
        this.deviceIdle = deviceIdle2;
    }

    public void setCharging(boolean charging2) {
        this.charging = charging2;
    }

    public void setContentUpdateDelayMillis(long contentUpdateDelayMillis2) {
        this.contentUpdateDelayMillis = contentUpdateDelayMillis2;
    }

    public void setContentMaxDelayMillis(long contentMaxDelayMillis2) {
        this.contentMaxDelayMillis = contentMaxDelayMillis2;
    }

    public void setRequiredNetworkType(NetworkType requiredNetworkType2) {
        this.requiredNetworkType = requiredNetworkType2;
    }

    /**
     * Example: on level 22 with builder.deviceIdle true, the level test fails and deviceIdle stays
     * false.
     */
    Constraints(Builder builder) {
        this.batteryNotLow = builder.batteryNotLow;
        boolean z = false;
        if (Build.VERSION.SDK_INT >= 23 && builder.deviceIdle) {
            z = true;
        }
        this.deviceIdle = z;
        this.requiredNetworkType = builder.networkType;
        this.storageNotLow = builder.storageNotLow;
        this.charging = builder.charging;
        // Below level 24 the three content fields keep their initializer values: an empty trigger
        // collection and -1 for both delays.
        if (Build.VERSION.SDK_INT >= 24) {
            this.contentUriTriggers = builder.contentUriTriggers;
            this.contentUpdateDelayMillis = builder.contentUpdateDelayMillis;
            this.contentMaxDelayMillis = builder.contentMaxDelayMillis;
        }
    }
}
