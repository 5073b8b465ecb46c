package com.jh.common.bean;

/**
 * Answer of Logoff; nothing of it is read.
 */
public class LogOutInfo {
}
