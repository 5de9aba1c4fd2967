package presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.io.IOException
import kotlinx.serialization.SerializationException
import logging.Logger
import q0.AppCampaign
import q0.AppCampaignsData

/** Loads the offers for the prize screen. */
interface OffersProvider {
    suspend fun offers(): AppCampaignsData
}

class OffersViewModel(private val provider: OffersProvider) : ViewModel() {

    // never equal: a reload is shown even when it equals the list before, whose waitingInstall
    // (outside the data class's equals) may differ
    var offers by mutableStateOf<List<AppCampaign>>(emptyList(), neverEqualPolicy())
        private set

    /** Reloads the offers; when they can't be had, the ones shown stay. */
    suspend fun refreshOffers() {
        try {
            offers = provider.offers().campaignsOrEmpty
        } catch (e: IOException) {
            Logger.log("OffersViewModel: offers not loaded: $e")
        } catch (e: SerializationException) {
            Logger.log("OffersViewModel: offers not read: $e")
        }
    }

    class OffersViewModelFactoryImpl(private val provider: OffersProvider) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = OffersViewModel(provider) as T
    }
}
