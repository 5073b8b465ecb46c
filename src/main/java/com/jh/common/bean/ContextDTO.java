/*
 * Keeps the login state in static fields shared by the whole process. setContext parses the login
 * JSON into a ReturnInfo and keeps its ContextDTO together with the raw text. getWebClient and
 * getUserId call ILoginService.validateLogin when no context exists and then check again. The
 * other getters only read the fields.
 */
package com.jh.common.bean;

import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * The login context: the session the backend handed out at login, kept as its JSON, and the
 * web client that speaks for its user. Without a context, the client and the user id first get
 * a session as ILoginService.validateLogin does.
 */
public class ContextDTO {

	private String SessionId;
	private String UserId;
	private String UserName;

	private static ContextDTO current;
	private static String originString;

	/** Stores the login answer as the current context; null clears it. */
	public static synchronized void setContext(String loginJson) throws UnsupportedEncodingException {
		if (loginJson == null) {
			current = null;
			originString = null;
			return;
		}
		ReturnInfo info = GsonUtil.parseMessage(loginJson, ReturnInfo.class);
		// If parsing yields null or an answer with no ContextDTO, current is null while
		// originString still holds the text. Then hasContextString is true while contextInit is
		// false.
		current = info == null ? null : info.getContextDTO();
		originString = loginJson;
	}

	/**
	 * A new client for calls that speak for the session's user; new each time, as callers set
	 * their own timeouts on it.
	 */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (!contextInit()) {
			ILoginService.getIntance().validateLogin();
		}
		// Checked again because validateLogin can return without setting a context. In that case
		// the caller gets UnInitiateException.
		if (!contextInit()) {
			throw new UnInitiateException();
		}
		return new JHHttpClient() {
			@Override
			protected String getUserId() {
				// Reads the id each time it is asked, so the client follows later context changes.
				return ContextDTO.getUserId();
			}
		};
	}

	public static String getOriginString() {
		return originString;
	}

	public static boolean hasContextError() {
		// Stricter than contextInit: a context whose UserId is null or empty also counts as an
		// error.
		return current == null || current.UserId == null || current.UserId.length() == 0;
	}

	public static boolean hasContextString() {
		return originString != null && originString.length() > 0;
	}

	public static boolean contextInit() {
		return current != null;
	}

	public static String getUserId() {
		if (!contextInit()) {
			try {
				ILoginService.getIntance().validateLogin();
			} catch (UnInitiateException e) {
				return null;
			}
		}
		ContextDTO c = current;
		// current is read once into a local, so a concurrent setContext(null) cannot null it
		// between the check and the read.
		return c == null ? null : c.UserId;
	}

	public static String getUserName() {
		ContextDTO c = current;
		return c == null ? null : c.UserName;
	}

	public static String getCurrentSessionId() {
		ContextDTO c = current;
		return c == null ? null : c.SessionId;
	}

	/** No login context yet. */
	public static class UnInitiateException extends Exception {
	}

	/** The login answer. */
	public static class ReturnInfo {
		private boolean IsSuccess;
		private String Message;
		private ContextDTO ContextDTO;

		public boolean isIsSuccess() {
			return IsSuccess;
		}

		public String getMessage() {
			return Message;
		}

		public ContextDTO getContextDTO() {
			return ContextDTO;
		}
	}
}
