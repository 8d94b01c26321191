// Plain stand-in for the Crashlytics kit (not served): no crash reports are sent here.
package com.crashlytics.android;

public class Crashlytics {
}
