/*
 * Stacks header, content and footer in a vertical LinearLayout and reveals the indicators through
 * this layout's own scroll offset. Padding hides them, a negative scrollY shows the header and a
 * positive one shows the footer. onInterceptTouchEvent takes a gesture over only for a mostly
 * vertical move past the touch slop, in a direction the content reports ready for. onTouchEvent
 * then scrolls with the finger through pull and moves between the three states. After a release
 * that starts a refresh, onRefreshComplete must be called to slide back and accept new pulls.
 */
package com.jh.news.view.pull.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A content view that refreshes when pulled. A header (layout pull_to_refresh_header) waits
 * above the content, out of sight; dragging down while the content is at its top shows it, and
 * letting go once it is fully shown calls the OnRefreshListener, until onRefreshComplete. With
 * mode pullUpFromBottom (or both) a second one waits below, for drags up at the bottom.
 * Attributes (styleable PullToRefresh): mode, headerBackground, headerTextColor,
 * adapterViewBackground.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * mode is a bit set of these two flags; mode 3 (both bits) builds both header and footer.
	 */
	private static final int MODE_PULL_DOWN = 0x1;

	private static final int MODE_PULL_UP = 0x2;

	/**
	 * The three values of state. A pull moves it from PULL_TO_REFRESH to RELEASE_TO_REFRESH, a
	 * release past the threshold makes it REFRESHING, and a short release or onRefreshComplete
	 * returns it to PULL_TO_REFRESH.
	 */
	private static final int PULL_TO_REFRESH = 0;

	private static final int RELEASE_TO_REFRESH = 1;

	private static final int REFRESHING = 2;

	/**
	 * The header moves by half the finger's way.
	 */
	private static final float FRICTION = 2.0f;

	private static final int SCROLL_DURATION = 200;

	/**
	 * Read once in the constructor, so which indicators exist never changes afterwards.
	 */
	private int mode;

	private int state = PULL_TO_REFRESH;

	/**
	 * The end being pulled: MODE_PULL_DOWN or MODE_PULL_UP.
	 */
	private int currentMode;

	private T refreshableView;

	private Indicator header;

	private Indicator footer;

	/**
	 * One height serves both indicators. It is measured from whichever indicator was built and is
	 * both the hidden offset and the pull distance needed to refresh.
	 */
	private int headerHeight;

	private int touchSlop;

	/**
	 * The Y at which the drag was taken over; pull measures its distance from here.
	 */
	private float initialY;

	/**
	 * Before a drag starts, lastY and lastX stay at the down position, so dy and dx are totals
	 * since the touch began.
	 */
	private float lastY;

	private float lastX;

	private boolean isBeingDragged = false;

	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Defaults to pulling down only when the attribute is absent.
		mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN);

		refreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(
					a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		if ((mode & MODE_PULL_DOWN) != 0) {
			header = new Indicator(context, R.drawable.pulltorefresh_down_arrow, a);
			addView(header.view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		// Height 0 with weight 1 gives the content the layout's whole height, so the indicators
		// sit beyond it in the padding.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		if ((mode & MODE_PULL_UP) != 0) {
			footer = new Indicator(context, R.drawable.pulltorefresh_up_arrow, a);
			addView(footer.view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		a.recycle();

		// Both indicators have the header's height; negative padding puts them out of sight.
		View measured = header != null ? header.view : footer.view;
		// Measured by hand with UNSPECIFIED specs because layout has not run yet, so the natural
		// height is known in the constructor.
		measured.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = measured.getMeasuredHeight();
		// For example, a header measured at 60 px gives a top padding of -60, placing it just
		// above the visible area; scrolling to -60 brings it fully in.
		setPadding(0, header != null ? -headerHeight : 0, 0, footer != null ? -headerHeight : 0);
	}

	/**
	 * The content view; attrs are the layout's attributes of this view.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the content shows its very top, so a drag down pulls the header.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * Whether the content shows its very bottom, so a drag up pulls the footer.
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Ends the refresh: the indicator shows the time and slides out of sight.
	 */
	public void onRefreshComplete() {
		// Does nothing when the state is already PULL_TO_REFRESH, so a second call does not reset
		// again.
		if (state != PULL_TO_REFRESH) {
			state = PULL_TO_REFRESH;
			// Both indicators get the same time text, so the unused one shows it too.
			String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
			if (header != null) {
				header.reset(time);
			}
			if (footer != null) {
				footer.reset(time);
			}
			smoothScrollTo(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh runs, every touch goes to the content and no new pull can begin.
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			lastX = event.getX();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			float dx = event.getX() - lastX;
			// A drag needs a vertical move beyond the touch slop that is larger than the
			// horizontal one, so sideways swipes stay with the content.
			if (!isBeingDragged && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
				if (header != null && dy > 0 && isReadyForPullDown()) {
					startDrag(event, MODE_PULL_DOWN);
				} else if (footer != null && dy < 0 && isReadyForPullUp()) {
					startDrag(event, MODE_PULL_UP);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// Returning true takes the gesture from the content, and later events arrive at
		// onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isBeingDragged) {
			// Returning false when no drag is active leaves the event to the parent.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			lastY = event.getY();
			pull();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			// A release past the threshold with no listener just slides back, so the state never
			// stays at REFRESHING without a listener.
			if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
				state = REFRESHING;
				indicator().refreshing();
				// Stops at exactly the indicator's height so it stays in view while refreshing.
				// The listener is called as the animation starts, not after it ends.
				smoothScrollTo(currentMode == MODE_PULL_DOWN ? -headerHeight : headerHeight);
				onRefreshListener.onRefresh();
			} else {
				state = PULL_TO_REFRESH;
				indicator().pullToRefresh();
				smoothScrollTo(0);
			}
			return true;
		}
		return true;
	}

	private void startDrag(MotionEvent event, int pulled) {
		isBeingDragged = true;
		currentMode = pulled;
		// Resets the origin to this event, so the pull starts at 0 instead of jumping by the slop
		// already moved.
		initialY = lastY = event.getY();
	}

	private Indicator indicator() {
		return currentMode == MODE_PULL_DOWN ? header : footer;
	}

	/**
	 * Moves the indicator with the finger; past its height it offers release to refresh.
	 */
	private void pull() {
		// For example, with headerHeight 60, a finger 150 px below initialY gives round(-150 / 2)
		// = -75. The header is then fully shown plus 15 px, and 75 > 60 switches to release.
		int distance = Math.round((initialY - lastY) / FRICTION);
		// The clamp stops a drag back past the start from showing the other end: pulling down
		// keeps the offset at most 0, pulling up at least 0.
		distance = currentMode == MODE_PULL_DOWN ? Math.min(distance, 0) : Math.max(distance, 0);
		scrollTo(0, distance);
		// Strictly greater, so a pull of exactly the height is not yet enough.
		boolean past = Math.abs(distance) > headerHeight;
		if (state == PULL_TO_REFRESH && past) {
			state = RELEASE_TO_REFRESH;
			indicator().releaseToRefresh();
		} else if (state == RELEASE_TO_REFRESH && !past) {
			state = PULL_TO_REFRESH;
			indicator().pullToRefresh();
		}
	}

	private void smoothScrollTo(int y) {
		// Starts from the current offset, so the view slides from wherever the finger left it.
		ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), y);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/**
	 * One pull_to_refresh_header: its arrow, its progress, its label and the last refresh time.
	 */
	private static class Indicator {
		private View view;
		private ImageView image;
		private View progress;
		private TextView text;
		private TextView time;
		private String pullLabel;
		private String releaseLabel;
		private String refreshingLabel;
		private String timeLabel;

		Indicator(Context context, int arrowRes, TypedArray a) {
			// Inflated with no parent; the outer constructor adds it with its own layout params.
			view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
			image = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
			progress = view.findViewById(R.id.pull_to_refresh_progress);
			text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
			time = (TextView) view.findViewById(R.id.pull_to_refresh_text_time);
			image.setImageResource(arrowRes);
			pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			timeLabel = context.getString(R.string.pull_to_refresh_pull_label_time);
			text.setText(pullLabel);
			if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
				Drawable background = a.getDrawable(R.styleable.PullToRefresh_headerBackground);
				view.setBackgroundDrawable(background);
			}
			if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
				// The same color list is applied to both the label and the time text.
				text.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
				time.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
			}
		}

		void pullToRefresh() {
			text.setText(pullLabel);
			// Rotation 0 points the arrow as drawn; releaseToRefresh turns it by 180 degrees to
			// show the threshold has been passed.
			image.setRotation(0);
		}

		void releaseToRefresh() {
			text.setText(releaseLabel);
			image.setRotation(180);
		}

		void refreshing() {
			text.setText(refreshingLabel);
			// The arrow is hidden while the progress shows; reset brings it back.
			image.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
		}

		void reset(String now) {
			pullToRefresh();
			image.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			// timeLabel is a prefix; the time passed in from onRefreshComplete is in MM-dd HH:mm
			// form.
			time.setText(timeLabel + now);
			time.setVisibility(View.VISIBLE);
		}
	}
}
