// Stand-in for Google Play services' GooglePlayServicesRepairableException (not served by any reachable registry).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
