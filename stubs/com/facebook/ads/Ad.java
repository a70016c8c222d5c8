// Stand-in for the ad SDK (stubs/): no ad service is reachable, so no ad ever loads.
package com.facebook.ads;

/** An ad. */
public interface Ad {
}
