/*
 * Registers a service broker with Robolectric's shadow application, so that binding Google Play
 * services' location service hands back this broker. The broker's getService answers with a binder
 * that reads check-settings parcels and replies through the caller's one-way callback. The reply
 * carries a status worked out from whether the GPS provider is on. The constructor does all of
 * this as a side effect, so install has to run before the app binds. The checks counter lets a
 * test wait until an answer has gone out.
 */
package com.vellerex.italk.map;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.vellerex.italk.AppRun;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The location-settings check of the Play services app, which Robolectric's device lacks: the
 * client library binds Play services' location service and asks whether the device's location
 * settings meet its request; the answer is SUCCESS while GPS is on, else RESOLUTION_REQUIRED with
 * Play services' "turn on location" screen to start. Use with AppRun.playServices().
 */
final class PlayLocationSettings {

    /** The action of Play services' "turn on location" screen, as this stand-in names it. */
    static final String TURN_ON_LOCATION = "com.google.android.gms.location.settings.CHECK_SETTINGS";

    /**
     * Package put on the binding intent, used in the component the shadow answers with, and set on
     * the "turn on location" intent.
     */
    private static final String GMS = "com.google.android.gms";
    /**
     * Serves both as the binding intent's action and as the class name of the component registered
     * for it.
     */
    private static final String START = "com.google.android.location.internal.GoogleLocationManagerService.START";
    /**
     * Interface descriptor that the client's proxy writes at the start of each parcel;
     * enforceInterface below rejects a parcel carrying any other token.
     */
    private static final String SERVICE = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    /**
     * The settings callback checks this token on its incoming parcel, so the result parcel has to
     * start with it.
     */
    private static final String CALLBACKS = "com.google.android.gms.location.internal.ISettingsCallbacks";
    // Transaction codes of the client library (play-services-location 17.0.0).
    private static final int CHECK_LOCATION_SETTINGS = 63;
    /**
     * Transaction code of the callback's result method.
     */
    private static final int ON_RESULT = 1;

    /** How many checks Play services has answered. */
    final AtomicInteger checks = new AtomicInteger();

    /**
     * Only the checks counter is kept on the object; the binders live on in the shadow's bind
     * registration.
     */
    private PlayLocationSettings(Context app) {
        Binder location = new Binder() {
            {
                // With a null owner, queryLocalInterface finds no local object, so the client
                // wraps this binder in its proxy and its calls arrive here as parcels.
                attachInterface(null, SERVICE);
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Any other code goes to Binder's default handling, so only the settings check is
                // answered.
                if (code != CHECK_LOCATION_SETTINGS) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(SERVICE);
                // A non-zero flag means a request follows. It is parsed only to move past it,
                // because the callback binder comes after it and readStrongBinder would otherwise
                // read the wrong bytes. The request's contents play no part in the answer.
                if (data.readInt() != 0) {
                    LocationSettingsRequest.CREATOR.createFromParcel(data);
                }
                IBinder callbacks = data.readStrongBinder();
                // The call itself only reports success; the status travels to the callback.
                reply.writeNoException();
                Parcel result = Parcel.obtain();
                result.writeInterfaceToken(CALLBACKS);
                // Marks the result as present before the parcelled result, the layout the
                // callback's stub reads.
                result.writeInt(1);
                new LocationSettingsResult(answer(app)).writeToParcel(result, 0);
                // Counted after the status is computed and before the callback is sent.
                checks.incrementAndGet();
                // One-way with a null reply parcel: nothing is read back from the callback.
                callbacks.transact(ON_RESULT, result, null, IBinder.FLAG_ONEWAY);
                result.recycle();
                return true;
            }
        };
        IGmsServiceBroker.Stub broker = new IGmsServiceBroker.Stub() {
            @Override
            public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
                // Each request gets SUCCESS and the same location binder, whatever service it
                // names.
                callbacks.onPostInitComplete(ConnectionResult.SUCCESS, location, null);
            }
        };
        // A bindService call whose intent has the START action and the GMS package connects to
        // this broker under this component.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(START).setPackage(GMS), new ComponentName(GMS, START), broker);
    }

    static PlayLocationSettings install(AppRun run) {
        // Takes the app context from the run; the returned object exposes the checks counter.
        return new PlayLocationSettings(run.app);
    }

    private static Status answer(Context app) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so with network location on but GPS off the answer is
        // still RESOLUTION_REQUIRED.
        if (locations.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new Status(LocationSettingsStatusCodes.SUCCESS);
        }
        // Request code 0 and FLAG_IMMUTABLE. The PendingIntent targets an activity with the
        // TURN_ON_LOCATION action in the GMS package, which is what the app starts to resolve the
        // status.
        return new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location is off",
                PendingIntent.getActivity(app, 0, new Intent(TURN_ON_LOCATION).setPackage(GMS), PendingIntent.FLAG_IMMUTABLE));
    }
}
