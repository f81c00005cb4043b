/*
 * Lets the base application start first, then installs the default RoboGuice module plus AppModule
 * as the application injector. AppModule opens one DbHelper and binds fixed instances, so every
 * injection gets the same DAOs.
 */
package com.gartetor;

import android.content.Context;

import com.elnoren.dao.DbHelper;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import roboguice.RoboGuice;

/**
 * Sets up RoboGuice's injector for the application after the base start-up has run.
 */
public class GarteTorRoboApplication extends BaseRoboApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
				RoboGuice.newDefaultRoboModule(this), new AppModule(this));
	}

	/** The shelf and book DAOs on one database, and the device's unique id. */
	private static class AppModule extends AbstractModule {

		private final Context context;

		AppModule(Context context) {
			this.context = context;
		}

		@Override
		protected void configure() {
			DbHelper helper = new DbHelper(context);
			IBookDao bookDao = new SqliteBookDao(helper);
			bind(IBookDao.class).toInstance(bookDao);
			// The shelf DAO gets the same book DAO bound above, so both share one helper and one
			// database.
			bind(IShelfDao.class).toInstance(new SqliteShelfDao(helper, bookDao));
			// Injected wherever a String is asked for with @Named("uniqueId").
			bind(String.class).annotatedWith(Names.named("uniqueId")).toInstance(UNIQUE_ID);
		}
	}
}
