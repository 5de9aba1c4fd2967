package core

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import repository.OffersRepository
import repository.OffersRepositoryFactory

/** The AppsPrize SDK's one instance (per application): its backend setting, offers and task thread. */
class AppsPrizeSdk private constructor(private val context: Context) {

    private val repository by lazy { OffersRepositoryFactory(context).create() }
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** The SDK works once the app names its AppsPrize backend (manifest meta-data [KEY_BASE_URL]). */
    val isEnabled: Boolean
        get() = baseUrl(context) != null

    fun offersRepository(): OffersRepository = repository

    fun taskExecutor(): ExecutorService = executor

    companion object {
        /** Manifest `<meta-data>` (application) holding the backend's base address. */
        const val KEY_BASE_URL = "com.fentavio.appsprize.BASE_URL"

        private var instance: AppsPrizeSdk? = null

        @Synchronized
        fun getInstance(context: Context): AppsPrizeSdk {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: AppsPrizeSdk(app).also { instance = it }
        }

        internal fun baseUrl(context: Context): String? =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(KEY_BASE_URL)?.takeIf { it.isNotBlank() }
    }
}
