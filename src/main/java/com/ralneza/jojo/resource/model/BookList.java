package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Response of getBookList.
 */
public class BookList {

	/**
	 * Null when the response has no bookList key.
	 */
	@Expose
	private List<Book> bookList;

	public List<Book> getBookList() {
		return bookList;
	}

}
