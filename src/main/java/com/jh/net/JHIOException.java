/*
 * Unchecked I/O failure whose message is meant for the user.
 */
package com.jh.net;

import com.jh.exception.JHException;

/**
 * A request that could not be sent or whose answer could not be read.
 */
public class JHIOException extends JHException {

	public JHIOException(String message) {
		super(message);
	}
}
