package com.jh.net;

import com.jh.exception.JHException;

/**
 * A call that needs a login context was made without one.
 */
public class JHPermissionException extends JHException {
}
