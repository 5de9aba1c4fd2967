package com.minolin.tapsdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.minolin.tapsdk.MinoLin

/**
 * Registered by MinoLin.initialize (screen-on is sent only to receivers registered in code). When
 * the screen turns on it probes the orchestrator page and restarts it if the system reclaimed it
 * meanwhile.
 */
internal class ScreenONReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_SCREEN_ON) return
        val orchestrator = MinoLin.orchestrator ?: return
        orchestrator.checkOrca { isOk -> if (!isOk && MinoLin.isReady()) orchestrator.restart() }
    }

    companion object {
        private var registeredIn: Context? = null

        /** Registers one receiver with the application; a repeated initialize adds none. */
        fun register(context: Context) {
            if (registeredIn === context.applicationContext) return
            registeredIn = context.applicationContext
            ContextCompat.registerReceiver(
                context.applicationContext, ScreenONReceiver(), IntentFilter(Intent.ACTION_SCREEN_ON),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }
}
