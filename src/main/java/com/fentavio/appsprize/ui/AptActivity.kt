/*
 * Hosts the prize screen in Compose and wires it to three view models that are built lazily from
 * SDK singletons and from helpers tied to this activity. onCreate finishes the activity when the
 * SDK is disabled. Otherwise it reports that a session opened and draws the screen. Each resume
 * refreshes offers, and start and stop publish the activity's visibility to a shared state flag.
 */
package com.fentavio.appsprize.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import repository.OffersRepositoryFactory
import kotlinx.coroutines.launch
import presentation.OffersViewModel
import presentation.PrizeScreen
import presentation.PrizeViewModel
import presentation.SessionViewModel
import state.AppVisibilityState
import core.AppsPrizeSdk
import theme.PrizeScreenTheme
import events.SessionEvent

class AptActivity : ComponentActivity() {

    /**
     * Lazy creation defers the SDK lookup and the ViewModelProvider call until first access, which
     * happens from onCreate, when applicationContext is already available.
     */
    private val prizeViewModel: PrizeViewModel by lazy {
        ViewModelProvider(
            this,
            PrizeViewModel.PrizeViewModelFactoryImpl(
                AppsPrizeSdk.getInstance(applicationContext).offersRepository(),
                ActivityPrizeNavigator(this),
            ),
        )[PrizeViewModel::class.java]
    }
    private val sessionViewModel: SessionViewModel by lazy {
        ViewModelProvider(
            this,
            SessionViewModel.SessionViewModelFactoryImpl(ActivitySessionNavigator(this)),
        )[SessionViewModel::class.java]
    }

    private val offersViewModel: OffersViewModel by lazy {
        ViewModelProvider(
            this,
            OffersViewModel.OffersViewModelFactoryImpl(ActivityOffersProvider(OffersRepositoryFactory(applicationContext), this))
        )[OffersViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before any view model is touched, so a disabled SDK finishes without
        // creating view models or sending Opened.
        if (!AppsPrizeSdk.getInstance(applicationContext).isEnabled) {
            finish()
            return
        }
        // Opened is sent each time onCreate runs past the check, including when the activity is
        // recreated.
        sessionViewModel.sendEvent(SessionEvent.Opened, null)
        setContent {
            PrizeScreen(
                prizeViewModel,
                sessionViewModel,
                offersViewModel,
                PrizeScreenTheme.instance
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so offers are fetched again each time the screen returns to
        // the foreground. The coroutine belongs to the view model's scope, not to this activity
        // instance.
        offersViewModel.viewModelScope.launch {
            offersViewModel.refreshOffers()
        }
    }

    override fun onStart() {
        super.onStart()
        // The flag stays true only between onStart and onStop.
        AppVisibilityState.instance.visible.value = true
    }

    override fun onStop() {
        super.onStop()
        AppVisibilityState.instance.visible.value = false
    }
}
