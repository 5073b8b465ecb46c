/*
 * Bottom dialog for picking an avatar source, with camera, file and cancel buttons. The cancel
 * button only dismisses it, while the camera and file actions do nothing until the caller sets
 * them with the two setters after construction. The back key cancels it, but touching outside does
 * not.
 */
package com.jh.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jh.news.R;

/**
 * 选择头像dialog
 * 
 *
 */
public class ChooseHeadDialog extends Dialog{

	private Context mContext;
	private Button btCamera;
	private Button btFile;
	private Button btCancel;
	
	public ChooseHeadDialog(Context context){
		super(context, R.style.process_dialog);
		setContentView(R.layout.choose_head_dialog);
		// Only the application context is stored; the dialog itself is built on the context that
		// was passed in.
		this.mContext =context.getApplicationContext();
		init(context);
		this.setCancelable(true);
	}
	
	
	private void init(Context context){
		// The dialog can be closed only by the cancel button or the back key.
		this.setCanceledOnTouchOutside(false);
		btCamera = (Button) findViewById(R.id.choose_head_dialog_camera);
		btFile = (Button) findViewById(R.id.choose_head_dialog_file);
		btCancel = (Button) findViewById(R.id.choose_head_dialog_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseHeadDialog.this.dismiss();
			}
		});
	}
	
	
	public void setCameraOnClickListener(View.OnClickListener onClickListener){
		btCamera.setOnClickListener(onClickListener);
	}
	
	public void setFileOnClickListener(View.OnClickListener onClickListener){
		btFile.setOnClickListener(onClickListener);
	}
}
