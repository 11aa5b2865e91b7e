package com.lt.englishessays.app

import c.v.c_2

import com.google.android.gms.ads.MobileAds

class MyApplication : c_2() {

    override fun onCreate() {
        super.onCreate()
        // Runs once per process, before any activity can request ads.
        MobileAds.initialize(this)
    }

}
