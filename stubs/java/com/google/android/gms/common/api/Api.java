// Stand-in for Google Play services' com.google.android.gms.common.api.Api, because the Play
// services library fronts the Play services app, which these machines lack. It only names an API
// (LocationServices.API) for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {

    /**
     * The name is dropped, unlike the library's Api, which keeps it for getName.
     */
    public Api(String name) {
    }
}
