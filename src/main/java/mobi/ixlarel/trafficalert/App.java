/*
 * Application class for this build; after base setup it overrides the default speed unit with the
 * build's flag.
 */
package mobi.ixlarel.trafficalert;

import mobi.ixlarel.trafficalert.module.ModApp;

public class App extends ModApp {

	@Override
	public boolean isGradleDebugMode() { return BuildConfig.DEBUG; }
	
	@Override
	public void onCreate() {
		super.onCreate();

	    // change default speed unit
	    IsMPH = BuildConfig.MPH;
	}

}
