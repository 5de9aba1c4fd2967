package state

import kotlinx.coroutines.flow.MutableStateFlow

class AppVisibilityState private constructor() {
    /** Whether the prize screen is started (on screen). */
    val visible = MutableStateFlow(false)

    companion object {
        val instance = AppVisibilityState()
    }
}
