/*
 * Draws a vertical index strip from a drawable and turns touches on it into index picks. The
 * touch's y position is scaled to one of LETTERS slots. Whenever that slot differs from the last
 * one reported, the registered listener receives the slot's label and position. Labels are built
 * once at construction, and choose holds the last reported slot between events until the finger
 * lifts.
 */
package com.jh.news.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jh.news.R;

/**
 * 版面右侧栏
 * 
 */
public class PaperListAlphaView extends ImageView {

	private static final int LETTERS = 27;
	// 当前字母的
	private int choose;
	// 记录是否按下的变量
	private boolean showBkg;
	private onAlphaChangedListener listener;
	private Drawable alphaDrawable;
	private static final int VALUEOFA = 96;
	// 字母索引栏
	private String[] alphas;

	// **************************************************************************************
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public PaperListAlphaView(Context context) {
		super(context);
		initAlphaView();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public PaperListAlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAlphaView();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PaperListAlphaView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAlphaView();
	}

	/**
	 * 初始化右侧快捷栏的信息
	 * 
	 */
	private void initAlphaView() {
		showBkg = false;
		choose = -1;
		setImageResource(R.drawable.alpha_list);
		alphaDrawable = getDrawable();
		// Slot 0 is "#", and slot i from 1 to 26 is the character whose code is i + VALUEOFA, so
		// slot 1 gets code 97.
		alphas = new String[LETTERS];
		alphas[0] = "#";
		for (int i = 1; i < LETTERS; i++) {
			alphas[i] = String.valueOf((char) (i + VALUEOFA)); //$NON-NLS-1$
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// 屏幕上点的位置
		final float y = event.getY();
		final int oldChoose = choose;
		// 点在哪个字母上0–26
		final int c = (int) (y / getHeight() * LETTERS);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < alphas.length) {
					listener.onAlphaChanged(alphas[c], c);
					choose = c;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			showBkg = false;
			// Resetting to -1 lets the next press on the same slot fire again; cancel and other
			// actions fall to default and change nothing.
			choose = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldChoose != c && c >= 0 && c < alphas.length && listener != null) {
				listener.onAlphaChanged(alphas[c], c);
				choose = c;
			}
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture.
		return true;
	}

	/**
	 * 接口函数
	 * 
	 */
	public interface onAlphaChangedListener {
		void onAlphaChanged(String alpha, int position);
	}

	/**
	 * 监听外部的接口
	 * 
	 * @param listener
	 */
	public void setOnAlphaChangedListener(onAlphaChangedListener listener) {
		this.listener = listener;
	}

}
