// Stand-in for Fabric's Kit: a reporting service that Fabric starts (see Fabric.java).
package io.fabric.sdk.android;

public abstract class Kit {
}
