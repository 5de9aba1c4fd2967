package common;

/**
 * The backend's answer to the SDK's fraud check: status 1 when the device passed, 2 when it is
 * blocked. The status is stored (preference "m") as its code.
 */
public final class SdkFraudCheckingResponse {
    private SdkFraudCheckingResponse() {
    }

    /** The stored code of a status: the status number itself. */
    public static int toCode(int status) {
        return status;
    }
}
