/*
 * Stand-in for Fabric's SDK, which no registry here serves. with() only accepts the kits that the
 * app hands it; no crash report is collected or sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
