package com.lt.englishessays.function.splash

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.lt.englishessays.R
import com.lt.englishessays.function.language.LoadingDialog
import com.lt.englishessays.function.main.MainActivity
import app.util.AdKeywords
import app.util.AdUtils
import app.util.SharedPrefs
import app.essays.core.data.db.EssayDatabaseHelper
import java.util.concurrent.Executors

class SplashActivity : AppCompatActivity() {

    var countDownTimer: CountDownTimer? = null
    /**
     * Set only once an ad has loaded. The timer then stands down, because the ad's dismiss or
     * show-failure callback starts the launch instead.
     */
    var adLoaded = false // Flag để đánh dấu khi ad đã load xong
    /**
     * Set by the first scheduleMainLaunch, so the main screen opens once and a late ad is not shown.
     */
    private var launchScheduled = false

    private fun loadAppOpenAd() {
        val shared = SharedPrefs(this).getInstance()
        // When offline or premium, no ad is requested and the main screen follows after the usual
        // delay.
        if (!AdUtils.isNetworkAvailable(this) || shared.isPremium()) {
            scheduleMainLaunch()
            return
        }
        try {
            LoadingDialog.show(this)

            val request = AdKeywords.buildAdRequest()
            AppOpenAd.load(
                this,
                getString(R.string.ads_open_app),
                request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        adLoaded = true // -- đánh dấu đã load xong
                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                scheduleMainLaunch()
                            }
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                scheduleMainLaunch()
                            }
                        }
                        // No ad is shown once the activity is finishing or the launch is scheduled.
                        if (!isFinishing && !launchScheduled) {
                            // Stops the fallback timer while the ad is on screen.
                            countDownTimer?.cancel()
                            LoadingDialog.dismiss()
                            ad.show(this@SplashActivity)
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        LoadingDialog.dismiss();
                        scheduleMainLaunch()
                    }
                })
        } catch (e: Exception) {
            scheduleMainLaunch()
        }
    }

    /**
     * Several paths reach this method: no ad, load failure, ad dismissed, show failure, or timer
     * expiry. The first one cancels the timer and closes the dialog, then waits 500 ms before
     * opening the main screen; later ones do nothing.
     */
    private fun scheduleMainLaunch() {
        if (launchScheduled) return
        launchScheduled = true
        countDownTimer?.cancel()
        LoadingDialog.dismiss();

        Handler(Looper.getMainLooper()).postDelayed({
            startMainActivity()
        }, 500)
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)

        // Mở database ở background
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val helper = EssayDatabaseHelper(applicationContext)
            helper.openDatabase()
        }
        executor.shutdown()

        // Load ad trên main thread
        runOnUiThread {
            loadAppOpenAd()
        }

        // Đặt timer fallback 5 giây
        countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // Nếu không có ad hoặc ad bị fail thì vẫn finish splash
                if (!adLoaded) {
                    scheduleMainLaunch()
                }
            }
        }.start()
    }

    /**
     * Cancelling here keeps the timer from launching the main screen after destroy.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
