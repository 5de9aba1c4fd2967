package com.minolin.tapsdk.state

/** The SDK's life: not started, loading the orchestrator page, ready, or failed. */
enum class SdkState { not_started_yet, initializing, initialized, initialization_failed }
