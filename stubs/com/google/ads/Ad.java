// Stands in for the ad SDK's Ad (com.google.ads): a plain stand-in that shows nothing.
package com.google.ads;

/**
 * Declares no methods, where the SDK's Ad declares loading, readiness and listener methods.
 */
public interface Ad {
}
