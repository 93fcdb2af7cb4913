// HTTP layer that AdUtils calls: a response body, handed on to OkHttp's ResponseBody.
package d;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class d0 {

    private final ResponseBody body;

    d0(ResponseBody body) {
        this.body = body;
    }

    /** The body's source. */
    public e.g k() {
        return new e.g(body.source());
    }

    /** The body's media type, or null when none. */
    public v j() {
        MediaType type = body.contentType();
        return type == null ? null : new v(type);
    }
}
