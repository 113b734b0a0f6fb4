/*
 * Stand-in for the Fabric SDK (io.fabric), which no registry serves: the entry point that
 * pl.wm.luxdom.LApplication starts crash reporting with. This stand-in reports nowhere and keeps
 * no kit.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * One per process, set up by the first call to with.
 */
public class Fabric {

    private static Fabric instance;

    /** Sets the service up; later calls return the same one. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
