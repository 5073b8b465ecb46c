package com.jh.common.bean;

/**
 * Answer of CheckUpdateApp as the login service reads it; nothing of it is read.
 */
public class RedUpdateVersion {
}
