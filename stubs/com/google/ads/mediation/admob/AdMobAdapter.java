// Stand-in for the mobile ads service's AdMob adapter (an ad service, not rebuilt): names the network
// that a request's extras are for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
