// Stand-in for Google Play services' ConnectionResult (not served by any reachable registry): the reason a connection failed (never raised here).
package com.google.android.gms.common;

public class ConnectionResult {
}
