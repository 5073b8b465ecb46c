/*
 * Shows speech-recognition results as a pick list and writes the chosen phrase into the text views
 * that a caller has set. onActivityResult accepts only a SEARCH_RESULT reply with RESULT_OK. When
 * sound search is on, it tells the AudioListener to stop, then passes a non-empty result list to
 * setDialogContent. Picking an item dismisses the dialog and feeds both setEditTextContent and
 * setAutoTextViewContent, so each non-null view receives the phrase.
 */
package com.jh.news.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Selection;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.jh.common.collect.BaseCollectActivity;

import java.util.ArrayList;

/**
 * @Description 编译框语音录入
 */
public class SearchEditTextActivity  extends BaseCollectActivity{
	/**
	 * Request code that onActivityResult matches; a reply to any other request code is ignored
	 * here.
	 */
	public static final int SEARCH_RESULT = 1234;
	private EditText editText;
	private AutoCompleteTextView autoTextView;
	private boolean isSoundSearch;
	private String DiaLogTitle;
	public boolean isSoundSearch() {
		return isSoundSearch;
	}
	
	/**
	 * The flag and the listener are set together; the listener is called only while the flag is
	 * true.
	 */
	public void setSoundSearch(boolean isSoundSearch,AudioListener li) {
		this.listener = li;
		this.isSoundSearch = isSoundSearch;
	}
	
	public String getDiaLogTitle() {
		return DiaLogTitle;
	}

	public void setDiaLogTitle(String diaLogTitle) {
		DiaLogTitle = diaLogTitle;
	}

	public void setAutoTextView(AutoCompleteTextView autoTextView) {
		this.autoTextView = autoTextView;
	}
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void init() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * 设置edittext属性
	 */
	private void setEditTextContent(final String[] arrays,int which){
		// Inserts at the start of the current selection instead of replacing, so text before and
		// after the cursor is kept.
		if(editText!=null)
	    	editText.getText().insert(editText.getSelectionStart(),arrays[which]);
	}
	
	/**
	 * 设置搜索属性
	 */
	private void setAutoTextViewContent(final String[] arrays,int which){
		if(autoTextView!=null){
			// Appends to the end of the existing text, then moves the cursor to the end so further
			// typing follows the phrase.
			autoTextView.setText(autoTextView.getText().toString()+arrays[which]);
			Selection.setSelection(autoTextView.getText(),autoTextView.getText().length());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEARCH_RESULT && resultCode == RESULT_OK){
			if(isSoundSearch()){
				if(listener!=null){
					listener.stopAudioSearch();
				}
			}
			ArrayList<String> result =data.getStringArrayListExtra
					(RecognizerIntent.EXTRA_RESULTS);
			if(result!=null&&result.size()>0){
				setDialogContent(result);
			}
		}
	}
	
	/**
	 * 加入对话框内容参数
	 * @param result 语音返回内容
	 */
	public void setDialogContent(ArrayList<String> result){
		final String[] arrays = new String[result.size()];
		if(result!=null&&result.size()>0){
			for(int i=0;i<result.size();i++){
		        arrays[i]=result.get(i);
			}
		}
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		// An empty title falls back to the default prompt; any other value is shown as it stands.
		builder.setTitle("".equals(getDiaLogTitle())?"请选择：":getDiaLogTitle());
		builder.setItems(arrays,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setEditTextContent(arrays, which);
				setAutoTextViewContent(arrays, which);
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * @Description 语音搜索停止接口
	 */
	public interface AudioListener{
		public void stopAudioSearch();
	}

	private AudioListener listener;
}
