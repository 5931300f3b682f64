// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served by any reachable registry).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
