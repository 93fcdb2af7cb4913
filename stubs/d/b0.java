// HTTP layer that AdUtils calls: a response, handed on from OkHttp's Response.
package d;

import okhttp3.Response;

public class b0 {

    public final int c_3;
    public final d0 g;

    b0(Response response) {
        this.c_3 = response.code();
        this.g = new d0(response.body());
    }
}
