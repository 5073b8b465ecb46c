package com.jh.net;

import com.jh.exception.JHException;

/**
 * The server could not be reached.
 */
public class JHConnectionException extends JHException {
}
