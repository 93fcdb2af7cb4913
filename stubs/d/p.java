// HTTP layer that AdUtils calls: a plain holder whose value AdUtils copies into a call.
package d;

public class p {

    public Object a;
}
