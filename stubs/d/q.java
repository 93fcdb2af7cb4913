// HTTP layer that AdUtils calls: a form body, handed on to OkHttp's FormBody.
package d;

import java.util.List;

import okhttp3.FormBody;

public class q {

    final FormBody body;

    public q(List<String> encodedNames, List<String> encodedValues) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < encodedNames.size(); i++) {
            builder.addEncoded(encodedNames.get(i), encodedValues.get(i));
        }
        this.body = builder.build();
    }
}
