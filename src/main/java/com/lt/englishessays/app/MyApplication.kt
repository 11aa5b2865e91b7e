/*
 * Initializes the Mobile Ads SDK once per process, before any activity loads an ad.
 */
package com.lt.englishessays.app

import androidx.multidex.MultiDexApplication

import com.google.android.gms.ads.MobileAds

class MyApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this)
    }

}
