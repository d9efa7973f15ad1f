package com.vallenor.library.features.thub.identity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Receives the identity deep links (OAuth redirects, magic links) and hands them to the provider
 * named by the link's host, which forwards them to ChurchActivity. It shows nothing itself.
 */
class IdentityCallbackActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        // Finishes right after handing the link on, so this activity never stays on the stack.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
        finish()
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // A link whose host has no deep-link provider is dropped.
        val provider = IdentityRegistry.getProviderFromIntent(intent) as? DeepLinkLoginIdentityProvider
        provider?.handleIntentFromCallbackActivity(this, intent)
    }
}
