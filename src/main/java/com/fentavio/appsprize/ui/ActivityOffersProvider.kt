package com.fentavio.appsprize.ui

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import presentation.OffersProvider
import q0.AppCampaignsData
import repository.OffersRepositoryFactory

/** The activity's offers, loaded off the main thread from a repository of [factory]. */
class ActivityOffersProvider(
    private val factory: OffersRepositoryFactory,
    private val activity: Activity,
) : OffersProvider {
    private val repository by lazy { factory.create() }

    override suspend fun offers(): AppCampaignsData = withContext(Dispatchers.IO) { repository.loadOffers() }
}
