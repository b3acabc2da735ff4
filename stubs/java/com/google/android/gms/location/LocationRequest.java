// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest, because the
// Play services library fronts the Play services app, which these machines lack. It records the
// priority and interval the app sets.
package com.google.android.gms.location;

public final class LocationRequest {

    /**
     * Both start at 0 here, unlike the library, whose create() sets balanced-power priority and an
     * hour's interval.
     */
    private int priority;
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }
}
