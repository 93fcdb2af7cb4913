// HTTP layer that AdUtils calls: a source, handed on to okio's BufferedSource.
package e;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import okio.BufferedSource;

public class g implements Closeable {

    private final BufferedSource source;

    public g(BufferedSource source) {
        this.source = source;
    }

    public BufferedSource source() {
        return source;
    }

    /** Reads the whole source as a string in charset. */
    public String a(Charset charset) {
        try {
            return source.readString(charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        try {
            source.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
