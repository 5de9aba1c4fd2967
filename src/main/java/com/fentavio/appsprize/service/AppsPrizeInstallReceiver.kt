/*
 * Receives an explicit broadcast that carries a list of package names and hands that list to the
 * SDK's task executor as a BlockAppsTask. The companion's blockApps builds the broadcast and
 * addresses it by component to this receiver class inside a chosen package, so one app can trigger
 * blocking in another app that ships the same receiver. onReceive checks the action before it
 * reads the list.
 */
package com.fentavio.appsprize.service

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import core.AppsPrizeSdk
import core.BlockAppsTask
import logging.Logger

class AppsPrizeInstallReceiver : BroadcastReceiver() {

    companion object {
        private const val ACTION_BLOCK_APP = "com.fentavio.appsprize.ACTION_BLOCK_APP"
        private const val KEY_PACKAGE_NAMES = "package_names"
        private const val LOG_TAG = "[AppsPrize] "

        // Asks the receiver inside the given package to block the listed apps.
        fun blockApps(
            context: Context,
            packageName: String,
            blockIds: List<String>,
        ) {
            Intent().apply {
                // The explicit component sends the broadcast only to this class inside
                // packageName, so the target package must declare a receiver with exactly this
                // class name.
                component = ComponentName(
                    packageName,
                    AppsPrizeInstallReceiver::class.java.name
                )
                action = ACTION_BLOCK_APP
                putStringArrayListExtra(
                    KEY_PACKAGE_NAMES,
                    ArrayList(blockIds)
                )
            }.also { context.sendBroadcast(it) }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or context ends the call with no log.
        intent ?: return
        context ?: return
        if (intent.action != ACTION_BLOCK_APP) {
            Log.w(LOG_TAG, "AppsPrizeReceiver: Invalid action ${intent.action}")
            return
        }
        // A missing extra yields null, and then no task is scheduled; an empty list still
        // schedules a task.
        val apps = intent.getStringArrayListExtra(KEY_PACKAGE_NAMES)?.toList()
        Logger.log("AppsPrizeReceiver: try blocking $apps")
        apps?.let {
            with(AppsPrizeSdk.getInstance(context)) {
                // The blocking work goes to the SDK's executor instead of running inside
                // onReceive.
                taskExecutor().execute(BlockAppsTask(this, it))
            }
        }
    }
}
