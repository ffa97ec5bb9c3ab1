/*
 * Shows a URL passed as an intent extra in a JavaScript-enabled WebView, and chooses the user
 * agent based on WebUtils.isBriledorDomain. Both onCreate and onNewIntent load through
 * loadUrlFromIntent, and start builds the launching intent.
 */
package com.briledor.android.library.components.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.briledor.android.library.R
import com.briledor.android.library.utils.ApplicationsUtils2
import com.briledor.android.library.utils.WebUtils

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_web)

        val webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        loadUrlFromIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent is needed because loadUrlFromIntent reads intent, not this
        // parameter.
        setIntent(intent)
        loadUrlFromIntent()
    }

    private fun loadUrlFromIntent() {
        val url = intent?.getStringExtra(URL_EXTRA)
        // A null or blank URL loads nothing and leaves the current page in place.
        if (url != null && !url.isBlank()) {
            if (WebUtils.isBriledorDomain(url)) {
                val webView = findViewById<WebView>(R.id.webView)
                val webSettings = webView.settings
                // The user agent is extended only for Briledor domains, once from the default;
                // other sites get the default (null).
                webSettings.userAgentString = WebSettings.getDefaultUserAgent(this) + " " + WebUtils.generateUserAgent(this)
            } else {
                findViewById<WebView>(R.id.webView).settings.userAgentString = null
            }
            // Loaded after the user agent is set, so the request uses it.
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    companion object {
        private const val URL_EXTRA = "urlExtra"

        /**
         * The URL is stored under the private extra key that loadUrlFromIntent reads.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(URL_EXTRA, url)
            ApplicationsUtils2.startActivity(context, intent)
        }
    }
}
