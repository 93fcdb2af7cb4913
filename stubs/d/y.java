// HTTP layer that AdUtils calls: a call, enqueued on OkHttp.
package d;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class y implements e_2 {

    /** Copied in by AdUtils from the client's holder; not used. */
    public Object c;

    private final w client;
    private final z request;

    /** forWebSocket is not used. */
    public y(w client, z request, boolean forWebSocket) {
        this.client = client;
        this.request = request;
    }

    /** Enqueues the call; a response goes to callback, a failure is only logged. */
    public void a(final f_2 callback) {
        client.client.newCall(request.request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    callback.a(y.this, new b0(response));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("HttpCall", "call failed: " + call.request().url(), e);
            }
        });
    }
}
