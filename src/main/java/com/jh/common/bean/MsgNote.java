/*
 * Has public fields and no accessors; callers write content, appid and msgid directly.
 */
package com.jh.common.bean;

/**
 * A pushed message as the status bar shows it.
 */
public class MsgNote {

	public String content;
	public String appid;
	public String msgid;
}
