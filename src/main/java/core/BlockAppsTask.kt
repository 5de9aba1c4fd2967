package core

import logging.Logger

/** Records the apps as blocked: the SDK no longer offers them. */
class BlockAppsTask(
    private val sdk: AppsPrizeSdk,
    private val appIds: List<String>,
) : Runnable {
    override fun run() {
        sdk.offersRepository().blockApps(appIds)
        Logger.log("BlockAppsTask: blocked $appIds")
    }
}
