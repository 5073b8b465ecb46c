/*
 * Shows one news article. The news arrives as JSON in the intent. The page is fetched on the
 * shared thread pool, or read from the file cache when offline or after a failed request, and
 * loaded into a WebView while the comment summary is fetched. Favourite, praise and share go
 * through ReturnNewsDTO query calls, whose callbacks update the buttons and the result intent. The
 * speech engine and the loaded text meet in autoSpeech, and taps on the page's pictures open the
 * picture viewer through a JavaScript bridge.
 */
package com.jh.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.UserSettingHelper;
import com.jh.news.db.NewsFavouriteDBHelper;
import com.jh.news.model.DefaultNewsDTO;
import com.jh.news.model.HotSpotNewsDTO;
import com.jh.news.model.PostCommentDTO;
import com.jh.news.model.ReturnCommentDTO;
import com.jh.news.model.ReturnCommentsDTO;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.model.SmileyParser;
import com.jh.news.model.User;
import com.jh.news.view.imageloader.FileCache;
import com.jh.news.view.imageloader.ImageLoader;
import com.jh.news.view.imageloader.SpeechUtil;
import com.jh.util.GsonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新闻内容: the article page of one news item, with praise, favourite, share, the latest comment,
 * its pictures and reading aloud. Started for request 5000; the result carries collectState,
 * goodState and deletedState for the list that started it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsContentActivity extends BaseActivity implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	/** 1 after a login (set by LogoutReceiver); DefaultPaperActivity resets it and reloads. */
	public static int loginFromNewsContent = 0;
	/**
	 * Intent extra keys shared by startActivityWithName and onCreate.
	 */
	private static final String NEWS = "news";
	private static final String PART_NAME = "partName";
	/**
	 * Captures a quoted src value, so <img class="a" src='p.jpg'> yields p.jpg; an unquoted src is
	 * not captured, and ImageListener adds such an address when it is tapped.
	 */
	private static final Pattern IMG_SRC = Pattern.compile(
			"<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
	/**
	 * SIZE_IDS, SIZE_NONE, SIZE_YES and SIZES are parallel arrays: index 0 is small, 1 normal and
	 * 2 big.
	 */
	private static final int[] SIZE_IDS = { R.id.activity_news_content_menu_setting_size_small,
			R.id.activity_news_content_menu_setting_size_normal,
			R.id.activity_news_content_menu_setting_size_big };
	private static final int[] SIZE_NONE = { R.drawable.size_left_none, R.drawable.size_mid_none,
			R.drawable.size_right_none };
	private static final int[] SIZE_YES = { R.drawable.size_left_yes, R.drawable.size_mid_yes,
			R.drawable.size_right_yes };
	private static final WebSettings.TextSize[] SIZES = { WebSettings.TextSize.SMALLER,
			WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER };
	/** Font size chosen in the menu, kept while the app runs. */
	private static WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;

	private ReturnNewsDTO news;
	private WebView webView;
	private Button saveButton, goodButton, voiceButton;
	private TextView commentNumber, commentName, commentContent, commentTime;
	private ImageView commentPhoto;
	private View commentLatest;
	private TextToSpeech textSpeech;
	private SpeechUtil speechUtil;
	/**
	 * voiceEnable means the engine accepted Chinese, ttsReady means onInit has run, and autoSpoken
	 * keeps the automatic reading to one per screen.
	 */
	private boolean voiceEnable = false, ttsReady = false, autoSpoken = false;
	/** The article as plain text, for reading aloud; null until the page is shown. */
	private String text;
	/**
	 * Rebuilt by showHtml on the UI thread and copied by ImageListener on the bridge thread.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private boolean collected = false;
	/**
	 * collectState is a net count, so removing then re-adding a favourite returns it to 0;
	 * goodState and deletedState only go from 0 to 1.
	 */
	private int collectState = 0, goodState = 0, deletedState = 0;

	public static void startActivityWithName(Activity context, HotSpotNewsDTO hotSpotNewsDTO) {
		// A hot-spot news has no section, so the title bar is left empty.
		startActivityWithName(context, new ReturnNewsDTO(hotSpotNewsDTO), "");
	}

	public static void startActivityWithName(Activity context, DefaultNewsDTO defaultNewsDTO,
			String partName) {
		startActivityWithName(context, new ReturnNewsDTO(defaultNewsDTO), partName);
	}

	/**
	 * The news travels as JSON; partName is the title bar's label. The caller gets the result
	 * under request code 5000.
	 */
	public static void startActivityWithName(Activity context, ReturnNewsDTO news, String partName) {
		Intent intent = new Intent();
		intent.putExtra(NEWS, GsonUtil.format(news));
		intent.putExtra(PART_NAME, partName);
		intent.setClass(context, NewsContentActivity.class);
		context.startActivityForResult(intent,
				DefaultPaperActivity.REQUEST_CODE_GO_TO_NEWS_CONTENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		// The news is rebuilt from the JSON written by startActivityWithName.
		news = GsonUtil.parseMessage(getIntent().getStringExtra(NEWS), ReturnNewsDTO.class);
		((TextView) findViewById(R.id.activity_news_content_title)).setText(getIntent()
				.getStringExtra(PART_NAME));
		saveButton = (Button) findViewById(R.id.activity_news_content_save);
		goodButton = (Button) findViewById(R.id.activity_news_content_good);
		voiceButton = (Button) findViewById(R.id.activity_news_content_voice);
		commentNumber = (TextView) findViewById(R.id.activity_news_content_item_number);
		commentLatest = findViewById(R.id.activity_news_content_comment_photo);
		commentPhoto = (ImageView) findViewById(R.id.activity_news_content_comment_photo_image);
		commentName = (TextView) findViewById(R.id.activity_news_content_comment_name);
		commentContent = (TextView) findViewById(R.id.activity_news_content_comment_content);
		commentTime = (TextView) findViewById(R.id.activity_news_content_comment_time);
		// A news the user has among the favourites opens as such, so a tap removes it.
		collected = User.isLogined() && NewsFavouriteDBHelper.getInstance().isFavourite(
				news.getNewsId(), User.getUserPreferenceId());
		saveButton.setSelected(collected);
		initWebView();
		setOnClickListeners();
		speechUtil = SpeechUtil.getInstance();
		// Engine start-up is asynchronous; onInit reports back later.
		textSpeech = new TextToSpeech(this, this);

		// The cache file is keyed by the URL with its additions, the same address used for the
		// request.
		final File file = FileCache.getInstance(this).getFile(news.getNewsUrlWithAdd());
		// Offline the cached page is shown; without one, cancelling the dialog closes the screen.
		if (!checkNewsContentNewWork(true, this, file.exists())) {
			if (file.exists()) {
				showHtml(Common.file2String(file));
			}
			return;
		}
		// When the pool rejects the task the page never loads, but the comments are still fetched
		// below.
		try {
			NewsApplication.getmThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					// queryHtml is synchronous; a failed request falls back to the cached page.
					String html = news.queryHtml(NewsContentActivity.this);
					if (TextUtils.isEmpty(html) && file.exists()) {
						html = Common.file2String(file);
					}
					// A final copy, so the UI-thread runnable can capture it.
					final String page = html;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showHtml(page);
						}
					});
				}
			});
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
		// Reached only on the online path; the offline path returns above without asking for
		// comments.
		refreshComments();
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.activity_news_content_webview);
		// JavaScript is needed for the click script injected in onPageFinished.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextSize(textSize);
		// The name must match window.imagelistener in the injected script.
		webView.addJavascriptInterface(new ImageListener(), "imagelistener");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Every picture of the page hands its address to ImageListener when tapped.
				view.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
						+ "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){"
						+ "window.imagelistener.openImage(this.src);};}})()");
			}
		});
	}

	/**
	 * Shows the page and keeps its picture addresses and plain text; an empty page only tells of
	 * the network error.
	 */
	private void showHtml(String html) {
		if (TextUtils.isEmpty(html)) {
			showToast(getString(R.string.network_error));
			return;
		}
		// Cleared first so a second load does not repeat the addresses.
		imagePaths.clear();
		Matcher matcher = IMG_SRC.matcher(html);
		while (matcher.find()) {
			imagePaths.add(matcher.group(1));
		}
		// Html.fromHtml puts U+FFFC where an image stood; removing it keeps those marks out of the
		// spoken text.
		text = Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
		// The news address is the base, so relative links and pictures in the page resolve against
		// it.
		webView.loadDataWithBaseURL(news.getNewsUrlNoAdd(), html, "text/html", "utf-8", null);
		// The text is now set, so an engine that is already ready can begin the automatic reading.
		autoSpeech();
	}

	private void setOnClickListeners() {
		findViewById(R.id.activity_news_content_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favourite();
			}
		});
		goodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise();
			}
		});
		findViewById(R.id.news_content_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		findViewById(R.id.next_to_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsCommentListActivity.startActivityWithName(NewsContentActivity.this, news);
			}
		});
		findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speak();
			}
		});
	}

	/** Adds the news to the favourites, or removes it when it is one; needs a login. */
	private void favourite() {
		if (!User.isLogined()) {
			showToast(getString(R.string.collect_login));
			User.login(this);
			return;
		}
		// The branch follows the local collected flag, which starts from the favourites database
		// and then from each successful call.
		if (collected) {
			news.queryRemoveFavourite(this, new Runnable() {
				@Override
				public void run() {
					if (news.isResult()) {
						collected = false;
						// An article opened as a favourite and removed gives -1, telling the list
						// to unmark its row.
						collectState--;
						saveButton.setSelected(false);
						saveButton.startAnimation(AnimationUtils.loadAnimation(
								NewsContentActivity.this, R.anim.coll_out));
						showToast(getString(R.string.collect_cancel));
						putResult();
					} else {
						showToast(getString(R.string.collect_cancel_fail));
					}
				}
			});
		} else {
			news.queryAddToFavourite(this, new Runnable() {
				@Override
				public void run() {
					if (news.isResult()) {
						// The successful add is also written to the favourites helper for this
						// news and user preference id.
						NewsFavouriteDBHelper.getInstance().setGoodState(1, news.getNewsId(),
								User.getUserPreferenceId());
						collected = true;
						collectState++;
						saveButton.setSelected(true);
						saveButton.startAnimation(AnimationUtils.loadAnimation(
								NewsContentActivity.this, R.anim.coll_in));
						showToast(getString(R.string.collect_success));
						// Each putResult replaces the whole result, so the caller sees the latest
						// values of all three states.
						putResult();
					} else {
						showToast(getString(R.string.collect_fail));
					}
				}
			});
		}
	}

	/** One praise per visit. */
	private void praise() {
		// goodState changes only after a successful praise, so a failed praise can be retried.
		if (goodState == 1) {
			showToast(getString(R.string.already_love));
			return;
		}
		news.queryPraise(this, new Runnable() {
			@Override
			public void run() {
				if (news.isResult()) {
					goodState = 1;
					goodButton.setSelected(true);
					showToast(getString(R.string.love_success));
					putResult();
				} else {
					showToast(getString(R.string.love_fail));
				}
			}
		});
	}

	/** Shares the title and the short URL (the long one if none came back) through a chooser. */
	private void share() {
		// The long URL goes to the service, and the callback reads the short one it stored on the
		// news.
		news.queryShareURL(this, new Runnable() {
			@Override
			public void run() {
				String url = TextUtils.isEmpty(news.getShortUrl()) ? news.getNewsUrlNoAdd() : news
						.getShortUrl();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_news));
				intent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + " " + url);
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
		}, news.getNewsUrlNoAdd());
	}

	/**
	 * Shows the comment count and the latest comment. The service answers news_has_deleted for a
	 * news that is gone, which the caller then drops from its list.
	 */
	private void refreshComments() {
		news.queryRefreshNewsCommentList(this, new Runnable() {
			@Override
			public void run() {
				ReturnCommentsDTO comments = news.getReturnCommentsDTO();
				// A failed query is checked first; the deleted case is known only by the error
				// text equalling the news_has_deleted string.
				if (!comments.isResult()) {
					showToast(getString(R.string.get_comment_fail));
				} else if (getString(R.string.news_has_deleted).equals(comments.getError())) {
					deletedState = 1;
					putResult();
					showToast(comments.getError());
				} else {
					int count = comments.getCommentCount();
					// Zero uses its own string; for example, 12 fills the comment_amount format
					// with 12.
					commentNumber.setText(count == 0 ? getString(R.string.zerotiao) : getString(
							R.string.comment_amount, count));
					// With no comments the latest-comment area is hidden, but the count stays
					// shown.
					if (comments.getNewsInfoDTOs().isEmpty()) {
						commentLatest.setVisibility(View.GONE);
						return;
					}
					// The first element is taken as the latest, as the service returns it.
					ReturnCommentDTO latest = comments.getNewsInfoDTOs().get(0);
					commentLatest.setVisibility(View.VISIBLE);
					ImageLoader.load(NewsContentActivity.this, commentPhoto, latest.getUserPhoto(),
							R.drawable.user_center);
					commentName.setText(latest.getUserName());
					commentContent.setText(SmileyParser.getInstance().replace(latest.getContent()));
					// A comment without a time shows an empty time field instead of a formatted
					// date.
					commentTime.setText(latest.getCommentTime() == null ? "" : new SimpleDateFormat(
							"yyyy.MM.dd HH:mm").format(latest.getCommentTime()));
				}
			}
		});
	}

	/** The menu: the comment list, writing a comment and the font size. */
	private void showMenu() {
		final Dialog dialog = new Dialog(this, R.style.menu_dialog);
		dialog.setContentView(R.layout.activity_news_content_menu);
		// Both menus open as a bottom sheet in the menu_dialog style.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.findViewById(R.id.activity_news_content_menu_comment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each item closes the menu before it opens the next screen or dialog.
						dialog.dismiss();
						NewsCommentListActivity.startActivityWithName(NewsContentActivity.this, news);
					}
				});
		dialog.findViewById(R.id.activity_news_content_menu_publish).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						PostCommentDTO dto = new PostCommentDTO();
						dto.setNewId(news.getNewsId());
						NewsCommentActivity.startActivityWithName(NewsContentActivity.this, dto);
					}
				});
		dialog.findViewById(R.id.activity_news_content_menu_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showFontMenu();
					}
				});
		dialog.show();
	}

	private void showFontMenu() {
		final Dialog dialog = new Dialog(this, R.style.menu_dialog);
		dialog.setContentView(R.layout.activity_news_content_menu_setting);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		for (int i = 0; i < SIZE_IDS.length; i++) {
			final int index = i;
			View button = dialog.findViewById(SIZE_IDS[i]);
			// The button whose size equals the current one gets the selected background; for
			// example, after choosing big, the third button is highlighted the next time.
			button.setBackgroundResource(SIZES[i] == textSize ? SIZE_YES[i] : SIZE_NONE[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Written to the static field as well as the WebView, so later screens keep
					// the choice.
					textSize = SIZES[index];
					webView.getSettings().setTextSize(textSize);
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same menu as the menu button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void speak() {
		// Before the page text exists, a tap on the voice button does nothing.
		if (text != null) {
			speechUtil.playVoice(this, text, true, voiceEnable, voiceButton, textSpeech);
		}
	}

	/** Reads the article aloud once when auto read is set, as soon as page and engine are ready. */
	private void autoSpeech() {
		// Called from both showHtml and onInit because either may finish first; only the second
		// call finds both ready.
		if (ttsReady && text != null && !autoSpoken && UserSettingHelper.isAutoSpeech(this)) {
			autoSpoken = true;
			speak();
		}
	}

	@Override
	public void onInit(int status) {
		// As CommentListAdapter: voice only with a started engine that has Chinese.
		if (status == TextToSpeech.SUCCESS) {
			int result = textSpeech.setLanguage(Locale.CHINESE);
			if (result != TextToSpeech.LANG_MISSING_DATA
					&& result != TextToSpeech.LANG_NOT_SUPPORTED) {
				voiceEnable = true;
				textSpeech.setOnUtteranceCompletedListener(this);
			}
		}
		// Set even when the engine failed, so the automatic reading still proceeds, with
		// voiceEnable false.
		ttsReady = true;
		autoSpeech();
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// The engine calls back off the UI thread, so the button and speech state are updated
		// through runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				voiceButton.setBackgroundResource(R.drawable.read);
				speechUtil.setIsReading(false);
				if (!speechUtil.isFlag()) {
					speechUtil.dataToZero();
				}
			}
		});
	}

	/** The states for the caller's row: favourite +1/-1, praised 1, news deleted 1. */
	private void putResult() {
		Intent data = new Intent();
		data.putExtra("collectState", collectState);
		data.putExtra("goodState", goodState);
		data.putExtra("deletedState", deletedState);
		setResult(RESULT_OK, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the comment screens: the count and the latest comment may have changed.
		refreshComments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the reading state before the engine is shut down.
		speechUtil.setIsReading(false);
		speechUtil.dataToZero();
		textSpeech.shutdown();
	}

	/** Called from the page's JavaScript, off the UI thread, with the tapped picture's address. */
	class ImageListener {
		@JavascriptInterface
		public void openImage(String src) {
			// Works on a copy, so the list sent to the viewer is apart from the field that
			// showHtml rewrites.
			ArrayList<String> paths = new ArrayList<String>(imagePaths);
			if (!paths.contains(src)) {
				// An address the regex missed, such as an unquoted src, is appended so the viewer
				// can still open it.
				paths.add(src);
			}
			Intent intent = new Intent(NewsContentActivity.this, NewsContentImageShowActivity.class);
			intent.putStringArrayListExtra("paths", paths);
			intent.putExtra("image", src);
			startActivity(intent);
		}
	}
}
