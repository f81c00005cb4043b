/*
 * Every read returns whatever the caller's RowMapper makes of each joined row, so one query can
 * serve several result types.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

/**
 * The shelf (t_shelf), each row joined with the book's details.
 */
public interface IShelfDao {

	/**
	 * True when the shelf holds a row with this id.
	 */
	boolean isExist(String id);

	<T> T get(String id, RowMapper<T> mapper);

	/** The shelf's books, in the shelf's order. */
	<T> List<T> getAll(RowMapper<T> mapper);

	/** Puts the book on the shelf as not yet downloaded. */
	void insertOrUpdate(Book book);

	void setCompleted(String id);
}
