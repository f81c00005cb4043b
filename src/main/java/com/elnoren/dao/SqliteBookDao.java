/*
 * Stores six of a Book's fields as one row of T_Books.TABLE_NAME.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.dao.DbDescription.T_Books;
import com.elnoren.document.Book;

public class SqliteBookDao implements IBookDao {

	private final DbHelper helper;

	public SqliteBookDao(DbHelper helper) {
		this.helper = helper;
	}

	@Override
	public void insertOrUpdate(Book book) {
		ContentValues values = new ContentValues();
		values.put(T_Books.SSID, book.ssid);
		values.put(T_Books.BOOKTYPE, book.bookType);
		values.put(T_Books.TITLE, book.title);
		values.put(T_Books.SUBJECT, book.subject);
		values.put(T_Books.BOOK_SOURCE, book.book_source);
		values.put(T_Books.COVER, book.cover);
		// CONFLICT_REPLACE deletes a clashing row and inserts a new one, so columns not put here
		// return to their defaults instead of keeping old values.
		helper.getWritableDatabase().insertWithOnConflict(T_Books.TABLE_NAME,
				null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
