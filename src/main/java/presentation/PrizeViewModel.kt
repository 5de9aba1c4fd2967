package presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import q0.AppCampaign
import repository.OffersRepository

/** Opens an address for the prize screen (the activity starts a viewer for it). */
interface PrizeNavigator {
    fun openUrl(url: String)
}

class PrizeViewModel(
    private val repository: OffersRepository,
    private val navigator: PrizeNavigator,
) : ViewModel() {

    /** The chosen offer's tracking address is opened; the campaign then waits for its app's install. */
    fun chooseOffer(campaign: AppCampaign) {
        repository.waitForInstall(campaign.appId)
        navigator.openUrl(campaign.trackingUrl)
    }

    class PrizeViewModelFactoryImpl(
        private val repository: OffersRepository,
        private val navigator: PrizeNavigator,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PrizeViewModel(repository, navigator) as T
    }
}
