// Plain stand-in for Fabric (not served): starting its kits does nothing here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
