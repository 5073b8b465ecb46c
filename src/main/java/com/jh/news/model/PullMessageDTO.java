package com.jh.news.model;

/**
 * No accessors exist, so these fields are reachable only through reflection.
 */
public class PullMessageDTO
{
	/**
	 * type 泛指推送通知的类型如0001 id 该通知的id 如新闻的id info 主要展示的内容，通常为标题
	 */
	private String type, id, info;

}
