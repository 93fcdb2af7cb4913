// HTTP layer that AdUtils calls: a request, handed on to OkHttp's Request.
package d;

import okhttp3.Request;

public class z {

    final Request request;

    z(Request request) {
        this.request = request;
    }

    public static class a_2 {

        private final Request.Builder builder = new Request.Builder();

        public a_2 a(t url) {
            builder.url(url.url);
            return this;
        }

        public a_2 a(String method, q body) {
            builder.method(method, body == null ? null : body.body);
            return this;
        }

        public z a() {
            return new z(builder.build());
        }
    }
}
