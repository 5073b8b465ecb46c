/*
 * The request body that names the app whose share text is fetched.
 */
package com.jh.common.about.view;

/**
 * Body of GetShareContentInfos: the app whose share text is asked for.
 */
public class ShareReq {

	private String AppId;

	public ShareReq(String appId) {
		AppId = appId;
	}
}
