/*
 * Converts pixels to density-independent units and opens a URI, first in a Custom Tab and, if that
 * throws, through a plain view intent; both openers report success as a Boolean.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.browser.customtabs.CustomTabsIntent

internal fun Context.density(): Float {
    // Null metrics give density 1, so pxToDp returns px unchanged.
    return resources.displayMetrics?.density ?: 1f
}

internal fun Context.pxToDp(px: Int): Int {
    return pxToDp(px, density())
}

internal fun pxToDp(px: Int, density: Float): Int {
    // Truncates toward zero, so 5 px at density 2 gives 2.
    return (px / density).toInt()
}

internal fun Context.tryStartCustomTabs(uri: Uri): Boolean {
    return try {
        val customTabsIntent = CustomTabsIntent.Builder()
            .setUrlBarHidingEnabled(true)
            .build()
        customTabsIntent.launchUrl(this, uri)
        true
    } catch (exception: Exception) {
        // Fall back to a plain browser intent when Custom Tabs cannot be launched
        tryOpenBrowser(uri)
    }
}

internal fun Context.tryOpenBrowser(uri: Uri): Boolean {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
        return true
    } catch (exception: Exception) {
        Log.i("adn", "tryStartCustomTabs exception: $exception")
    }
    // Reached only when startActivity threw.
    return false
}
