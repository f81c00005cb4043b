/*
 * Shelf rows are joined with book rows on SSID, and every read runs through query(), which hands
 * each row to a RowMapper. BOOK_INFO_MAPPER turns a joined row into a Book. insertOrUpdate writes
 * the book's details first and then its shelf row. setCompleted only flips the download flag and
 * the update time.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.dao.DbDescription.T_Books;
import com.elnoren.dao.DbDescription.T_Shelf;
import com.elnoren.document.Book;

import java.util.ArrayList;
import java.util.List;

public class SqliteShelfDao implements IShelfDao {

	/**
	 * SELECT * over both tables returns SSID twice; the join condition makes the two values equal,
	 * so whichever one getColumnIndex picks is correct.
	 */
	private static final String JOIN = "SELECT * FROM " + T_Shelf.TABLE_NAME
			+ " s JOIN " + T_Books.TABLE_NAME + " b ON s." + T_Shelf.SSID
			+ " = b." + T_Books.SSID;

	/**
	 * Needs columns from both tables, so it fits only rows produced by JOIN.
	 */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) {
			Book book = new Book();
			book.setSsid(c.getString(c.getColumnIndex(T_Shelf.SSID)));
			book.completed = c.getInt(c.getColumnIndex(T_Shelf.DOWNLOAD_COMPLETED));
			book.bookProtocol = c.getString(c.getColumnIndex(T_Shelf.BOOK_PROTOCOL));
			book.classify = c.getString(c.getColumnIndex(T_Shelf.CLASSIFY));
			book.bookType = c.getInt(c.getColumnIndex(T_Books.BOOKTYPE));
			book.title = c.getString(c.getColumnIndex(T_Books.TITLE));
			book.subject = c.getString(c.getColumnIndex(T_Books.SUBJECT));
			book.book_source = c.getInt(c.getColumnIndex(T_Books.BOOK_SOURCE));
			book.cover = c.getString(c.getColumnIndex(T_Books.COVER));
			return book;
		}
	};

	private final DbHelper helper;
	private final IBookDao bookDao;

	public SqliteShelfDao(DbHelper helper, IBookDao bookDao) {
		this.helper = helper;
		this.bookDao = bookDao;
	}

	@Override
	public boolean isExist(String id) {
		// A null id gives false without querying; otherwise the matching shelf rows are counted.
		return id != null
				&& DatabaseUtils.queryNumEntries(helper.getReadableDatabase(),
						T_Shelf.TABLE_NAME, T_Shelf.SSID + " = ?",
						new String[] { id }) > 0;
	}

	@Override
	public <T> T get(String id, RowMapper<T> mapper) {
		// The id goes in as a bind argument. When several rows match, the first is returned; when
		// none match, null is returned.
		List<T> list = query(JOIN + " WHERE s." + T_Shelf.SSID + " = ?",
				new String[] { id }, mapper);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public <T> List<T> getAll(RowMapper<T> mapper) {
		return query(JOIN + " ORDER BY s." + T_Shelf.DEFAULT_SORT_ORDER, null,
				mapper);
	}

	private <T> List<T> query(String sql, String[] args, RowMapper<T> mapper) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
		// The cursor closes even when a mapper throws, and each row reaches the mapper once, in
		// cursor order.
		try {
			while (cursor.moveToNext()) {
				list.add(mapper.mapRow(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public void insertOrUpdate(Book book) {
		// The book's details go in first, so the join finds them once the shelf row exists.
		bookDao.insertOrUpdate(book);
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(T_Shelf.SSID, book.ssid);
		// Always 0, so adding again a book that was already completed marks it as not downloaded.
		values.put(T_Shelf.DOWNLOAD_COMPLETED, 0);
		values.put(T_Shelf.BOOK_PROTOCOL, book.bookProtocol);
		values.put(T_Shelf.CLASSIFY, book.classify);
		// ORDER is set to the current time, so a book added again moves to a new place in the sort
		// order; REPLACE also resets its insert time.
		values.put(T_Shelf.ORDER, now);
		values.put(T_Shelf.INSERTTIME, now);
		values.put(T_Shelf.UPDATETIME, now);
		helper.getWritableDatabase().insertWithOnConflict(T_Shelf.TABLE_NAME,
				null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void setCompleted(String id) {
		ContentValues values = new ContentValues();
		values.put(T_Shelf.DOWNLOAD_COMPLETED, 1);
		values.put(T_Shelf.UPDATETIME, System.currentTimeMillis());
		// Changes only the row with this id; an unknown id changes nothing and raises no error.
		helper.getWritableDatabase().update(T_Shelf.TABLE_NAME, values,
				T_Shelf.SSID + " = ?", new String[] { id });
	}
}
