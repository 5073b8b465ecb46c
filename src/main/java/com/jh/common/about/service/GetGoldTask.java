/*
 * Fetches the logged-in user's account balance as a background task. execute hands the task to a
 * BaseExcutor, doTask posts the user id to the finance service and stores the balance as text, and
 * success passes it to the success(String) hook that subclasses override.
 */
package com.jh.common.about.service;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class GetGoldTask extends BaseTask {
	private BaseTask getGold;
	private String goldNum;
	public void execute() {
		BaseExcutor excutor = new BaseExcutor(this);
		excutor.execute(null);
	}

	@Override
	public void cancel() {
		if(getGold != null ){
			getGold.cancel();
		}
	}

	@Override
	public void doTask() throws JHException {
		JHHttpClient jhHttpClient = null;
		try {
			jhHttpClient = ContextDTO.getWebClient();
			String userId = ILoginService.getIntance().getLoginUserId();
			// With no logged-in user, no request is made and goldNum stays null, which success
			// still passes on.
			if (userId != null) {
				String url = "http://finance.appcenter.example/Acme.AMP.Finance.SV.AccountSV.svc/GetBalanceByOwnerId";
				String jsonString = "{\"ownerId\":\"" + userId + "\"}";
				String result = jhHttpClient.request(url, jsonString);
				ReturnGoldInfo info = GsonUtil.parseMessage(result,
						ReturnGoldInfo.class);
				// A reply flagged unsuccessful becomes a JHException carrying the server's Info
				// text.
				if (!info.isIsSuccess()) {
					throw new JHException(info.getInfo());
				}
				// The integer balance becomes text; for example, 250 gives "250".
				goldNum = info.getData() + "";
			}

		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
	}

	@Override
	public void success() {
		super.success();
		success(goldNum);
	}

/**
 * Empty by default; override it to receive the balance string.
 */
public void success(String goldNum){}

private static class ReturnGoldInfo {
	private String Info;
	private boolean IsSuccess;
	private int Data;

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}

	public int getData() {
		return Data;
	}

	public void setData(int data) {
		Data = data;
	}

}

}
