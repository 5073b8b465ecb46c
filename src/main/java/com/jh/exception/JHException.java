/*
 * Base unchecked exception of the app, carrying an optional message.
 */
package com.jh.exception;

/**
 * Unchecked failure of a task or a service call; its message is what the user is told.
 */
public class JHException extends RuntimeException {

	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}
}
