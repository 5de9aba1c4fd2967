package presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import events.SessionEvent
import java.io.IOException
import kotlinx.coroutines.launch
import logging.Logger

/** Carries a session event of the prize screen through to the AppsPrize backend. */
interface SessionNavigator {
    suspend fun onSessionEvent(event: SessionEvent, appId: String?)
}

class SessionViewModel(private val navigator: SessionNavigator) : ViewModel() {

    /** Reports [event], about the app [appId] or about no app, to the backend. */
    fun sendEvent(event: SessionEvent, appId: String?) {
        viewModelScope.launch {
            try {
                navigator.onSessionEvent(event, appId)
            } catch (e: IOException) {
                Logger.log("SessionViewModel: $event not sent: $e")
            }
        }
    }

    class SessionViewModelFactoryImpl(private val navigator: SessionNavigator) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = SessionViewModel(navigator) as T
    }
}
