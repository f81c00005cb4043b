/*
 * Tests SqliteSearchHistoryDao over the CultureDbAdapter database. Rows are keyed by keyword and
 * channel and read back newest search time first, either overall or per channel. They are updated
 * and deleted by that key. An existing table stored under another version gains its missing
 * columns when the database is opened.
 */
package com.gartetor.wenhuatong.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.document.SearchHistory;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteSearchHistoryDaoTest {

	private Context context;

	@Before
	public void forgetTheSingleInstances() throws Exception {
		context = RuntimeEnvironment.getApplication();
		for (Class<?> type : new Class<?>[] { CultureDbAdapter.class, SqliteSearchHistoryDao.class }) {
			Field instance = type.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private static SearchHistory history(String keyword, int channel, long time) {
		SearchHistory history = new SearchHistory();
		history.setKeyword(keyword);
		history.setChannel(channel);
		history.setCount(1);
		history.setSearchTime(time);
		return history;
	}

	@Test
	public void keepsTheSearchHistoryByChannelNewestFirst() {
		SqliteSearchHistoryDao dao = SqliteSearchHistoryDao.getInstance(context);
		assertTrue(dao.insert(history("opera", 1, 100)));
		assertTrue(dao.insert(history("museum", 1, 300)));
		assertTrue(dao.insert(history("opera", 2, 200)));

		// exist matches keyword and channel only, so the time 0 given here plays no part.
		assertTrue(dao.exist(history("opera", 2, 0)));
		assertFalse(dao.exist(history("museum", 2, 0)));
		List<SearchHistory> all = dao.get();
		// All rows come newest first: museum at 300, opera channel 2 at 200, opera channel 1 at
		// 100.
		assertEquals("museum", all.get(0).getKeyword());
		assertEquals(200, all.get(1).getSearchTime());
		assertEquals(3, all.size());
		// Channel 1 alone keeps the same order, so opera at 100 comes second.
		List<SearchHistory> first = dao.get(1);
		assertEquals(2, first.size());
		assertEquals("opera", first.get(1).getKeyword());

		SearchHistory again = history("opera", 1, 400);
		again.setCount(2);
		// Update finds the row by keyword and channel and stores count 2 and time 400, moving it
		// to the front of channel 1. Channel 2's opera keeps 200, and an unknown keyword updates
		// nothing and returns false.
		assertTrue(dao.update(again));
		assertEquals(2, dao.get(1).get(0).getCount());
		assertEquals(200, dao.get(2).get(0).getSearchTime());
		assertFalse(dao.update(history("library", 1, 0)));

		// Delete returns whether a row was removed. A second delete of the same pair, or deleting
		// everything from an empty table, returns false.
		assertTrue(dao.delete(2, "opera"));
		assertFalse(dao.delete(2, "opera"));
		assertTrue(dao.exist(history("opera", 1, 0)));
		// Channel 1 held the last rows, so clearing it empties the table.
		assertTrue(dao.delete(1));
		assertTrue(dao.get().isEmpty());
		assertFalse(dao.delete());
	}

	@Test
	public void openingADatabaseOfAnotherVersionAddsTheMissingColumns() {
		// Creates the database by hand with a two-column search_history table, one row and version
		// 2, before the DAO first opens it.
		SQLiteDatabase old = context.openOrCreateDatabase(CultureDbDescription.DBName, 0, null);
		old.execSQL("CREATE TABLE search_history(keyword text,channel integer)");
		old.execSQL("INSERT INTO search_history VALUES('opera', 1)");
		old.setVersion(2);
		old.close();

		SqliteSearchHistoryDao dao = SqliteSearchHistoryDao.getInstance(context);
		Cursor cursor = CultureDbAdapter.getInstance(context).getReadableDatabase()
				.rawQuery("pragma table_info (search_history)", null);
		// Opening adds columns to reach 4 while keeping the old row, so one insert makes 2 rows.
		assertEquals(4, cursor.getCount());
		cursor.close();
		assertTrue(dao.insert(history("museum", 1, 5)));
		assertEquals("museum", dao.get(1).get(0).getKeyword());
		assertEquals(2, dao.get().size());
	}
}
