/*
 * Hosts the app's main screen: a toolbar with a navigation drawer whose menu swaps the fragment
 * shown in the container, opens store or share actions, shows a translate dialog, or starts a
 * one-time purchase. onCreate must run first: it wires the toolbar, drawer toggle and menu
 * listener, shows the category list, creates the billing client only for non-premium users, and
 * asks for notification permission. A donation tap connects the client, queries the product and
 * launches the billing flow. The result comes back to onPurchasesUpdated, which acknowledges
 * purchases and records premium status. Back presses close the drawer or, if pressed twice within
 * two seconds, finish the app.
 */
package com.lt.englishessays.function.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.function.EssaysFragment
import com.lt.englishessays.function.category.CategoryFragment
import com.lt.englishessays.function.category.ListCategoryActivity
import com.lt.englishessays.function.ielts.IeltsCategoryFragment
import com.lt.englishessays.function.language.TranslateFragment
import com.lt.englishessays.model.Category
import app.AppResources.ViewIds
import app.extras.IntentKeys
import app.util.AdUtils

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the Activity Result API requires; the callback only logs whether the user granted the
     * permission.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        Log.e(logTag, "requestPermissionLauncher: $isGranted")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }


    /**
     * Null when the user was already premium at onCreate, so every billingClient?. call becomes a
     * no-op in that case.
     */
    private var billingClient: BillingClient? = null
    /**
     * Queried as an in-app product in the donation flow; it is the only id in that query.
     */
    private val productId = "my_product"

    /**
     * True during the two-second window after a first back press; a second press inside that
     * window exits.
     */
    private var backPressedOnce = false


    private var toolbarTitle: TextView? = null

    /**
     * Used both after a new purchase and when the store reports the item as already owned; this
     * method only stores the premium flag, hence the message asking to reopen the app.
     */
    private fun showPremiumThanks() {
        Toast.makeText(this, "Congratulations, you are Premium! If the ads are still showing, Please reopen the app. ", Toast.LENGTH_LONG).show()
        mySharePreference.setPremium()
    }


    /**
     * Builds a fresh CategoryFragment each time and sets its listener before showing it, so a
     * selected category opens ListCategoryActivity with the Category passed as an extra under
     * IntentKeys.categoryKey.
     */
    private fun showCategoryList() {
        val categoryFragment = CategoryFragment.newInstance()
        categoryFragment.listener = object : CategorySelectListener {
            override fun onCategorySelected(category: Category) {
                startActivity(Intent(this@MainActivity, ListCategoryActivity::class.java).putExtra(IntentKeys.categoryKey, category))
            }
        }
        replaceFragment(categoryFragment)
    }

    /**
     * Replaces whatever is in R.id.container without adding to the back stack, so each menu choice
     * discards the previous screen.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }


    /**
     * Does nothing below Android 13 (API 33), where POST_NOTIFICATIONS is not a runtime
     * permission.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // request for permission
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Log.e(logTag, "onCreate: PERMISSION GRANTED")
            } else {
                // A true rationale means the user denied before; instead of asking again, a
                // Snackbar offers a shortcut to this app's system settings page.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    Snackbar.make(findViewById(R.id.drawer_layout), "Notification blocked", Snackbar.LENGTH_LONG)
                        .setAction("Settings") {
                            val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // The package URI points the settings screen at this app's own details
                            // page.
                            val uri = Uri.fromParts("package", packageName, null)
                            settingsIntent.data = uri
                            startActivity(settingsIntent)
                        }.show()
                } else {
                    // ask for permission
                    Log.e(logTag, "onCreate: ask for permissions")
                    Log.e(logTag, "onCreate: ${Build.VERSION_CODES.TIRAMISU}")
                    // The user's answer arrives in the permissionLauncher callback declared above.
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    /**
     * Never calls super, so the activity is only left through finishAffinity on a confirmed second
     * press.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(ViewIds.drawerLayout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // Example: a press at 0 s sets the flag and shows the toast; another press at 1.5 s
            // calls finishAffinity; a press at 2.5 s finds the flag reset and shows the toast
            // again.
            if (backPressedOnce) {
                finishAffinity()
            } else {
                backPressedOnce = true
                Toast.makeText(this, getResString(R.string.msg_double_click_close_app), Toast.LENGTH_SHORT)
                    .show()
                // The reset runs on the main looper after 2000 ms whatever happens meanwhile,
                // closing the exit window.
                Handler(Looper.getMainLooper()).postDelayed({ backPressedOnce = false }, 2000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)

        setSupportActionBar(toolbar)
        // The title TextView is looked up inside the toolbar, and the built-in action bar title is
        // hidden below so only this custom view shows text.
        toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)


        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)


        val drawer = findViewById<DrawerLayout>(ViewIds.drawerLayout)
        // The toggle links the toolbar's home button to the drawer; syncState sets the icon to
        // match the drawer's current open state.
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(ViewIds.navigationView)
        navigationView.setNavigationItemSelectedListener(this)

        // A null tint keeps the menu icons in their own colours instead of the theme tint.
        navigationView.itemIconTintList = null

        showCategoryList()

        toolbarTitle?.text = "Collections"


        // The screen starts on the collections list, so the first menu item is marked checked to
        // match.
        navigationView.menu.getItem(0).isChecked = true

        // Premium users never get a billing client, so for them the donation item only shows the
        // thanks toast.
        if (!mySharePreference.isPremium()) {
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        }

        requestNotificationPermission()
    }

    /**
     * Every item closes the drawer and returns true, so the tapped item is shown as selected,
     * including actions such as rate or share that open other apps.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        when (id) {
            R.id.nav_1700_essays -> {
                showCategoryList()
                toolbarTitle?.text = "Collections"
            }
            R.id.nav_more_essays -> {
                replaceFragment(EssaysFragment())
                toolbarTitle?.text = getString(R.string.action_essays_add)

            }
            R.id.nav_ielts_essay -> {
                replaceFragment(IeltsCategoryFragment())
                toolbarTitle?.text = getString(R.string.action_ielts)
            }


            R.id.nav_rate -> {
                AdUtils.openPlayStoreForApp(this)
            }
            R.id.nav_share -> {
                AdUtils.shareApp(this)
            }
            R.id.nav_donation -> {
                // Each tap starts a new connection; the purchase outcome is reported to
                // onPurchasesUpdated, not to this callback.
                if (!mySharePreference.isPremium()) {
                    billingClient?.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            // 0 is BillingResponseCode.OK; any other setup result ends here
                            // without feedback to the user.
                            if (billingResult.responseCode == 0) {
                                val productList = ArrayList<QueryProductDetailsParams.Product>()
                                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build())
                                val params = QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList).build()
                                // The callback ignores its BillingResult and relies only on
                                // whether product details came back; an empty list means no
                                // purchase flow starts.
                                billingClient?.queryProductDetailsAsync(
                                    params
                                ) { _, skuDetailsList ->
                                    if (skuDetailsList.isNotEmpty()) {
                                        // Start the purchase flow with the first product found.
                                        val flowParams =
                                            BillingFlowParams.newBuilder().setProductDetailsParamsList(
                                                listOf(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetailsList[0])
                                                        .build()
                                                )
                                            ).build()
                                        // Shows the store's purchase sheet over this activity; its
                                        // result is delivered to the listener passed to the
                                        // builder in onCreate.
                                        billingClient?.launchBillingFlow(
                                            this@MainActivity,
                                            flowParams
                                        )
                                    }
                                }
                            }
                        }

                        // Only a toast is shown; the user must tap the menu item again to retry
                        // the connection.
                        override fun onBillingServiceDisconnected() {
                            Toast.makeText(
                                this@MainActivity,
                                "Billing service disconnected! Please try again!",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                } else {
                    showPremiumThanks()
                }
            }
            R.id.nav_more -> {
                AdUtils.openDeveloperPage(this)
            }
            R.id.nav_translate -> {
                // Shown as a dialog over the current fragment, so the container content and the
                // title stay as they are.
                TranslateFragment().show(supportFragmentManager, "translateDialogFragment")
            }
        }

        val drawer = findViewById<DrawerLayout>(ViewIds.drawerLayout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Receives every result of launchBillingFlow, because this activity was set as the
     * BillingClient's listener.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
    ) {
        // 7 is ITEM_ALREADY_OWNED: an earlier purchase exists, so premium is restored without a
        // new payment.
        if (billingResult.responseCode == 7) {
            showPremiumThanks()
        } else if (billingResult.responseCode == 0) {
            // A null list is treated as empty, so premium is still recorded after the loop.
            for (purchase in purchases ?: emptyList()) {
                if (!purchase.isAcknowledged) { // Acknowledge the purchase if it hasn't already been acknowledged.
                    Log.i(logTag, "onPurchasesUpdated() - need isAcknowledged!")
                    // Acknowledgement is asynchronous, and premium is set below without waiting
                    // for it; the callback logs only a success.
                    val acknowledgePurchaseParams: AcknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { result -> if (result.responseCode == 0) Log.i(logTag, "onPurchasesUpdated() - isAcknowledged success!") }
                }
            }
            showPremiumThanks()
        } else if (billingResult.responseCode == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(logTag, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
        } else {
            // Any other code, such as a service or network error, is only logged and leaves
            // premium status unchanged.
            Log.w(logTag, "onPurchasesUpdated() got unknown resultCode: ${billingResult.responseCode}")
        }
    }
}
