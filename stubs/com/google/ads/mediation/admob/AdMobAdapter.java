// Stand-in for the AdMob mediation adapter: an empty class; only its class literal keys the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
