package com.gartetor;

import com.google.inject.AbstractModule;

import roboguice.RoboGuice;

/**
 * Sets up RoboGuice's injector for the application after the base start-up has run.
 */
public class GarteTorRoboApplication extends BaseRoboApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
				RoboGuice.newDefaultRoboModule(this), new AppModule());
	}

	private static class AppModule extends AbstractModule {
		@Override
		protected void configure() {
		}
	}
}
