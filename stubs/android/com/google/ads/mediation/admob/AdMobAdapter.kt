// Stand-in for the Google Mobile Ads SDK's AdMob adapter (not served here): only a class key for network extras.
package com.google.ads.mediation.admob

/**
 * Empty here, unlike the SDK's AdMob mediation adapter.
 */
class AdMobAdapter
