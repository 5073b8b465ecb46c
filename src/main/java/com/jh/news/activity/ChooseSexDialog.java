/*
 * A picker for a value of 1 or 2: tapping either row swaps which of the two images has the
 * selected background and stores the matching value, which callers read with getSex once their
 * confirm listener fires. The dialog never dismisses itself on confirm; the listener passed to
 * setConfirmOnClickListener has to decide that.
 */
package com.jh.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.news.R;

public class ChooseSexDialog extends Dialog {
	private Context mContext;

	private Button btConfirm;

	private int sex; // 1，女， 2， 男

	private RelativeLayout rlMan;
	private RelativeLayout rlWoman;
	private ImageView ivMan;
	private ImageView ivWoman;

	/**
	 * The sex argument is unboxed into an int, so it must not be null. The content view is set
	 * before init so that its findViewById calls find the views.
	 */
	public ChooseSexDialog(Context context, Integer sex) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.choose_sex_dialog);

		this.mContext = context.getApplicationContext();

		this.sex = sex;
		init(context);
		this.setCancelable(true);
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	private void init(Context context) {
		// Touches outside the dialog are ignored, but back still cancels it, because the
		// constructor calls setCancelable(true) after init.
		this.setCanceledOnTouchOutside(false);

		btConfirm = (Button) this.findViewById(R.id.choose_sex_dialog_confirm);

		ivMan = (ImageView) this.findViewById(R.id.choose_sex_dialog_man_image);
		ivWoman = (ImageView) this.findViewById(R.id.choose_sex_dialog_woman_image);
		// Only 2 highlights the first image. A value of 1, or any other value such as 0,
		// highlights the second image.
		if (sex == 2) {
			ivMan.setBackgroundResource(R.drawable.choose_sex_selected);
			ivWoman.setBackgroundResource(R.drawable.choose_sex_no_selected);
		} else {
			ivMan.setBackgroundResource(R.drawable.choose_sex_no_selected);
			ivWoman.setBackgroundResource(R.drawable.choose_sex_selected);
		}

		rlMan = (RelativeLayout) this.findViewById(R.id.choose_sex_dialog_man_rl);
		rlWoman = (RelativeLayout) this.findViewById(R.id.choose_sex_dialog_woman_rl);
		rlMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivMan.setBackgroundResource(R.drawable.choose_sex_selected);
				ivWoman.setBackgroundResource(R.drawable.choose_sex_no_selected);
				setSex(2);
			}
		});
		rlWoman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivMan.setBackgroundResource(R.drawable.choose_sex_no_selected);
				ivWoman.setBackgroundResource(R.drawable.choose_sex_selected);
				setSex(1);
			}
		});
	}

	public void setConfirmOnClickListener(View.OnClickListener listener) {
		btConfirm.setOnClickListener(listener);
	}

}
