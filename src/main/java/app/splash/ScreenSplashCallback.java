/*
 * Whatever the ad configuration reports, error, success or completion, this callback marks the
 * given splash screen's adReady flag true.
 */
package app.splash;

import app.ads.AdConfigCallback;

import cn.calvitec.aout2.splash.ScreenSplash;

public class ScreenSplashCallback implements AdConfigCallback {
	public final ScreenSplash splash;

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

	public ScreenSplashCallback(ScreenSplash splash) {
		this.splash = splash;
	}
}
