package o40;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Charsets of the SDK's HTTP requests: {@link #b} encodes request bodies (HttpHelper). */
public final class d_2 {
    public static final Charset b = StandardCharsets.UTF_8;

    private d_2() {
    }
}
