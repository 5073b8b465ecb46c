/*
 * An I/O failure raised before any request, with a fixed message.
 */
package com.jh.net;

/**
 * The device has no connected network.
 */
public class NoNetWorkException extends JHIOException {

	public NoNetWorkException() {
		super("网络不可用，请检查网络连接");
	}
}
