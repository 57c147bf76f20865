// Stand-in for a Google Play services API token added to a GoogleApiClient.
package com.google.android.gms.common.api;

public class Api {
}
