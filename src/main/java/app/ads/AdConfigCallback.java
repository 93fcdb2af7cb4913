/*
 * Defines the three-way outcome that AdUtils.loadAdConfig reports after its ad configuration
 * request.
 */
package app.ads;

public interface AdConfigCallback {

    void onSuccess();

    void onError();

    void onComplete();
}
