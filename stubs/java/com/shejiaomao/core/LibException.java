/* Replacement of the maker's library (com.shejiaomao), not the real thing: a service failure. */
package com.shejiaomao.core;

public class LibException extends Exception {
	private static final long serialVersionUID = 1L;

	public LibException(String message, Throwable cause) {
		super(message, cause);
	}
}
