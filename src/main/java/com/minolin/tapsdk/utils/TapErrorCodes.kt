package com.minolin.tapsdk.utils

/** The SDK's own error codes; errors sent by the page carry code 0. */
enum class TapErrorCodes(val code: Int, val description: String) {
    NOT_INITIALIZED(1, "The SDK is not initialized"),
    NETWORK_ERROR(2, "No internet connection"),
    SERVICE_UNAVAILABLE(3, "The service is unavailable"),
    INITIALIZATION_TIMEOUT(4, "The SDK initialization timed out"),
    MISSING_USER_IDENTIFIER(5, "No user identifier is set");

    fun errorMessage(): String = "Error $code: $description"
}
