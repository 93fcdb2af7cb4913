/*
 * Callback receiving a single integer status value from its caller.
 */
package app.listener;

public interface StatusListener {
  public void onStatus(int status);
}
