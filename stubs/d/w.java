// HTTP layer that AdUtils calls: the client, handed on to OkHttp.
package d;

import okhttp3.OkHttpClient;

public class w {

    public final p g_3 = new p();

    final OkHttpClient client;

    public w(b_2 builder) {
        this.client = builder.builder.build();
    }

    public static class b_2 {

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    }
}
