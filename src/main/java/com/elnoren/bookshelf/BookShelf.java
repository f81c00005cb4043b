/*
 * Each onResume reloads the shelf through the injected IShelfDao and fills the list with titles in
 * the same order as books, so a row's position indexes books directly. onCreate runs injection by
 * hand, and shelfDao must be set before onResume reads it. A click opens only a book whose
 * completed flag is 1, and only when Util.getOpenIntent returns an intent.
 */
package com.elnoren.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.Util;
import com.gartetor.bookstore.R;
import com.google.inject.Inject;

import java.util.List;

import roboguice.RoboGuice;

/**
 * The shelf: lists its books by title; a downloaded book opens in the reader.
 */
public class BookShelf extends DefaultFragmentActivity implements
		AdapterView.OnItemClickListener {

	@Inject
	IShelfDao shelfDao;

	private ListView lvBooks;
	private List<Book> books;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RoboGuice.getInjector(this).injectMembers(this);
		setContentView(R.layout.book_shelf);
		lvBooks = (ListView) findViewById(R.id.lvBooks);
		lvBooks.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so books added or completed while another screen was in front
		// show up on return.
		books = shelfDao.getAll(SqliteShelfDao.BOOK_INFO_MAPPER);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		for (Book book : books) {
			adapter.add(book.title);
		}
		lvBooks.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Book book = books.get(position);
		Intent intent = book.completed == 1 ? Util.getOpenIntent(true, this,
				book) : null;
		if (intent != null) {
			startActivity(intent);
		}
	}
}
