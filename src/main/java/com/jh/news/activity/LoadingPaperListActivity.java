/*
 * Lets the user pick papers from a full list fetched through PaperListHelper and saves the picks
 * as the user's paper list. onCreate shows a progress dialog and starts the query. The query's
 * callback first pre-checks those of the user's current papers that the returned list contains. It
 * then builds a letter-to-position index from each name's first spelling letter, and only after
 * that wires the item clicks, the letter bar and the adapter. Checked papers live in myPaperIds,
 * which both the click listener and getView read. A floating overlay window shows the touched
 * letter and hides itself after a delay. The overlay is added in onCreate and onRestart and
 * removed in onStop.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.model.PaperListHelper;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.User;
import com.jh.news.view.PaperListAlphaView;
import com.jh.news.view.PaperListChinese2Pinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadingPaperListActivity extends BaseActivity implements PaperListAlphaView.onAlphaChangedListener {
	/**
	 * This is the section key for names whose first spelling character is not an ASCII letter.
	 */
	private static final String OTHERSYMBOL = "#";
	
	/**
	 * These are the ASCII bounds of 'a' to 'z' and 'A' to 'Z'; a first character outside both
	 * ranges is grouped under OTHERSYMBOL.
	 */
	private static final int ASCIILOWERCASE1 = 97;
	
	private static final int ASCIILOWERCASE2 = 122;
	
	private static final int ASCIIUPPERCASE1 = 65;
	
	private static final int ASCIIUPPERCASE2 = 90;
	
	private static final int ASCIITOTAL = 127;
	
	/**
	 * The overlay stays visible for this many milliseconds after the last letter change.
	 */
	private static final int TIMEOFDELAY = 700;
	
	private Button savebt = null;

	private TextView titleTextView = null;

	private HashMap<Integer, Boolean> isSelected = null;

	private ListView listView;

	private PaperListHelper paperListHelper = null;

	private List<ReturnPaperDTO> myReturnPaperDTO = null;

	private HashMap<String, Integer> sectionIndexer = null;

	/**
	 * Maps paper id to paper for every checked row. Insertion order is kept, so savePaper stores
	 * the pre-checked papers first and then the others in the order they were checked.
	 */
	private Map<String, ReturnPaperDTO> myPaperIds;

	private Button backBt = null;

	private Context mContext;

	private PaperListAlphaView alphaView;// 此处为你的自定义view

	private TextView overlay;
	private OverlayThread overlayThread;
	private WindowManager windowManager;
	private ListAdapter adapter;

	/**
	 * Holds the first letter of each row at the same index as in myReturnPaperDTO, so entry i-1
	 * can be compared with entry i.
	 */
	private List<String> firstLetter = new ArrayList<String>();

	public static void show(Activity activity) {
		Intent logintent = new Intent(activity, LoadingPaperListActivity.class);
		// The caller's onActivityResult receives request code 1000 when this activity finishes.
		activity.startActivityForResult(logintent, 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paper_list);
		checkNewWork(true);
		mContext = this;
		paperListHelper = new PaperListHelper();
		sectionIndexer = new HashMap<String, Integer>();
		myPaperIds = new LinkedHashMap<String, ReturnPaperDTO>();
		final List<ReturnPaperDTO> paper = NewsApplication.getNewsUser().getPapers();
		final ProgressDialog dialog = new ProgressDialog(this, true);
		// show and dismiss are each wrapped so that any exception they throw is only logged and
		// the screen still loads.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		paperListHelper.queryAllPaperList(this, new Runnable() {
			
			public void run() {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (paperListHelper.isResult()) {
					myReturnPaperDTO = paperListHelper.getReturnPaperListDTO().getPaperInfoDTOs();

					Set<String> paperset = new HashSet<String>();
					for (ReturnPaperDTO returnPaperDTO : myReturnPaperDTO) {
						paperset.add(returnPaperDTO.getPaperId());
					}
					// Only the user's papers that also appear in the returned list are
					// pre-checked. Any others never enter myPaperIds, so a save drops them from
					// the user's list.
					for (int i = 0; i < paper.size(); i++) {
						if (paperset.contains(paper.get(i).getPaperId())) {
							myPaperIds.put(paper.get(i).getPaperId(), paper.get(i));
						}
					}

					for (int i = 0; i < myReturnPaperDTO.size(); i++) {
						// converterToFirstSpell must return at least one character here, because
						// substring(0, 1) on an empty string throws.
						String temp = PaperListChinese2Pinyin.converterToFirstSpell(myReturnPaperDTO.get(i).getPpaperName()).substring(0, 1);
						if (temp.charAt(0) >= ASCIIUPPERCASE1&&temp.charAt(0) <= ASCIIUPPERCASE2 || temp.charAt(0) >= ASCIILOWERCASE1&&temp.charAt(0) <= ASCIILOWERCASE2 ) {
							firstLetter.add(temp);
						} else {
							firstLetter.add(OTHERSYMBOL);
						}
						// A section starts wherever the letter differs from the previous row's
						// letter, so the index expects rows grouped by letter. For example,
						// letters A, A, B, #, B give A→0, B→2, #→3, and then B is overwritten to
						// 4.
						if (i != 0) {
							if (!(firstLetter.get(i).equals(firstLetter.get(i - 1)))) {
								sectionIndexer.put(firstLetter.get(i), i);
							}
						} else {
							sectionIndexer.put(firstLetter.get(i), i);
						}
					}
					// 绑定点击效果
					listView.setOnItemClickListener(new MyOnItemClickListener());
					// The listeners and adapter are attached only after a successful query. Until
					// then taps do nothing and the list is empty, and a failed query only shows a
					// toast.
					alphaView.setOnAlphaChangedListener(LoadingPaperListActivity.this);
					setAdapter();
				} else {
					showToastShort(getString(R.string.network_error));
				}
			}
		});
		backBt = (Button) findViewById(R.id.include_nav_save_button_return);
		backBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		savebt = (Button) findViewById(R.id.include_nav_save_button_save);
		savebt.setText(getString(R.string.confirm));
		Button saveBt = (Button) findViewById(R.id.include_nav_save_button_save);
		saveBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savePaper();
			}
		});

		titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);
		titleTextView.setText(getString(R.string.hot_papers));

		overlayThread = new OverlayThread();

		// 初始化各控件
		intitWidget();

		// 初始化显示Onerlay
		initOverlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The overlay removed in onStop is added back for the index letters.
		windowManager.addView(overlay, overlay.getLayoutParams());
	}

	@Override
	protected void onStop() {
		try {
			// Any exception from removing the overlay is only logged, so super.onStop still runs.
			windowManager.removeViewImmediate(overlay);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * 初始化各控件
	 */
	private void intitWidget() {

		listView = (ListView) findViewById(R.id.list_view);

		alphaView = (PaperListAlphaView) findViewById(R.id.alphaView);
	}

	/**
	 * 绑定Overlay，设置内容，设置显示位置
	 */
	private void initOverlay() {
		// The overlay is a separate application window above the list. Its not-touchable and
		// not-focusable flags let touches and keys reach the activity beneath it.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.paperlist_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// 隐藏后，View的布局空间仍然保留着，可用 getVisibility（）来判断View是否显示
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The lp passed here stays on the view as its layout params, and onRestart reuses them
		// when it adds the overlay back.
		windowManager.addView(overlay, lp);
	}

	private void setAdapter() {
		// The adapter is built once over myReturnPaperDTO, and later calls only refresh it.
		if (adapter == null) {
			adapter = new ListAdapter(myReturnPaperDTO);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 保存用户偏好
	 */
	private void savePaper() {
		// At least one paper must be checked; otherwise only a warning toast is shown and nothing
		// is saved.
		if (myPaperIds.size() > 0) {
			List<ReturnPaperDTO> mypapers = new ArrayList<ReturnPaperDTO>();
			for (ReturnPaperDTO paperid : myPaperIds.values()) {
				mypapers.add(paperid);
			}
			User user = NewsApplication.getNewsUser();
			user.setLocalNewsPaper(mypapers);
			user.setUserPreferences(this);
			// Stores the same final value 4 that the guide's start button stores.
			LoadingHelper.setUserPreferences(this, 4);
			showToastShort(getString(R.string.save_success));
			finish();
		} else {
			showToastShort(getString(R.string.paperlist_warning));
		}
	}

	// 重写onAlphaChanged方法
	public void onAlphaChanged(String s, int index) {
		// Blank or null letters are ignored. The lookup uses s as given while the overlay shows it
		// in upper case, so a key matches only in the case stored in sectionIndexer.
		if (s != null && s.trim().length() > 0) {
			overlay.setText(s.toUpperCase());
			overlay.setVisibility(View.VISIBLE);
			// 移除之前的任务
			handler.removeCallbacks(overlayThread);
			// 延时隐藏overlay
			handler.postDelayed(overlayThread, TIMEOFDELAY);
			if (sectionIndexer.get(s) != null) {
				int position = sectionIndexer.get(s);
				listView.setSelection(position);
			}
		}
	}

	private Handler handler = new Handler();

	/**
	 * 设置选中某项item时，判断是否已经选中过，再执行相应操作
	 */
	class MyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		public MyOnItemClickListener() {
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toggles the row's paper in myPaperIds and flips only this row's check box directly.
			// getView rebuilds check states from myPaperIds, so recycled rows stay correct.
			boolean temp = myPaperIds.containsKey(myReturnPaperDTO.get(position).getPaperId());

			if (temp) {
				myPaperIds.remove(myReturnPaperDTO.get(position).getPaperId());
			} else {
				myPaperIds.put(myReturnPaperDTO.get(position).getPaperId(), myReturnPaperDTO.get(position));
			}
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.paperlist_checkbox);
			checkBox.setChecked(!temp);
		}
	}

	/******************************* inner class ******************************************/
	private class OverlayThread implements Runnable {
		/**
		 * It is posted through handler, so it runs on the main thread. GONE keeps the overlay
		 * hidden until the next onAlphaChanged makes it visible again.
		 */
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's views in its tag so that getView avoids repeated findViewById calls.
	 */
	private final class ViewHolder {
		private TextView name;

		private CheckBox checkBox;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.name);
			checkBox = (CheckBox) v.findViewById(R.id.paperlist_checkbox);
		}

	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(LoadingPaperListActivity.this);

		/**
		 * This is the list object passed in by setAdapter, so notifyDataSetChanged shows changes
		 * made to that same list.
		 */
		private List<ReturnPaperDTO> myReturnPaperDTO;

		public ListAdapter(List<ReturnPaperDTO> myReturnPaperDTO) {
			this.myReturnPaperDTO = myReturnPaperDTO;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView shows nothing.
			return myReturnPaperDTO != null ? myReturnPaperDTO.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return myReturnPaperDTO.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.paper_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String item = myReturnPaperDTO.get(position).getPpaperName();
			holder.name.setText(item);
			boolean temp = myPaperIds.containsKey(myReturnPaperDTO.get(position).getPaperId());
			holder.checkBox.setChecked(temp);

			return convertView;
		}
	}

}
