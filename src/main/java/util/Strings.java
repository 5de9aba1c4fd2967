package util;

/** String helpers shared by the SDK. */
public final class Strings {
    private Strings() {
    }

    /** A StringBuilder that starts with {@code start}. */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
