// HTTP layer that AdUtils calls: charset and closing helpers, handed on to OkHttp.
package d.g0;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.internal.Util;

public final class c_2 {

    public static final Charset i = StandardCharsets.UTF_8;

    private c_2() {
    }

    /** The charset to read source with: the one its byte-order mark names, else charset. */
    public static Charset a(e.g source, Charset charset) {
        try {
            return Util.readBomAsCharset(source.source(), charset);
        } catch (IOException e) {
            return charset;
        }
    }

    /** Closes closeable, ignoring null and exceptions. */
    public static void a(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // closing quietly
        }
    }
}
