/*
 * Shows the signed-in user's papers in a drag grid and lets the user pick the default paper or, in
 * edit mode, drop papers and then save the new list through the user's querySetPaper call. The
 * grid's list is rebuilt by showData from the user's current papers, so local removals are lost
 * unless they are saved first. The grid's flag marks edit mode: in it the first (default) paper is
 * left out of the grid and is put back at the head of the list on save. A blank last cell opens
 * PaperListActivity, and that screen's RESULT_OK reply triggers a redraw and is passed on to this
 * activity's caller.
 */
package com.jh.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.DragGVAdapter;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.User;
import com.jh.news.view.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class PaperEditActivity extends BaseActivity{
	
	private DragGridView gridView;
	private static final int LASTITEM = 100;
	private User user = null;
	private Context mContext = this;
	private Button backBt = null;
	private Button saveButton = null;
	private TextView titleTextView = null;
	private TextView paperNumTextView = null;
	/**
	 * Request code used by PaperListActivity.show, so onActivityResult can tell that screen's
	 * reply apart.
	 */
	public static final int REQUEST_CODE_PAPER_LIST  = 1000;
	private DragGVAdapter adapter;
	private Toast toastView;
	/**
	 * Working copy used only in onCreate to renumber the papers; its elements are the same objects
	 * the user holds, since addAll copies references.
	 */
	private List<ReturnPaperDTO> mypapers = null;
	/**
	 * What the grid shows: the user's papers, minus the default one in edit mode, plus one blank
	 * DTO at the end as the add cell.
	 */
	private List<ReturnPaperDTO> mypapersforEditList = null;

	/**
	 * Paper treated as default; showData resets it to the user's first paper, and a tap on another
	 * cell points it at the tapped one.
	 */
	private ReturnPaperDTO defaultPaperDTO;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drag_gridview);
		gridView = (DragGridView) findViewById(R.id.gridview);
		gridView.setmContext(this);
		backBt = (Button)findViewById(R.id.include_nav_my_comment_button_return);
		saveButton = (Button)findViewById(R.id.include_nav_save_button_save);
		titleTextView = (TextView)findViewById(R.id.include_nav_textview_title);
		paperNumTextView = (TextView)findViewById(R.id.include_nav_my_comment_textview_number);
		// The hint toast uses a custom inflated view and is cancelled in onPause.
		View layout = getLayoutInflater().inflate(R.layout.paper_edit_toast,null);
		TextView title = (TextView)layout.findViewById(R.id.paper_edit_toast);
		title.setText(getString(R.string.long_click_icon_to_edit));
		toastView = new Toast(getApplicationContext());
		toastView.setView(layout);
		toastView.show();
		saveButton.setText(getString(R.string.save));
		titleTextView.setText(getString(R.string.my_order));
		user = NewsApplication.getNewsUser();
		mypapers = new ArrayList<ReturnPaperDTO>();
		if(user.getPapers()!=null){
			mypapers.addAll(user.getPapers());
		}
		
		// Each paper's order is renumbered 0..n-1 by list position and its default flag cleared,
		// then the first one is set again below; e.g. papers A,B,C get orders 0,1,2 and only A is
		// default.
		for(int i=0;i<mypapers.size();i++){
			mypapers.get(i).setOrder(i);
			mypapers.get(i).setDefault(false);
		}
		// With no papers, get(0) throws IndexOutOfBoundsException, which is printed and skipped,
		// leaving defaultPaperDTO unset.
		try{
			mypapers.get(0).setDefault(true);
			defaultPaperDTO = mypapers.get(0);
			defaultPaperDTO.setOrder(0);
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		
		// Start outside edit mode, so showData keeps the default paper in the grid.
		gridView.setLongFlag(false);
		showData();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long arg3) {
				// In edit mode the confirm button only drops the paper from the local list;
				// nothing is sent until the save button is used. The blank add cell, which save
				// drops as the last entry, is no paper to drop.
				if(gridView.flag && position != adapter.getCount()-1){
					final NewsDialog newsDialog = new NewsDialog(PaperEditActivity.this ,getString(R.string.cancel_order)+mypapersforEditList.get(position).getPpaperName()+getString(R.string.mark),true);
					newsDialog.setCanceledOnTouchOutside(true);
					newsDialog.setLeftButtonOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mypapersforEditList.remove(position);
							adapter.notifyDataSetChanged();
							newsDialog.dismiss();
						}
					});
					newsDialog.setRightButtonOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							newsDialog.dismiss();
						}
					});
					newsDialog.show();
				}else{
					// Outside edit mode, the last cell opens the catalog, the first cell is
					// already the default, and any other cell offers to become the default.
					if(position==adapter.getCount()-1){
						PaperListActivity.show(PaperEditActivity.this);
					}else{
						if(position==0){
							showToastShort(mypapersforEditList.get(position).getPpaperName()+getString(R.string.already_set_as_default_paper));
						}else{
							// The tapped position is stored as the paper's order so the confirm
							// handler can take the paper out of that slot.
							defaultPaperDTO = mypapersforEditList.get(position);
							defaultPaperDTO.setOrder(position);
							final NewsDialog newsDialog = new NewsDialog(PaperEditActivity.this ,getString(R.string.set_to)+mypapersforEditList.get(position).getPpaperName()+getString(R.string.defaultpaper),true);
							newsDialog.setCanceledOnTouchOutside(true);
							newsDialog.setLeftButtonOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									newsDialog.dismiss();
									final ProgressDialog dialog = new ProgressDialog(PaperEditActivity.this, getString(R.string.loading),true);
									dialog.show();
									// The list sent has the chosen paper moved to the front and
									// the blank cell dropped; e.g. grid A,B,C,blank with C tapped
									// (order 2) gives A,B,blank, then C,A,B,blank, then removing
									// index 3 (old size 4 minus 1) gives C,A,B.
									List<ReturnPaperDTO> tempmypapersforEditList = new ArrayList<ReturnPaperDTO>();
									tempmypapersforEditList.addAll(mypapersforEditList);
									tempmypapersforEditList.remove(defaultPaperDTO.getOrder());
									tempmypapersforEditList.add(0, defaultPaperDTO);
									tempmypapersforEditList.remove(mypapersforEditList.size()-1);
									user.querySetPaper(PaperEditActivity.this, tempmypapersforEditList, new Runnable() {
										
										@Override
										public void run() {
											dialog.dismiss();
											// On success the grid is rebuilt by showData, and
											// RESULT_OK is set for the caller.
											if(user.isResult()){
												showData();
												showToastShort(getString(R.string.save_success));
												setResult(RESULT_OK);
											}else{
												showNetError();
											}
										}
									});
								}
							});
							newsDialog.setRightButtonOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									newsDialog.dismiss();
								}
							});
							newsDialog.show();
						}
					}
				}
			}
		});
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				processBack();
			}
		});
		
		// The save button starts hidden; backToStartEdit hides it again whenever edit mode ends.
		saveButton.setVisibility(View.GONE);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving only applies in edit mode, where the grid omits the default paper.
				if(gridView.flag){
					final ProgressDialog dialog = new ProgressDialog(PaperEditActivity.this, getString(R.string.saving),true);
					try{
					dialog.show();	
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					// Rebuild the full list: drop the blank add cell, then put the user's first
					// paper back in front; e.g. papers A,B,C show as B,C,blank, deleting C leaves
					// B,blank, and A,B is sent.
					List<ReturnPaperDTO> tempmypapersforEditList = new ArrayList<ReturnPaperDTO>();
					tempmypapersforEditList.addAll(mypapersforEditList);
					tempmypapersforEditList.remove(mypapersforEditList.size()-1);
					tempmypapersforEditList.add(0, user.getPapers().get(0));
					user.querySetPaper(PaperEditActivity.this, tempmypapersforEditList, new Runnable() {
						@Override
						public void run() {
							try{
								dialog.dismiss();
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							// Edit mode is switched off before showData, so the rebuilt grid
							// includes the default paper again.
							if(user.isResult()){
								gridView.setLongFlag(false);
								showToastShort(getString(R.string.save_success));
								showData();
								setResult(RESULT_OK);
								backToStartEdit();
							}else{
								showNetError();
							}
						}
					});
					
				}
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through processBack so that it leaves edit mode instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return processBack();
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true when the key was used to leave edit mode, where the rebuild discards local
	 * deletions; returns false after finish(), so onKeyDown reports the key as not handled.
	 */
	private boolean processBack(){
		boolean eatKey = false;
		if(gridView.flag){
			gridView.setLongFlag(false);
			showData();
			backToStartEdit();
			eatKey = true;
		}else{
			finish();
		}
		return eatKey;
	}
	/**
	 * Starts from a fresh copy of the user's papers on each call, so unsaved removals in
	 * mypapersforEditList are dropped.
	 */
	@SuppressWarnings("deprecation")
	public void showData(){
		mypapersforEditList = new ArrayList<ReturnPaperDTO>();
		mypapersforEditList.addAll(user.getPapers());
		try{
			defaultPaperDTO = mypapersforEditList.get(0);
			// In edit mode the default paper is left out, so the delete dialog, which works on
			// positions in this list, never offers it.
			if(gridView.flag){
				mypapersforEditList.remove(0);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		// The trailing blank DTO is the add cell the click handler tests for with getCount()-1;
		// with no papers it is the only cell.
		mypapersforEditList.add(new ReturnPaperDTO());
		// The count shows all of the user's papers, including the default one hidden in edit mode.
		paperNumTextView.setText(""+user.getPapers().size());
		// One adapter is kept for the activity's life and handed each new list.
		if(adapter == null){
			adapter = new DragGVAdapter(this,mypapersforEditList);
		}else{
			adapter.setMyPapers(mypapersforEditList);
		}
		gridView.setAdapter(adapter);
	}

	/**
	 * A selection saved in PaperListActivity is passed on to this activity's caller and redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_PAPER_LIST && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			showData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancel the hint toast so it does not stay up after this screen leaves the foreground.
		if(toastView != null){
			toastView.cancel();
		}
	}
	
	/**
	 * Hides the save button and has the adapter redraw its cells; called each time edit mode ends.
	 */
	public void backToStartEdit(){
		saveButton.setVisibility(View.GONE);
		View view = LayoutInflater.from(mContext).inflate(R.layout.drag_gridview_item, null);
		for(int i=0;i<adapter.getCount();i++){
			ImageView deleteBt = (ImageView)view.findViewById(R.id.deleteBt);
			deleteBt.setVisibility(View.GONE);
			RadioButton paperName = (RadioButton)view.findViewById(R.id.dragGV_paper_name_radio_button_new_name);
			paperName.setVisibility(View.VISIBLE);
			TextView paperNameTextView = (TextView)view.findViewById(R.id.dragGV_paper_name_text_view);
			paperNameTextView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	public DragGridView getGridView() {
		return gridView;
	}

	public void setGridView(DragGridView gridView) {
		this.gridView = gridView;
	}

	public Button getSaveButton() {
		return saveButton;
	}

	public void setSaveButton(Button saveButton) {
		this.saveButton = saveButton;
	}
}
