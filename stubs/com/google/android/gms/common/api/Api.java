/*
 * Stand-in for Google Play services' Api, with the two members of Api.Client that are called.
 */
package com.google.android.gms.common.api;

public final class Api {
    public interface Client {
        boolean requiresGooglePlayServices();

        int getMinApkVersion();
    }
}
