/*
 * Callback receiving an integer result code and an accompanying text.
 */
package app.listener;

public interface ResultListener {
  public void onResult(int result, String info);
}
