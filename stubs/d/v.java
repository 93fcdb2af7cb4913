// HTTP layer that AdUtils calls: a media type, handed on from OkHttp's MediaType.
package d;

import okhttp3.MediaType;

public class v {

    /** The charset name of the media type, or null when it names none. */
    public final String b;

    v(MediaType type) {
        this.b = type.parameter("charset");
    }
}
