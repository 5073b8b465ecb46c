/*
 * Both public methods go through request, which joins the login service's address, its package
 * path and the method name into a URL and sends an empty payload. It prefers the shared web client
 * and falls back to a new JHHttpClient when the context is not initialised. The reply is parsed as
 * a single string.
 */
package com.jh.common.login;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * Asks the login service for the SMS-centre number to text a password to, for registering
 * and for setting a new password.
 */
public class SMCenterService {

	/** The number registration texts go to; null when the service gives none. */
	public String requestRegSMSCode() {
		return request("GetRegSMSCode");
	}

	/** The number a new password is texted to; null when the service gives none. */
	public String requestChangePwdSMSCode() {
		return request("GetChangePwdSMSCode");
	}

	private String request(String method) {
		// For example, address A and path P with GetRegSMSCode give A/P/GetRegSMSCode.
		String serviceUrl = ILoginService.getAddress() + "/" + ILoginService.getPackageAddress1() + "/" + method;
		JHHttpClient client;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitialised context is not an error here; the request still goes out with a
			// fresh client.
			client = new JHHttpClient();
		}
		return GsonUtil.parseMessage(client.request(serviceUrl, ""), String.class);
	}
}
