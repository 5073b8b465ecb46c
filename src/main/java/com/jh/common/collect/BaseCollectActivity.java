/*
 * Records one visit per activity instance: a CollectUtil is created and started before the base
 * onCreate, and ended in onDestroy, which saves the record if collection is enabled.
 */
package com.jh.common.collect;

import android.os.Bundle;

import com.jh.app.util.BaseActivity;

/**
 * 为了实现数据收集而引入的基类，想要进行数据收集的activity都必须继承此类
 */

public abstract class BaseCollectActivity extends BaseActivity {

	private CollectUtil collectUtil;
	private String interfaceId;
	private BehaviourOperateDTO behavior;
	
	
	public void onCreate(Bundle savedInstanceState) {
		collectUtil = CollectUtil.newInstanceFromActivity(this);
		collectUtil.beginRecord();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if(collectUtil != null)
			collectUtil.endRecord();
		super.onDestroy();
	}
}
