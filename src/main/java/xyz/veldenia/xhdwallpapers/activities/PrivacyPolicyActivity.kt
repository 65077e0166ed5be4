/*
 * Shows a policy page in a WebView, with a back button and a button that opens the same address in
 * an external app. onCreate wires the buttons and then loads the page. A custom WebViewClient
 * decides for each link whether it loads inside the WebView or is handed off as an ACTION_VIEW
 * intent.
 */
package xyz.veldenia.xhdwallpapers.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.AppCompatImageView

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.base.BaseActivity

class PrivacyPolicyActivity : BaseActivity(), View.OnClickListener {

    /**
     * The same address is used for the in-app load and for the open-in-browser button.
     */
    private var privacyPolicyUrl = "https://policy.example/privacy-policy"

    companion object {
        fun launchActivity(context: Context): Intent {
            return Intent(context, PrivacyPolicyActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        initViews()
        loadWebView()
    }

    private fun initViews() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivOpenInBrowser).setOnClickListener(this)
    }

    /**
     * Method to load web view
     */
    private fun loadWebView() {
        // Enable Javascript
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

        // Open links outside the policy site in a browser
        findViewById<WebView>(R.id.webView).webViewClient = MyWebViewClient()

        // Load
        findViewById<WebView>(R.id.webView).loadUrl(privacyPolicyUrl)
    }

    inner class MyWebViewClient : WebViewClient() {

        /**
         * Returning false lets the WebView load the link itself. Only a host exactly equal to
         * "sites.google.com" qualifies, so subdomains and all other hosts are sent out through
         * ACTION_VIEW, and returning true stops the WebView from loading them.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            return if (uri.host == "sites.google.com") {
                false
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                true
            }
        }
    }

    override fun onClick(v: View?) {
        // The !! means a null view throws here, and only the two registered ids have a branch.
        when (v!!.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.ivOpenInBrowser -> {
                // Sends the policy address to whichever app handles ACTION_VIEW for it, typically
                // a browser.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(privacyPolicyUrl)
                startActivity(intent)
            }
        }
    }
}
