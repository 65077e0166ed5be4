/*
 * Sells one one-time in-app product through Google Play Billing and stores whether the user owns
 * it as a premium flag in preferences. onCreate builds the billing client and connects. When setup
 * succeeds, the product details are loaded, which fills the price label and allows buying, and
 * past purchases are queried to refresh the flag. A tap on buy launches the billing flow. Store
 * results come back through onPurchasesUpdated, and any matching purchase goes to
 * checkPurchaseObj, which acknowledges it if needed and sets the flag.
 */
package xyz.veldenia.xhdwallpapers.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import android.widget.TextView

import org.jetbrains.anko.alert

import timber.log.Timber

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.base.BaseActivity
import xyz.veldenia.xhdwallpapers.utils.NetworkUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

class PurchaseActivity : BaseActivity(), View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Assigned in initInAppPurchase from onCreate; every other billing call depends on it having
     * been built first.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Becomes true only after details for the product arrive, and it guards purchaseClick, because
     * reading the lateinit skuDetails before then would throw.
     */
    private var isProductLoaded = false
    private var isBillingInitializeSuccess = false
    private lateinit var skuDetails: SkuDetails
    /**
     * These getters call findViewById on every access; nothing is cached.
     */
    private val ivBack: View get() = findViewById(R.id.ivBack)
    private val btnBuyPremium: View get() = findViewById(R.id.btnBuyPremium)
    private val tvPurchasePrice: TextView get() = findViewById(R.id.tvPurchasePrice)

    companion object {
        // Only builds the Intent; the caller has to start it.
        fun launchActivity(context: Context) : Intent {
            return Intent(context, PurchaseActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        initViews()
        initInAppPurchase(this)
    }

    private fun initViews() {
        ivBack.setOnClickListener(this)
        btnBuyPremium.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivBack -> { finish() }
            R.id.btnBuyPremium -> { purchaseClick() }
        }
    }

    private fun initInAppPurchase(c: Context) {
        try {
            // Passing this as the listener routes every purchase result to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(c).enablePendingPurchases()
                .setListener(this)
                .build()

            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // On any code other than OK, neither the product nor past purchases are
                    // loaded, and the buy button can only retry through loadProduct.
                    isBillingInitializeSuccess = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                    if (isBillingInitializeSuccess) {
                        loadProduct()
                        queryPurchases()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // Leaving the flag false makes the next loadProduct call reconnect instead of
                    // querying.
                    isBillingInitializeSuccess = false
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun queryPurchases() {
        // Quit on a bad result code
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        // A failed query returns without touching the stored flag, so the last known premium state
        // is kept.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        // Update the premium flag from the current list of purchases

        val list = result.purchasesList
        // A null list, an empty list or a list with no entry for the product clears the flag; a
        // match is passed to checkPurchaseObj, which decides by the purchase state.
        list?.let {
            if (it.size > 0) {
                val purchaseObj = it.firstOrNull{ isPurchaseItem -> isPurchaseItem.skus.contains("in_app_purchase_one_time_1") }
                purchaseObj?.let { obj ->
                    checkPurchaseObj(obj)
                } ?: run {
                    PreferenceUtils.setIsPremiumToPref(false)
                }
            }
            else{
                PreferenceUtils.setIsPremiumToPref(false)
            }
        } ?: run {
            runOnUiThread {
                PreferenceUtils.setIsPremiumToPref(false)
            }
        }
    }

    private fun loadProduct() {
        try {
            if (isBillingInitializeSuccess) {
                val arr = arrayListOf<String>()
                arr.add("in_app_purchase_one_time_1")

                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(arr)
                    .setType(BillingClient.SkuType.INAPP)
                    .build()

                // The callback runs only after the query finishes, so the price label and
                // isProductLoaded change later than this call.
                billingClient.querySkuDetailsAsync(
                    params
                ) { billingResult, skuDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        // If the product is missing from the response, isProductLoaded stays false
                        // and the buy button keeps retrying the load.
                        val skuDetailChk = skuDetailsList.firstOrNull { it.sku == "in_app_purchase_one_time_1" }
                        skuDetailChk?.let {
                            skuDetails = it
                            isProductLoaded = true
                            // The label shows the store-formatted price followed by the once-only
                            // message, for example "$1.99 " plus that string.
                            tvPurchasePrice.text = "${it.price} ${getString(R.string.msg_only_for_once)}"
                        }
                    }
                }
            }
            else {
                // Reconnects, and after a successful setup loadProduct runs again from
                // onBillingSetupFinished.
                initInAppPurchase(this)
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun purchaseClick() {
        if (NetworkUtils.isConnectedToInternet(this)) {
            // If the details are not loaded yet, this only starts another load, and the user must
            // tap again once it finishes.
            if (isProductLoaded) {
                try {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()

                    billingClient.launchBillingFlow(
                        this, flowParams
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else
                loadProduct()
        } else {
            val msg = resources.getString(R.string.msg_no_internet)
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        try {
            // Already-owned with no list sets premium at once, then queries the store again, which
            // can set the flag back to false if no purchased entry is found.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases == null) {

                try {
                    PreferenceUtils.setIsPremiumToPref(true)
                    queryPurchases()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (purchases != null) {
                try {
                    if(purchases.isNotEmpty()) {
                        val purchaseObj = purchases.firstOrNull { isPurchased -> isPurchased.skus.contains("in_app_purchase_one_time_1") }
                        purchaseObj?.let {
                            // Only a completed purchase shows the success alert; a pending one
                            // skips it and checkPurchaseObj clears the flag.
                            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                val msg = getString(R.string.msg_purchased_successfully)
                                showAlert(msg)
                            }
                            checkPurchaseObj(it)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any state other than PURCHASED clears the flag. A purchased item sets it true even before
     * acknowledgement finishes, because acknowledgePurchase is asynchronous and the last line does
     * not wait for it.
     */
    private fun checkPurchaseObj(purchaseObj: Purchase) {
        if (purchaseObj.purchaseState != Purchase.PurchaseState.PURCHASED) {
            PreferenceUtils.setIsPremiumToPref(false)
            return
        }
        if (!purchaseObj.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseObj.purchaseToken)
                .build()

            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams
            ) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The acknowledgement result is only logged; a failure does not change the
                    // premium flag.
                    Timber.tag("<><>").e("Acknowledge Success")
                } else {
                    Timber.tag("<><>").e("Acknowledge Fail")
                }
            }
        }
        PreferenceUtils.setIsPremiumToPref(true)
    }

    private fun showAlert(msg: String) {
        // Shows msg in a dialog with a single positive button.
        alert(msg) {
            positiveButton(android.R.string.yes) {
                getString(R.string.label_okay)
            }
        }.show()
    }
}
