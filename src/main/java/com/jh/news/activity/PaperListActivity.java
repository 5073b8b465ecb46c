/*
 * Lists the whole paper catalog with a check box for each paper, starts with the user's current
 * papers that appear in the catalog already ticked, and saves the ticked set as the user's new
 * paper list. The catalog arrives asynchronously from PaperListHelper, and only when that callback
 * succeeds are the selection map, the letter sections, the click listeners and the adapter set up;
 * on failure the screen closes. A letter side bar jumps the list to the first paper of that letter
 * and shows the letter in a floating overlay window for a short time. A successful save returns
 * RESULT_OK to the activity that opened this screen through show.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.NewsApplication;
import com.jh.news.R;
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

public class PaperListActivity extends BaseActivity implements PaperListAlphaView.onAlphaChangedListener {
	private Context mContext;
	private ListView listView;
	private TextView overlay;
	private PaperListAlphaView alphaView;
	private TextView titleTextView = null;
	private OverlayThread overlayThread;
	private Button savebt = null;
	/**
	 * Section key for names whose first spelled letter is not A-Z or a-z.
	 */
	private static final String OTHERSYMBOL = "#";
	private static final int ASCIIUPPERCASE1 = 0X41;
	private static final int ASCIIUPPERCASE2 = 0X5A;
	private static final int ASCIILOWERCASE1 = 0X61;
	private static final int ASCIILOWERCASE2 = 0X7A; 
	private static final int ASCIITOTAL = 0X7F;		
	private HashMap<Integer, Boolean> isSelected = null;
	private PaperListHelper paperListHelper = null;
	private List<ReturnPaperDTO> myReturnPaperDTO = null;
	/**
	 * Maps a first letter to the list index where its run of papers starts; filled once the
	 * catalog loads.
	 */
	private HashMap<String, Integer> sectionIndexer = null;
	private ListAdapter adapter;
	private WindowManager windowManager;
	private Handler handler;
	/**
	 * Ticked papers keyed by paper id; the linked map keeps insertion order, so the user's
	 * existing papers come first, in their current order, and new picks follow in the order they
	 * were ticked, with an untick then re-tick moving a paper to the end.
	 */
	private Map<String, ReturnPaperDTO> myPaperIds;
	private Button backBt = null;
	/**
	 * Opens the catalog for a result under PaperEditActivity's request code, which that activity
	 * checks in onActivityResult.
	 */
	public static void show(Activity activity){
		Intent logintent = new Intent(activity, PaperListActivity.class);
		activity.startActivityForResult(logintent, PaperEditActivity.REQUEST_CODE_PAPER_LIST);
	}
	
	
	/**
	 * Milliseconds the overlay letter stays visible after the last side-bar change.
	 */
	private static final int TIMEOFDELAY = 700;
	/**
	 * First letter of each catalog entry, one per position, used to find where sections start.
	 */
	private List<String> firstLetter = new ArrayList<String>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paper_list);
		handler = new Handler();
		checkNewWork(true);
		this.mContext = this;
		paperListHelper = new PaperListHelper();
		this.sectionIndexer = new HashMap<String, Integer>(); 
		myPaperIds = new LinkedHashMap<String, ReturnPaperDTO>();
		// The user's current papers, read now and matched against the catalog when it arrives.
		List<ReturnPaperDTO> paper =  NewsApplication.getNewsUser().getPapers();
		
		final ProgressDialog dialog = new ProgressDialog(this, true);
		try{
			dialog.show();	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		paperListHelper.queryAllPaperList(this,new Runnable() {
			
			@Override
			public void run() {
				try{
					dialog.dismiss();	
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				if(paperListHelper.isResult()){
					myReturnPaperDTO = paperListHelper.getReturnPaperListDTO().getPaperInfoDTOs();
					// Only subscribed papers still in the catalog are pre-ticked; ones whose ids
					// the catalog lacks are left out and so are not kept on save.
					Set<String> paperset = new HashSet<String>();
					for(ReturnPaperDTO returnPaperDTO:myReturnPaperDTO){
						paperset.add(returnPaperDTO.getPaperId());
					}
					for(int i=0;i<paper.size();i++){
						if(paperset.contains(paper.get(i).getPaperId())){
							myPaperIds.put(paper.get(i).getPaperId(), paper.get(i));
						}
					}
					
					
					// A new section starts where the first letter differs from the previous entry;
					// e.g. letters A,A,B,#,B give A→0, B→2, #→3, and then B→4 overwrites the
					// earlier B, so jumps land on the first match only when the catalog is grouped
					// by letter.
					for(int i = 0; i < myReturnPaperDTO.size(); i++) {
						String temp = PaperListChinese2Pinyin.converterToFirstSpell(myReturnPaperDTO.get(i).getPpaperName()).substring(0, 1);
							if(temp.charAt(0)>='A' && temp.charAt(0)<='Z' || temp.charAt(0)>='a' && temp.charAt(0)<='z') {
								firstLetter.add(temp);
							} else {
								firstLetter.add(OTHERSYMBOL);
							}
							if(i != 0 ) {
								if(!firstLetter.get(i).equals(firstLetter.get(i-1))) {
									sectionIndexer.put(firstLetter.get(i), i);
								}
							} else {
								sectionIndexer.put(firstLetter.get(i), i);
							}
					}
					
					// Clicks and letter changes are wired only here, after myReturnPaperDTO and
					// sectionIndexer are filled, since both handlers read them.
					listView.setOnItemClickListener(new MyOnItemClickListener());
					alphaView.setOnAlphaChangedListener(PaperListActivity.this);
					setAdapter();
				}else{
					// On failure the screen closes, since there is no list to show.
					showToastShort("获取数据失败");
					PaperListActivity.this.finish();
				}
			}
		});
		
		backBt = (Button)findViewById(R.id.include_nav_save_button_return);
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PaperListActivity.this.finish();
			}
		});
		
		// savebt and saveBt are the same view looked up twice; one gets the confirm label, the
		// other the save handler.
		savebt = (Button) findViewById(R.id.include_nav_save_button_save);
		savebt.setText(getString(R.string.confirm));
		Button saveBt = (Button) findViewById(R.id.include_nav_save_button_save);
		saveBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				savePaper();
			}
		});
		
		
		titleTextView = (TextView)findViewById(R.id.include_nav_textview_title);
		titleTextView.setText(getString(R.string.hot_papers));
		
		// The overlay needs no catalog data, so its window is added straight away in onCreate.
		overlayThread = new OverlayThread();
		intitWidget();
		initOverlay();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The overlay removed in onStop is added back for the letter taps.
		windowManager.addView(overlay, overlay.getLayoutParams());
	}
	
	@Override
	protected void onStop() {
		// The overlay is added in onCreate and again in onRestart; a failed removal is printed
		// and ignored.
		try{
			windowManager.removeViewImmediate(overlay);
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onStop();
	}

	private void intitWidget(){
		listView = (ListView) findViewById(R.id.list_view);
		alphaView = (PaperListAlphaView) findViewById(R.id.alphaView);
	}
	
	/**
	 * The overlay is a separate non-focusable, non-touchable window, so it floats over the list
	 * without taking input; it starts invisible.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.paperlist_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	
	/**
	 * A second call only refreshes the existing adapter, which holds the same list reference.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new ListAdapter(myReturnPaperDTO);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void savePaper() {
		// An empty selection only shows a warning; no request is sent.
		if(myPaperIds.size()>0){
			final List<ReturnPaperDTO> mypapers = new ArrayList<ReturnPaperDTO>();
			// Papers are sent in the map's insertion order.
			for(ReturnPaperDTO paperid:myPaperIds.values()){
				mypapers.add(paperid);
			}
			final User user = NewsApplication.getNewsUser();
			final ProgressDialog dialog = new ProgressDialog(this, false);
			try{
				dialog.show();	
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			user.querySetPaper(this, mypapers, new Runnable() {
				
				@Override
				public void run() {
					try{
						dialog.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					// RESULT_OK reaches PaperEditActivity.onActivityResult, which redraws its
					// grid.
					if(user.isResult()){
						Intent aintent = new Intent(PaperListActivity.this, PaperEditActivity.class);
						setResult(Activity.RESULT_OK, aintent);
						setIntent(aintent);
						PaperListActivity.this.finish();
					}else{
						// A server message from getError is shown in preference to the generic
						// network error.
						if(user.getError()!=null){
							showToastShort(user.getError());
						}else{
							showNetError();
						}
					}
				}
			});
		}else{
			showToastShort(getString(R.string.paperlist_warning));
		}
	}
	
	@Override
	public void onAlphaChanged(String s, int index) {
		// Blank or null letters are ignored.
		if(s != null && s.trim().length() > 0) {
			overlay.setText(s.toUpperCase());
			overlay.setVisibility(View.VISIBLE);
			// Removing the pending hide before posting restarts the delay, so fast side-bar moves
			// keep the overlay up until 700 ms after the last one.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, TIMEOFDELAY);
			
			// Letters with no section leave the list where it is; the lookup uses s as given,
			// unlike the upper-cased overlay text.
			if(sectionIndexer.get(s) != null) {
				int position = sectionIndexer.get(s);
				listView.setSelection(position);
			}
		}
	}
	
	/**
	 * Posted on the UI handler rather than run on a thread of its own; it hides the overlay.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Caches the row's views in the view tag so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		private TextView name;
		private CheckBox checkBox;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.name);
			checkBox = (CheckBox) v.findViewById(R.id.paperlist_checkbox);
		}
	}
	
	/**
	 * Toggles the tapped paper's id in myPaperIds and ticks its row's check box directly; getView
	 * reads the same map, so recycled rows show the right state.
	 */
	class MyOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			boolean temp = myPaperIds.containsKey(myReturnPaperDTO.get(position).getPaperId());
			if(temp){
				myPaperIds.remove(myReturnPaperDTO.get(position).getPaperId());
			}else{
				myPaperIds.put(myReturnPaperDTO.get(position).getPaperId(), myReturnPaperDTO.get(position));
			}
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.paperlist_checkbox);
			checkBox.setChecked(!temp);
		}
	}
	
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ReturnPaperDTO> myReturnPaperDTO;

		public ListAdapter(List<ReturnPaperDTO> myReturnPaperDTO) {
			this.inflater = LayoutInflater.from(PaperListActivity.this);
			this.myReturnPaperDTO = myReturnPaperDTO;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return myReturnPaperDTO!= null ? myReturnPaperDTO.size() : 0;
		}

		public Object getItem(int position) {
			return myReturnPaperDTO.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.paper_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String item = myReturnPaperDTO.get(position).getPpaperName();

			holder.name.setText(item);
			// The check state comes from myPaperIds on each call, since a recycled view may hold
			// another row's state.
			boolean temp = myPaperIds.containsKey(myReturnPaperDTO.get(position).getPaperId());
			holder.checkBox.setChecked(temp);
			return convertView;
		}

	}
}
