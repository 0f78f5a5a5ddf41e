/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (a sign-in and
 * social service no registry here serves). The app only names it as a parameter type.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
