// Stand-in for Smart Location Library's LocationParams (io.nlopez.smartlocation, not served): the
// accuracy, minimum interval (ms) and minimum distance (m) of a location request.
package io.nlopez.smartlocation.location.config;

public class LocationParams {

    /**
     * Fine fixes as often as they come: half a second apart, at any distance.
     */
    public static final LocationParams NAVIGATION = new Builder().setAccuracy(LocationAccuracy.HIGH).setInterval(500).setDistance(0).build();

    private final LocationAccuracy accuracy;
    private final long interval;
    private final float distance;

    private LocationParams(LocationAccuracy accuracy, long interval, float distance) {
        this.accuracy = accuracy;
        this.interval = interval;
        this.distance = distance;
    }

    public LocationAccuracy getAccuracy() {
        return accuracy;
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }

    public static class Builder {
        private LocationAccuracy accuracy = LocationAccuracy.MEDIUM;
        private long interval;
        private float distance;

        public Builder setAccuracy(LocationAccuracy accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public LocationParams build() {
            return new LocationParams(accuracy, interval, distance);
        }
    }
}
