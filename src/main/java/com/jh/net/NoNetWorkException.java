package com.jh.net;

/**
 * The device has no connected network.
 */
public class NoNetWorkException extends JHIOException {

	public NoNetWorkException() {
		super("no network");
	}
}
