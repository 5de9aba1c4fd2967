package com.fentavio.appsprize.ui

import android.app.Activity
import core.AppsPrizeSdk
import events.SessionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import presentation.SessionNavigator

/** Sends the activity's session events to the backend of the SDK it runs in. */
class ActivitySessionNavigator(private val activity: Activity) : SessionNavigator {
    override suspend fun onSessionEvent(event: SessionEvent, appId: String?) {
        val repository = AppsPrizeSdk.getInstance(activity.applicationContext).offersRepository()
        withContext(Dispatchers.IO) { repository.sendSessionEvent(event, appId) }
    }
}
