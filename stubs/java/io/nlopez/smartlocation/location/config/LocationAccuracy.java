// Stand-in for Smart Location Library's LocationAccuracy (io.nlopez.smartlocation, not served):
// how precise a fix is asked for; SmartLocation picks the android.location provider from it.
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH,
    MEDIUM,
    LOWEST
}
