/*
 * Stand-in for the Fabric SDK's kit base type. It is not the vendor's code: the common type of the
 * kits the app passes to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
