// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability, because
// the Play services library fronts the Play services app, which these machines lack. The location
// stand-ins work through Android's own location service, so that service is what "available" means
// here; the error dialog is a plain android.app.AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * 0 (ConnectionResult.SUCCESS) when the device has a location service, else 1
     * (ConnectionResult.SERVICE_MISSING).
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? 0 : 1;
    }

    /**
     * A dialog telling that the services are unavailable; requestCode is not used, as there is
     * nothing to resolve.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
