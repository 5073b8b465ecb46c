/*
 * Controller for the city-choosing screen, not an Activity itself, that fills its host
 * BaseActivity's layout with one button per default province plus one extra button. A click first
 * checks connectivity. If city paper data was loaded before, it goes straight to the newspaper or
 * hometown screen; otherwise it fetches province and city codes in the background, marks them in
 * the local database, and then continues through mHandler. The isOthers and provinceDTO fields
 * carry the clicked choice from onClick to that handler.
 */
package com.jh.news.activity;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.model.CityDTO;
import com.jh.news.model.HomeCity;
import com.jh.news.model.HomeProvince;
import com.jh.news.model.ProvinceDTO;
import com.jh.news.model.ReturnHomeProvinceDTO;
import com.jh.news.model.ReturnPartDTO;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 选择城市页面
 * 
 * 
 */
public class ChooseCityActivity {
	private BaseActivity activity;
	/**
	 * Sized one larger than the province list; the last slot holds the extra button.
	 */
	private Button[] buttons = null;
	/**
	 * Buttons take these ids in order, so the province list plus the extra button must not exceed
	 * eleven entries.
	 */
	private int[] buttonIds = { R.id.button11, R.id.button12, R.id.button13, R.id.button14, R.id.button21, R.id.button22,
			R.id.button23, R.id.button24, R.id.button31, R.id.button32, R.id.button43 };
	private ReturnPartDTO column = null;
	private List<ProvinceDTO> provinceDTOs;
	private boolean isOthers=false;
	private ProvinceDTO provinceDTO;
	private ReturnHomeProvinceDTO returnHomeProvinceDTO;
	public ChooseCityActivity(BaseActivity activity) {
		this.activity = activity;
		activity.setContentView(R.layout.activity_choose_city);
		provinceDTOs = ProvinceDTO.getDefaultProvinceDTOs();
		MyOnClickListener listener=new MyOnClickListener();
		buttons = new Button[provinceDTOs.size() + 1];
		// 获取加载button及设置监听
		for (int i = 0; i < provinceDTOs.size(); i++) {
			buttons[i] = (Button) activity.findViewById(buttonIds[i]);
			buttons[i].setText(provinceDTOs.get(i).getName());
			buttons[i].setTag(provinceDTOs.get(i));
			buttons[i].setOnClickListener(listener);
		}
		// The extra button gets the id just after the provinces; onClick treats it as the "others"
		// choice only if that id is button43, which happens when there are exactly ten default
		// provinces.
		buttons[provinceDTOs.size()] = (Button) activity.findViewById(buttonIds[provinceDTOs.size()]);
		buttons[provinceDTOs.size()].setOnClickListener(listener);
	}

	class MyOnClickListener implements View.OnClickListener {
		public MyOnClickListener(){
			
		}
		/**
		 * 检测网络是否可用
		 * 
		 * @return
		 */
		public boolean isNetworkAvailable(BaseActivity act) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivity = (ConnectivityManager) act
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					// Returns true as soon as any network reports CONNECTED; returns false if the
					// service or the network list is null, or if none is connected.
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
			return false;
		}
		
		@Override
		public void onClick(View v) {
			if(!isNetworkAvailable(activity)){
				activity.showNetWorkDialog();
				return;
			}
			// isOthers and provinceDTO are saved before any fetch, so the handler can finish the
			// same choice once the data arrives.
			if(v.getId()==R.id.button43){
				isOthers=true;
				//其它
				if(LoadingHelper.getHasCitysPaperInfo(activity)){
					ChooseHomeTownActivity.show(activity, ProvinceDTO.getDefaultProvinceDTO());					
				}else{
					getProvinceAndCity();
				}
			}else{
				try {
					isOthers=false;
					provinceDTO=(ProvinceDTO) v.getTag();
					// When the saved flag is set, the province's cities are read without a network
					// fetch and the first city's newspapers are opened.
					if(LoadingHelper.getHasCitysPaperInfo(activity)){
						List<CityDTO> cityDTOs=provinceDTO.getCityDTOs(activity, false);
						if(provinceDTO==null)
							return;
						if(cityDTOs==null)
							return;
						if(cityDTOs.size()<=0)
							return;
						ChooseNewspaperActivity.show(activity, cityDTOs.get(0));					
					}else{
						getProvinceAndCity();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void getProvinceAndCity(){
		// This is the app's own ProgressDialog type, separate from the android.app one used by
		// BaseActivity.
		final ProgressDialog progressDialog = new ProgressDialog(activity,true);
		progressDialog.setMessage("城市获取中...");
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseTask baseTask = new BaseTask() {
			
			@Override
			public void doTask() throws JHException {
				// Runs off the UI thread and only stores the parsed result in a field, which
				// success reads afterwards; if the web client is not set up, the exception is
				// printed and the field keeps its previous value.
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					client.setConnectTimeout(30 * 1000);
					client.setReadTimeout(30 * 1000);
					String colomns = client.requestGzip("http://news.example/AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryDemonstratePapers", "");
					if (colomns != null) {
						returnHomeProvinceDTO = GsonUtil.parseMessage(colomns, ReturnHomeProvinceDTO.class);						
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} 
			}
			
			@Override
			public void fail(String e) {
				// The dialog is dismissed on failure too, so it never stays on screen after the
				// task ends.
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
					
				super.fail(e);
			}
			@Override
			public void success() {
				if(returnHomeProvinceDTO!=null){
					if(returnHomeProvinceDTO.getProvinces()!=null&&returnHomeProvinceDTO.getProvinces().size()>0){
						StringBuffer sbBuffer=new StringBuffer();
						for (HomeProvince homeProvince : returnHomeProvinceDTO.getProvinces()) {
							if(TextUtils.isEmpty(homeProvince.getProvinceCode()))
								continue;
							// Each code is SQL-quoted and comma-joined, and empty codes are
							// skipped. For codes 11 and 12 the buffer becomes '11','12', and the
							// substring below drops the trailing comma, leaving '11','12'.
							sbBuffer.append(DatabaseUtils.sqlEscapeString(homeProvince.getProvinceCode()));
							sbBuffer.append(",");							
						}
						String codeLists=sbBuffer.toString();
						if(!TextUtils.isEmpty(codeLists)){
							codeLists=codeLists.substring(0, codeLists.length()-1);
							ProvinceDBHelper.getInstance().updateProvinceHasPaper(codeLists);
						}
					}
					if(returnHomeProvinceDTO.getCitys()!=null&&returnHomeProvinceDTO.getCitys().size()>0){
						StringBuffer sbBuffer=new StringBuffer();
						for (HomeCity homeCity : returnHomeProvinceDTO.getCitys()) {
							if(TextUtils.isEmpty(homeCity.getCityCode()))
								continue;
							sbBuffer.append(DatabaseUtils.sqlEscapeString(homeCity.getCityCode()));
							sbBuffer.append(",");							
						}
						String codeLists=sbBuffer.toString();
						// If every code was empty, the buffer stays empty and no database update
						// runs.
						if(!TextUtils.isEmpty(codeLists)){
							codeLists=codeLists.substring(0, codeLists.length()-1);
							ProvinceDBHelper.getInstance().updateCityHasPaper(codeLists);
						}
					
					}
					// Navigation is posted only when a result was parsed. When it was not, the
					// dialog simply closes and the user stays on this screen.
					mHandler.sendEmptyMessage(100);
				}
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				super.success();
			}
		};
		BaseExcutor baseExcutor = new BaseExcutor(baseTask);
		baseExcutor.execute(null);
		
	}
	
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds this
	 * object.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// Records that the data is loaded, so later clicks skip the network fetch.
				LoadingHelper.setHasCitysPaperInfo(activity, true);
				if(isOthers){
					ChooseHomeTownActivity.show(activity, ProvinceDTO.getDefaultProvinceDTO());
				}else{
					List<CityDTO> cityDTOs=provinceDTO.getCityDTOs(activity, false);
					if(provinceDTO!=null&&cityDTOs!=null&&cityDTOs.size()>0)
						ChooseNewspaperActivity.show(activity, cityDTOs.get(0));					
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
}
