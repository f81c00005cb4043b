/*
 * One write, which stores a book's details by adding or replacing its row.
 */
package com.elnoren.dao;

import com.elnoren.document.Book;

/**
 * The books' details (t_books).
 */
public interface IBookDao {

	void insertOrUpdate(Book book);
}
