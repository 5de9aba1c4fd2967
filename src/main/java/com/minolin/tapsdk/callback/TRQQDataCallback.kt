package com.minolin.tapsdk.callback

import com.minolin.tapsdk.models.QQPayload

/** Gets the quick-question data the page sends. */
interface TRQQDataCallback {
    fun onQuickQuestionDataReceived(data: QQPayload)
}
