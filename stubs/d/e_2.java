// HTTP layer that AdUtils calls: the call type handed to a callback.
package d;

public interface e_2 {
}
