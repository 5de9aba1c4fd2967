/*
 * Opens a given address by handing a view intent for it to the activity this was built with.
 */
package com.fentavio.appsprize.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import presentation.PrizeNavigator

class ActivityPrizeNavigator(private val activity: Activity) : PrizeNavigator {
    override fun openUrl(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
