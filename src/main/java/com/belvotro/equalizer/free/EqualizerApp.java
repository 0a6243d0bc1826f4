/*
 * Application subclass whose constructor and onCreate only defer to the superclass.
 */
package com.belvotro.equalizer.free;

import android.app.Application;

public class EqualizerApp extends Application {

	public EqualizerApp() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
