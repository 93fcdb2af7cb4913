/*
 * Ad config callback that sets the splash screen's adReady flag on error, success or completion
 * alike, so any outcome counts as ready.
 */
package app.splash;

import app.ads.AdConfigCallback;

import cn.calvitec.aout2.splash.ScreenSplash2;

public class ScreenSplash2Callback implements AdConfigCallback {
	public final ScreenSplash2 splash;

	@Override
	public void onError() {
		splash.adReady = true;
	}

	@Override
	public void onSuccess() {
		splash.adReady = true;
	}

	@Override
	public void onComplete() {
		splash.adReady = true;
	}

	public ScreenSplash2Callback(ScreenSplash2 splash) {
		this.splash = splash;
	}
}
