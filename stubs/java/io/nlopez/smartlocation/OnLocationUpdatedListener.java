// Stand-in for Smart Location Library's listener (io.nlopez.smartlocation, not served): receives
// the fixes that SmartLocation's location control delivers.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
