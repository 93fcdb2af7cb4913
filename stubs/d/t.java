// HTTP layer that AdUtils calls: a URL, handed on to OkHttp's HttpUrl.
package d;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;

public class t {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    final HttpUrl url;

    t(HttpUrl url) {
        this.url = url;
    }

    /** The encoded path. */
    public String b() {
        return url.encodedPath();
    }

    /** The encoded query, or null when there is none. */
    public String d() {
        return url.encodedQuery();
    }

    /**
     * Percent-encodes the characters of encodeSet, control characters, non-ASCII characters,
     * '%' unless alreadyEncoded, and '+' when plusIsSpace. strict and asciiOnly are not used.
     */
    public static String a(String input, String encodeSet, boolean alreadyEncoded, boolean strict,
                           boolean plusIsSpace, boolean asciiOnly, Charset charset) {
        Charset cs = charset != null ? charset : StandardCharsets.UTF_8;
        StringBuilder out = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            int n = Character.charCount(cp);
            boolean encode = cp < 0x20 || cp >= 0x7f
                    || encodeSet.indexOf(cp) >= 0
                    || (cp == '%' && !alreadyEncoded)
                    || (cp == '+' && plusIsSpace);
            if (encode) {
                for (byte by : input.substring(i, i + n).getBytes(cs)) {
                    out.append('%').append(HEX[(by >> 4) & 0xf]).append(HEX[by & 0xf]);
                }
            } else {
                out.appendCodePoint(cp);
            }
            i += n;
        }
        return out.toString();
    }

    public static class a_2 {

        public enum a_3 { SUCCESS, INVALID }

        private HttpUrl parsed;

        /** Parses url, resolved against base when base is not null. */
        public a_3 a(t base, String url) {
            parsed = base == null ? HttpUrl.parse(url) : base.url.resolve(url);
            return parsed != null ? a_3.SUCCESS : a_3.INVALID;
        }

        public t a() {
            if (parsed == null) {
                throw new IllegalStateException("no valid url parsed");
            }
            return new t(parsed);
        }
    }
}
