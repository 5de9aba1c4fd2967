package common;

/** A backend request that failed: no answer, an error status or an answer that could not be read. */
public class NetworkException extends Exception {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
