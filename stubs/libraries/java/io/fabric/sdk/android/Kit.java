/*
 * Stand-in for the Fabric SDK's kit type (io.fabric), which no registry serves: a part of the
 * crash-reporting service that pl.wm.luxdom.LApplication hands to Fabric.with. This stand-in
 * reports nowhere.
 */
package io.fabric.sdk.android;

/**
 * A service part handed to Fabric.
 */
public abstract class Kit {
}
