/*
 * A TextView that draws its text itself, one character at a time, wrapping whenever the next
 * character would overflow a width fixed at construction. That width is the screen width minus
 * padding and margins. Size, colour and spacing come from custom attributes in a separate
 * namespace, with dp defaults; onDraw reads the current text and resizes the view to the lines it
 * drew.
 */
package com.jh.news.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jh.news.Common;
import com.jh.news.R;

public class MyTextView2 extends TextView {

	private float textSize;
	private int textColor;
	private String text;
	private float paddingLeft;
	private float paddingRight;
	private float marginLeft;
	private float marginRight;
	private Paint paint = new Paint();
	private float textShowWidth;
	private final String namespace = "http://attrs.example/";

	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "text");
		// getAttributeIntValue reads integers, so sizes given in these attributes are taken as raw
		// pixels. The defaults are 16 dp and 10 dp, converted by Common.dp2Px.
		textSize = attrs.getAttributeIntValue(namespace, "textSize",
				Common.dp2Px(context, 16.f));
		textColor = attrs.getAttributeIntValue(namespace, "textColor",
				context.getResources().getColor(R.color.black_slight));
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft",
				Common.dp2Px(context, 10.f));
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight",
				Common.dp2Px(context, 10.f));
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft",
				Common.dp2Px(context, 10.f));
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight",
				Common.dp2Px(context, 10.f));

		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);

		// The context must be an Activity for this cast. The width is computed once here, so later
		// changes to the display width are not picked up.
		textShowWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth()
				- paddingLeft - paddingRight - marginLeft - marginRight;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		text = getText().toString();
		if (text != null) {
			char[] textCharArray = text.toCharArray();

			float offset = 0;
			int nLine = 0;
			float charWidth = 0.f;

			for (int i = 0; i < textCharArray.length; i++) {
				charWidth = paint.measureText(textCharArray, i, 1);

				// A newline starts a new line and is not drawn.
				if (textCharArray[i] == '\n') {
					offset = 0;
					nLine++;
				} else {
					// 绘制时，如果屏幕宽度减去当前已经绘制的宽度小于待绘制的字符宽度，如果换行显示
					if (textShowWidth - offset < charWidth) {
						offset = 0;
						nLine++;
					}
					// Baselines are 1.5 text sizes apart: with 32 px text the first line sits at y
					// 48 and the second at 96.
					canvas.drawText(textCharArray, i, 1, paddingLeft + offset,
							(nLine + 1) * textSize * 1.5f, paint);
					offset += charWidth;
				}
			}
			// Height covers every line at 1.5 times the text size, plus 5 px. For example, 3 lines
			// of 32 px text give 3*32*15/10+5 = 149.
			setHeight((nLine + 1) *  (int)textSize * 15 / 10 + 5);

		}
	}

}
