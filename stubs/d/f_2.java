// HTTP layer that AdUtils calls: the callback that gets a call's response.
package d;

public interface f_2 {

    void a(e_2 call, b0 response);
}
