/*
 * Stand-in for the Fabric SDK's kit type (io.fabric), which no registry serves: a part of the
 * crash-reporting service that pl.wm.luxdom.LApplication hands to Fabric.with. This stand-in
 * reports nowhere.
 */
package io.fabric.sdk.android;

/**
 * A service part that Fabric keeps while it is not disabled.
 */
public abstract class Kit {

    /** True when the kit is switched off and Fabric leaves it out. */
    protected abstract boolean isDisabled();
}
