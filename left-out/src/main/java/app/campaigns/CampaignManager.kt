/*
 * Keeps three stores in step: the stored campaign list, per-app state records and per-app enabled
 * flags. syncCampaigns merges incoming campaigns with the stored list, refreshes enabled flags,
 * selects records, then stores a filtered list. buildSnapshot attaches record info to stored
 * campaigns and reports enabled apps and events. The pending field holds the records read by the
 * last sync so that flushPending can write them back. Stores and helpers are created lazily on
 * first use.
 */
package app.campaigns

import android.content.Context
import o0.CampaignConfig
import q0.Campaign
import q0.CampaignListState
import q0.CampaignSnapshot
import q0.StateRecord
import s0.AppStatusStore
import s0.CampaignListStore
import s0.StateStore
import s0.pruneStaleRecords

internal class CampaignManager(
    private val context: Context,
    private val config: CampaignConfig
) {

    private val stateStore by lazy { StateStore(context, config.storage) }

    private val campaignListStore by lazy { CampaignListStore(context, config.storage) }

    private val appStatusStore by lazy { AppStatusStore(context, config.storage) }

    val appStatus: AppStatusStore
        get() = appStatusStore

    private val selector by lazy { CampaignSelector(context) }

    private val resolver by lazy { IdResolver(context) }

    /**
     * Set only by syncCampaigns and cleared by flushPending.
     */
    private var pending: List<StateRecord>? = null

    /**
     * Only apps with no status entry are disabled; apps that already have an entry keep their
     * flag.
     */
    fun disableMissingApps(appIds: List<String>) {
        val known = appStatus.statuses()?.keys.orEmpty().toSet()

        appIds.filter { it !in known }.forEach { appId ->
            appStatus.setEnabled(appId, false)
        }
    }

    fun saveCampaign(campaign: Campaign) {
        val comparator = InvertedCampaignComparator()
        // Stored campaigns are ordered priority-first, and the kept ones stay in that order behind
        // the new one.
        val current = campaignListStore.state()?.campaigns()?.sortedWith(comparator).orEmpty()
        val others = current.filter { it.id() != campaign.id() }
        // Any stored campaign with the same id is replaced by this persistent copy, placed at the
        // front.
        val persistentCampaign = campaign.duplicate().apply { setPersistent(true) }
        val now = System.currentTimeMillis()

        // Adds a zero-length record in which start and end are both the save time.
        stateStore.addRecord(
            StateRecord(
                appId = campaign.appId(),
                campaignId = campaign.id(),
                startTime = now,
                endTime = now
            )
        )
        campaignListStore.saveState(CampaignListState(listOf(persistentCampaign) + others))
    }

    fun disableApps(appIds: List<String>) {
        appIds.forEach { appId ->
            appStatus.setEnabled(appId, false)
            // Disabling an app also drops its state record.
            stateStore.removeRecord(appId)
        }
    }

    fun syncCampaigns(incomingCampaigns: List<Campaign>): List<Campaign> {
        val comparator = InvertedCampaignComparator()
        val current = campaignListStore.state()?.campaigns()?.sortedWith(comparator).orEmpty()
        val currentIds = current.map { it.id() }.toSet()
        // The stored copy wins on an id clash. For example, incoming [A(priority), B] and stored
        // [B', C(priority)] merge to [A, B', C]; the stable sort then gives [B', A, C].
        val merged = incomingCampaigns.filter { it.id() !in currentIds } + current
        val sorted = merged.sortedWith(CampaignComparator())

        resolver.resolve(sorted.map { it.id() }).forEach { appId ->
            appStatusStore.setEnabled(appId, stateStore.isActive(appId))
        }

        val statusMap = appStatus.statuses().orEmpty()
        // Records are read before pruning, so this list can still contain records that pruning
        // removes.
        val records = stateStore.records()?.also { stateStore.pruneStaleRecords() }.orEmpty()
        pending = records

        // A record counts as active only when its app's flag is true; false or missing flags make
        // it stale.
        val (activeRecords, staleRecords) = records.partition { statusMap[it.appId()] == true }
        val selected = selector.select(activeRecords)
        val selectedInfo = selected.map { it.info() }.associateBy { it.campaignId() }

        stateStore.replaceRecords(selected + staleRecords)

        // Statuses are read again because the loop above may have changed them.
        val latestStatusMap = appStatus.statuses().orEmpty()
        val disabled = latestStatusMap.filterValues { !it }.keys.toSet()
        val archived = latestStatusMap.filterValues { it }.keys.toSet()

        sorted.forEach { campaign ->
            selectedInfo[campaign.id()]?.let { info -> campaign.setAppInfo(info) }
        }

        // Campaign ids are checked against the app-status keys. apply changes the same campaign
        // objects, so the returned list shares them.
        val visible = sorted
            .filter { it.id() !in disabled }
            .map { campaign ->
                campaign.apply {
                    setPersistent(isPersistent() && id() !in archived)
                }
            }

        // Only campaigns that were dismissed or are still persistent are stored
        val finalList = visible.filter { it.dismissal() != null || it.isPersistent() }

        campaignListStore.saveState(CampaignListState(finalList))

        // Returns every visible campaign, including those not stored.
        return visible
    }

    fun buildSnapshot(): CampaignSnapshot {
        val ordered = campaignListStore.state()?.campaigns()
            ?.sortedWith(InvertedCampaignComparator())
            .orEmpty()

        val records = stateStore.records()?.also { stateStore.pruneStaleRecords() }.orEmpty()
        val infoMap = records.map { it.info() }.associateBy { it.campaignId() }

        ordered.forEach { campaign ->
            infoMap[campaign.id()]?.let { info ->
                campaign.setAppInfo(info)
            }
        }

        // Reports only apps whose flag is true.
        val enabledApps = appStatusStore.statuses()?.filterValues { it }?.keys.orEmpty().toList()
        val events = ordered.mapNotNull { it.event() }

        // Rewrites the list in priority-first order, with info attached.
        campaignListStore.saveState(CampaignListState(ordered))
        stateStore.replaceRecords(records)

        return CampaignSnapshot(
            applications = enabledApps,
            events = events,
            device = deviceInfo(context, config),
            sdk = sdkInfo(context, config)
        )
    }

    fun flushPending() {
        // Does nothing if no sync has run since the last flush.
        val pending = pending ?: return
        stateStore.replaceRecords(pending)
        this.pending = null
    }
}
