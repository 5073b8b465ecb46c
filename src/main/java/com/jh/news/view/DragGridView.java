/*
 * A four-column grid where a long press switches into edit mode and a further long press lifts an
 * item so it can be dragged to a new slot. onInterceptTouchEvent installs a long-click listener on
 * every down event. The first long press asks the PaperEditActivity (set through setmContext) to
 * show editing controls; a later one snapshots the item into a floating image added to the window.
 * Move events then move that image and animate neighbours one slot at a time, and when the final
 * animation ends the adapter swaps the start and drop positions. Up or cancel removes the image
 * and asks the adapter to show the dropped item.
 */
package com.jh.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jh.news.PLog;
import com.jh.news.R;
import com.jh.news.activity.PaperEditActivity;
import com.jh.news.adapter.DragGVAdapter;

public class DragGridView extends GridView {

	public static final String TAG = "DRAG";

	private static final float NUM1 = 0.5f;
	private static final float NUM2 = 0.6f;
	/**
	 * Offsets in dip added to an item's left and top when placing the floating image; dip2px
	 * converts them.
	 */
	private final static int XOFFSET = 20;
	private final static int YOFFSET = 64;
	private final static int ANDURATION = 300;
	/**
	 * All row and column maths here assume this many columns: position / NCOLUMNS is the row and
	 * position % NCOLUMNS the column.
	 */
	private final static int NCOLUMNS = 4;

	/**
	 * True once in edit mode. From then on, a long press starts a drag instead of entering edit
	 * mode, and move events go straight to onTouchEvent.
	 */
	public boolean flag = false;// 判断进入编辑状态

	/**
	 * During onMove this walks from startPosition toward dropPosition, naming the slot whose
	 * neighbour animates next.
	 */
	private int dragPosition; // 开始拖动的位置
	/**
	 * Target slot under the finger; gaps and the current drag slot leave it unchanged.
	 */
	private int dropPosition; // 拖动停止时的位置
	/**
	 * Slot the dragged item currently occupies in the adapter data; it becomes dropPosition after
	 * each exchange.
	 */
	private int startPosition; // 开始位置
	private int holdPosition; // 进入识别区域的位置
	private int itemTotalCount; // 总个数
	private int nRows; // 行数
	private int remainder; // 余数

	private int halfItemWidth; // item宽的一半
	private int halfItemHeight; // item高的一半

	private int specialItemY; // 当没有满行时，出现一条无法到达全的线

	private int specialPosition = -1; // 最后一个item的位置
	private int leftBottomPosition = -1; // 处于最后一行时，最后一个item的左边位置
	private int leftBtmItemY;

	private PaperEditActivity mContext;

	private int mLastX;
	private int mLastY;
	private int mLastWinX;
	private int mLastWinY;

	private ImageView dragImageView = null;; // 被拖动的视图
	private ViewGroup dragItemView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;

	/**
	 * Set after the first drag measures item size and row counts; once true, these are not
	 * recomputed on later drags.
	 */
	private boolean isCountXY = false;
	/**
	 * True while a neighbour animation runs; onTouchEvent skips onMove until the final animation's
	 * end clears it.
	 */
	private boolean isMoving = false;

	/**
	 * toString of the animation that moves the last neighbour; onAnimationEnd compares against it
	 * so only that animation commits the exchange.
	 */
	private String lastAnimationID; // 最后的动画ID

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLongFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 长按点击事件 判断是点击还是拖动
	 **/
	public boolean setOnItemLongClickListener(final MotionEvent ev) {
		// A copy: the system recycles the dispatched down event before the long press fires.
		final MotionEvent down = MotionEvent.obtain(ev);
		// Replaces the listener on each down event so it closes over this gesture's copied down
		// event. Outside edit mode, a long press enters edit mode only when there are at least two
		// items and the pressed one is not the last child, and it consumes the press. In edit
		// mode, it starts a drag from the down event's coordinates.
		this.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long arg3) {
				if (!flag) {
					if (adapterView.getCount() > 1
							&& position != getChildCount() - 1) {
						setLongFlag(true); // 进入编辑状态
						chooseToStartEdit();
					}
					return true;
				} else {
					choseToDrag(down, position);
					return false;
				}
			}
		});
		// Returns the normal intercept result; this overload only arms the listener.
		return super.onInterceptTouchEvent(ev);
	}

	/** 进入编辑状态：显示保存按钮和删除按钮，隐藏最后一项 **/
	private void chooseToStartEdit() {
		// mContext must already be set through setmContext. Every child but the last gets its
		// delete button, unchecked radio button and name text shown; the last child is hidden.
		mContext.getSaveButton().setVisibility(View.VISIBLE);
		mContext.showData();
		for (int i = 0; i < getChildCount(); i++) {
			if (i < getChildCount() - 1) {
				ViewGroup item = (ViewGroup) getChildAt(i);
				item.setVisibility(View.VISIBLE);
				ImageView deleteBt = (ImageView) item
						.findViewById(R.id.deleteBt);
				deleteBt.setBackgroundResource(R.drawable.delete_normal);
				deleteBt.setVisibility(View.VISIBLE);
				RadioButton paperName = (RadioButton) item
						.findViewById(R.id.dragGV_paper_name_radio_button_new_name);
				paperName.setVisibility(View.VISIBLE);
				paperName.setChecked(false);
				TextView paperNameTextView = (TextView) item
						.findViewById(R.id.dragGV_paper_name_text_view);
				paperNameTextView.setVisibility(View.VISIBLE);
			} else {
				((ViewGroup) getChildAt(i))
						.setVisibility(View.GONE);
			}
		}
	}

	private void choseToDrag(MotionEvent ev, int position) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		mLastX = (int) ev.getRawX(); // 系统x，y
		mLastY = (int) ev.getRawY();
		// All three positions start at the pressed slot, so the first onMove measures distance
		// from here.
		dropPosition = startPosition = dragPosition = position;

		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible position.
		ViewGroup dragger = (ViewGroup) getChildAt(dragPosition
				- getFirstVisiblePosition());
		if (!isCountXY) {
			halfItemWidth = dragger.getWidth() / 2;
			halfItemHeight = dragger.getHeight() / 2;
			itemTotalCount = getCount();

			// Rows are the item count divided by four, rounded up: 10 items give 2 full rows with
			// remainder 2, so 3 rows.
			int yNums = itemTotalCount / NCOLUMNS;// Y轴格子的个数
			remainder = itemTotalCount % NCOLUMNS;
			if (remainder != 0) {
				yNums = yNums + 1;
			}
			nRows = yNums; // 行数

			isCountXY = true;

		}
		// Rebuilds the drawing cache with a transparent background so the bitmap is a snapshot of
		// the item as currently drawn.
		dragger.destroyDrawingCache();
		dragger.setDrawingCacheEnabled(true);
		dragger.setDrawingCacheBackgroundColor(0);
		Bitmap bm = Bitmap.createBitmap(dragger.getDrawingCache(true));

		dragItemView = dragger;
		// The floating image is added before the original item is made invisible, so the item
		// stays on screen throughout.
		startDrag(bm, x, y);
		hideDropItem();
		dragger.setVisibility(INVISIBLE);

		isMoving = false;
	}

	/**
	 * Each down event re-arms the long-click listener with that event.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return setOnItemLongClickListener(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * In edit mode, move events skip normal dispatch to the children and go directly to
	 * onTouchEvent.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (flag) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				return this.onTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while a floating image exists; otherwise the grid handles
		// touches normally.
		if (flag && dragImageView != null) {
			int rawx = (int) ev.getRawX();
			int rawy = (int) ev.getRawY();
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The floating image is removed before the drop refreshes the adapter; a cancelled
				// drag ends the same way.
				stopDrag();
				onDrop(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isCountXY) {
					isCountXY = true;
				}
				// Raw screen coordinates move the floating image, while view-relative ones pick
				// the slot under the finger. A new slot is processed only when no neighbour
				// animation is running.
				onDrag(rawx, rawy);
				if (!isMoving) {
					onMove(x, y);
				}
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 创建拖动的视图
	 * 
	 * @param bm
	 * @param x
	 * @param y
	 */
	private void startDrag(Bitmap bm, int x, int y) {
		// Removes any leftover floating image so at most one is attached to the window.
		stopDrag();

		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.alpha = 0.6f;
		windowParams.x = (dragPosition % NCOLUMNS) * dragItemView.getWidth()
				+ dip2px(getContext(), XOFFSET);
		windowParams.y = (dragPosition / NCOLUMNS) * dragItemView.getHeight()
				+ dip2px(getContext(), YOFFSET);

		// The window position is the item's top-left within the grid plus the dip offsets. It is
		// saved so onDrag can add finger movement to it.
		windowParams.y = dragItemView.getTop() + dip2px(getContext(), YOFFSET);
		windowParams.x = dragItemView.getLeft() + dip2px(getContext(), XOFFSET);

		mLastWinX = windowParams.x;
		mLastWinY = windowParams.y;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowParams.format = PixelFormat.RGBA_8888;
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	/**
	 * 拖动过程
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y) {
		PLog.d("output", "x  " + x + ",y  " + y);
		if (dragImageView != null) {
			WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
			windowParams.alpha = 0.6f;
			// New position is the start window position plus the finger's screen movement since
			// the down event. For example, a finger 30 px right of mLastX puts the image 30 px
			// right of mLastWinX.
			windowParams.x = x - mLastX + mLastWinX;
			windowParams.y = y - mLastY + mLastWinY;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.format = PixelFormat.RGBA_8888;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}

	public void onMove(int x, int y) {
		// Only a valid slot other than the current drag slot changes the target; touching a gap
		// keeps the previous target.
		int tempPosition = this.pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION && tempPosition != dragPosition) {
			dropPosition = tempPosition;
		}

		// Each pass restarts from startPosition, so the walk covers the full distance from the
		// item's current data slot to the target.
		if (dragPosition != startPosition) {
			dragPosition = startPosition;
		}

		int moveNum = dropPosition - dragPosition;
		if (dragPosition != startPosition && dragPosition == dropPosition) {
			moveNum = 0;
		}

		float xOffset = 0, yOffset = 0;

		if (moveNum != 0) {
			int itemMoveNum = Math.abs(moveNum);
			for (int i = 0; i < itemMoveNum; i++) {

				// Each step animates one neighbour a slot back toward the dragged item's origin.
				// Within a row it shifts by one item width; across a row break it jumps three
				// widths and one row. For example, dragging from 2 to 5: slot 3 moves x -1, slot 4
				// moves x +3 and y -1, and slot 5 moves x -1.
				if (moveNum > 0) {
					holdPosition = dragPosition + 1;
					xOffset = (dragPosition / NCOLUMNS == holdPosition
							/ NCOLUMNS) ? -1 : (NCOLUMNS - 1);
					yOffset = (dragPosition / NCOLUMNS == holdPosition
							/ NCOLUMNS) ? 0 : -1;
				} else {
					holdPosition = dragPosition - 1;
					xOffset = (dragPosition / NCOLUMNS == holdPosition
							/ NCOLUMNS) ? 1 : (1 - NCOLUMNS);
					yOffset = (dragPosition / NCOLUMNS == holdPosition
							/ NCOLUMNS) ? 0 : 1;
				}

				ViewGroup moveView = (ViewGroup) getChildAt(holdPosition
						- getFirstVisiblePosition());
				Animation animation = getMoveAnimation(xOffset, yOffset);
				moveView.startAnimation(animation);
				dragPosition = holdPosition;
				// Only the step that reaches the drop slot records its animation id.
				if (dragPosition == dropPosition) {
					lastAnimationID = animation.toString();
				}

				final DragGVAdapter adapter = (DragGVAdapter) getAdapter();
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isMoving = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Only the animation reaching the drop slot commits the move: the adapter
						// exchanges start and drop, the start becomes the drop, and onMove is
						// allowed again.
						String animaionID = animation.toString();
						if (animaionID.equalsIgnoreCase(lastAnimationID)) {
							adapter.exchange(startPosition, dropPosition);
							startPosition = dropPosition;
							isMoving = false;
						}
					}
				});
			}
		}
	}

	private void onDrop(int x, int y) {
		DragGVAdapter adapter = (DragGVAdapter) getAdapter();
		// The reorder already happened in exchange during the move; this asks the adapter to show
		// the drop item and redraws the grid.
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();
	}

	// 停止拖动
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	private void hideDropItem() {
		((DragGVAdapter) getAdapter()).showDropItem(false);
	}

	/**
	 * 创建移动动画
	 * 
	 * @param moveX
	 * @param moveY
	 * @return
	 */
	public Animation getMoveAnimation(float moveX, float moveY) {
		// Offsets are fractions of the view's own size, so a value of 1 moves one item width or
		// height. Fill-after keeps the item at its end point after the 300 ms run.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.f, Animation.RELATIVE_TO_SELF, moveX,
				Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
				moveY);
		ta.setFillAfter(true);
		ta.setDuration(ANDURATION);
		return ta;
	}

	/**
	 * Converts dip to pixels with rounding: at density 2, 20 dip gives 40.5, truncated to 40.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public PaperEditActivity getmContext() {
		return mContext;
	}

	/**
	 * Must be called before edit mode starts, because chooseToStartEdit uses it without a null
	 * check.
	 */
	public void setmContext(PaperEditActivity mContext) {
		this.mContext = mContext;
	}

}
