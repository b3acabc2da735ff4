// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, because the
// Play services library fronts the Play services app, which these machines lack. The app only names
// the type (GoogleApiClient.OnConnectionFailedListener.onConnectionFailed).
package com.google.android.gms.common;

/**
 * None of the library's constants or methods, such as SUCCESS, exist here.
 */
public final class ConnectionResult {
}
