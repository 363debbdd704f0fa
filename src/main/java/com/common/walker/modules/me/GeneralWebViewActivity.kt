/*
 * Opens a web page named by intent extras in a WebView under its own toolbar title. The title
 * falls back to the privacy_policy string, and a page loads only when EXTRA_KEY_URL is present.
 * Every link stays inside the same WebView. A failed main page shows the network error layer, and
 * that layer's button hides it and loads the first URL again.
 */
package com.common.walker.modules.me

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.common.walker.BaseActivity
import com.common.walker.R

class GeneralWebViewActivity : BaseActivity() {
    /**
     * Keys the caller puts on the intent: EXTRA_KEY_TITLE replaces the toolbar text and
     * EXTRA_KEY_URL is the page to open.
     */
    companion object {
        const val EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE"
        const val EXTRA_KEY_URL = "EXTRA_KEY_URL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_webview)

        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.privacy_policy)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        if (this.intent == null) {
            return
        }
        if (intent.getStringExtra(EXTRA_KEY_TITLE) != null) {
            findViewById<TextView>(R.id.toolbarTitle).text = intent.getStringExtra(EXTRA_KEY_TITLE)
        }

        if (intent.getStringExtra(EXTRA_KEY_URL) != null) {
            val url = intent.getStringExtra(EXTRA_KEY_URL)
            // On KitKat and newer the WebView is switched to software layer rendering; older
            // versions keep the default layer type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            findViewById<WebView>(R.id.webView).apply {
                settings.apply {
                    // Every load skips the cache and goes to the network, so a retry after an
                    // error fetches the page again.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    javaScriptEnabled = true
                }

                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        // Loading the URL here and returning true keeps the navigation in this
                        // WebView instead of passing the link to another app.
                        view.loadUrl(url)
                        return true
                    }

                    // This overload also fires for subresources; only a failed main page reveals
                    // the error layer.
                    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                        super.onReceivedError(view, request, error)
                        if (request.isForMainFrame) this@GeneralWebViewActivity.findViewById<RelativeLayout>(R.id.networkErrorLayer).visibility = View.VISIBLE
                    }
                }

                loadUrl(url)
            }
            findViewById<AppCompatButton>(R.id.networkErrorButton).setOnClickListener {
                findViewById<RelativeLayout>(R.id.networkErrorLayer).visibility = View.INVISIBLE
                // Reloads the URL from the intent, not the page last navigated to.
                findViewById<WebView>(R.id.webView).loadUrl(url)
            }
        }
    }
}
