/*
 * Binds a list of comment records to rows and lets the user hear a comment read aloud by a
 * text-to-speech engine. The two-argument constructor creates the engine and registers a
 * phone-state listener and a music-broadcast receiver. The engine's asynchronous onInit sets
 * voiceEnable, which getView reads when it binds each row. Every voice button created by getView
 * is kept in buttonList, so clicks, finished utterances, incoming calls and music playback can
 * reset all of them to the read_button background. onDestroy must be called to shut the engine
 * down and undo both registrations.
 */
package com.jh.news.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.net.JHIOException;
import com.jh.news.R;
import com.jh.news.activity.BaseActivity;
import com.jh.news.model.ReturnCommentDTO;
import com.jh.news.view.imageloader.ImageLoader;
import com.jh.news.view.imageloader.SpeechUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class CommentListAdapter extends BaseAdapter implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	/**
	 * Service name passed to getSystemService to obtain the LayoutInflater.
	 */
	private String inflater = Context.LAYOUT_INFLATER_SERVICE;
	private LayoutInflater layoutInflater;
	private List<ReturnCommentDTO> listInner = null;
	private SpeechUtil speechUtil;
	/**
	 * Created in the two-argument constructor; the same engine is passed to speechUtil.playVoice
	 * and stopped by the call and music handlers.
	 */
	public TextToSpeech textSpeech;
	private BaseActivity context;
	private boolean isReading = false;
	/**
	 * Only becomes true in onInit, once the engine has started and accepted the Chinese locale.
	 */
	private boolean voiceEnable = false;
	/**
	 * Display text for each comment, matched to listInner by position; it may be null or shorter
	 * than the comment list.
	 */
	private List<CharSequence> listExpressionParse;
	private ViewHolder holder = null;
	private VoiceButtonListener voiceButtonListener = new VoiceButtonListener();
	private SimpleDateFormat format;
	/**
	 * Every voice button that getView has bound, so that all of them can be reset together.
	 */
	private List<ImageButton> buttonList;
	private MyPhoneStateListener listener;
	private TelephonyManager telManager;
	private MusicBroadcastReceiver musicBroadcastReceiver;

	public CommentListAdapter(BaseActivity context) {
		this.context = context;
	}

	public CommentListAdapter(BaseActivity context,
			List<ReturnCommentDTO> list, List<CharSequence> listExpressionParse) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(inflater);
		speechUtil = SpeechUtil.getInstance();
		// The engine reports readiness later through onInit(this), so voice buttons bound before
		// that callback are not enabled by getView.
		textSpeech = new TextToSpeech(context, this);
		this.listInner = list;
		this.listExpressionParse = listExpressionParse;
		this.context = context;
		format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		this.buttonList = new ArrayList<ImageButton>();
		listener = new MyPhoneStateListener();
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes reach MyPhoneStateListener until onDestroy switches the listener to
		// LISTEN_NONE.
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		musicBroadcastReceiver = new MusicBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.music.metachanged");
		intentFilter.addAction("com.android.music.queuechanged");
		intentFilter.addAction("com.android.music.playbackcomplete");
		intentFilter.addAction("com.android.music.playstatechanged");
		// Receives music-player state broadcasts until onDestroy unregisters the receiver.
		context.registerReceiver(musicBroadcastReceiver, intentFilter);
	}

	@Override
	public int getCount() {
		return this.listInner.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listInner.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 为适配器填充数据
	 * 
	 * @param item
	 */
	public void addItem(ReturnCommentDTO item) {
		this.listInner.add(item);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position, and convertView is not reused; each voice
		// button is then added to buttonList.
		ViewHolder holder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.news_comment_list, null);
		holder.photo = (ImageView) convertView
				.findViewById(R.id.news_comment_list_photo_image);
		holder.name = (TextView) convertView
				.findViewById(R.id.news_comment_list_name);
		holder.time = (TextView) convertView
				.findViewById(R.id.news_comment_list_time);
		holder.content = (TextView) convertView
				.findViewById(R.id.news_comment_list_content);
		holder.voiceButton = (ImageButton) convertView
				.findViewById(R.id.news_comment_list_voice);
		convertView.setTag(holder);
		this.buttonList.add(holder.voiceButton);
		ImageLoader.load(context, holder.photo, listInner.get(position)
				.getUserPhoto(), R.drawable.user_center);
		String name = listInner.get(position).getUserName();
		// An empty or null user name is shown with a fixed placeholder text.
		if (TextUtils.isEmpty(name)) {
			name = "游客";
		}
		holder.name.setText(name);
		long createTime = listInner.get(position).getCommentTime().getTime();
		// The row shows the comment time in the "yyyy.MM.dd HH:mm" pattern, then two spaces, then
		// the geographic information.
		holder.time.setText(format.format(createTime) + "  "
				+ listInner.get(position).getGeographicInformation());
		// If no parsed text exists for this position, the content view is cleared and keeps no
		// text from earlier binding.
		if (listExpressionParse != null && position < listExpressionParse.size()) {
			holder.content.setText(listExpressionParse.get(position));
		} else {
			holder.content.setText("");
		}
		// The button is only switched on here, never off; its state before the engine is ready
		// comes from the layout.
		if (voiceEnable) {
			holder.voiceButton.setEnabled(true);
		}
		// The click listener reads the comment back from this tag.
		holder.voiceButton.setTag(this.listInner.get(position));
		holder.voiceButton.setOnClickListener(voiceButtonListener);
		return convertView;
	}

	public void onDestroy() {
		if (this.speechUtil != null) {
			this.speechUtil.dataToZero();
			this.speechUtil.setIsReading(false);
		}
		if (this.textSpeech != null) {
			// Exceptions from shutdown are printed and not rethrown, so the phone listener and
			// music receiver below are still unregistered.
			try {
				this.textSpeech.shutdown();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (JHIOException e) {
				e.printStackTrace();
			}
		}
		if (this.listener != null) {
			this.telManager.listen(this.listener, PhoneStateListener.LISTEN_NONE);
			// Clearing the listener and receiver fields makes a second onDestroy skip them;
			// unregistering the same receiver twice throws IllegalArgumentException.
			this.listener = null;
		}
		if (musicBroadcastReceiver != null) {
			context.unregisterReceiver(this.musicBroadcastReceiver);
			this.musicBroadcastReceiver = null;
		}
	}

	public static class ViewHolder {
		private ImageView photo;
		private TextView name;
		private TextView time;
		private TextView location;
		private TextView content;
		private ImageButton voiceButton;
	}
	
	class VoiceButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// All buttons are reset first, so only the state set by playVoice for the clicked view
			// remains.
			Iterator<ImageButton> b = buttonList.iterator();
			while (b.hasNext()) {
				ImageButton button = b.next();
				button.setBackgroundResource(R.drawable.read_button);
			}
			ReturnCommentDTO dto = (ReturnCommentDTO) v.getTag();
			String text =dto.getContent();
			speechUtil.playVoice(context, text,
					true, voiceEnable, v,
					textSpeech);
		}
	}

	/**
	 * On success, any setLanguage result except LANG_MISSING_DATA or LANG_NOT_SUPPORTED enables
	 * voice and registers the completion callback; otherwise voiceEnable stays false.
	 */
	@Override
	public void onInit(int status) {
		// 初始化 TextToSpeech引擎
		if (status == TextToSpeech.SUCCESS) {
			int result = this.textSpeech.setLanguage(Locale.CHINESE);
			if (result != TextToSpeech.LANG_MISSING_DATA
					&& result != TextToSpeech.LANG_NOT_SUPPORTED) {
				voiceEnable = true;
				this.textSpeech.setOnUtteranceCompletedListener(this);
			}
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// The engine calls this off the UI thread, so the button backgrounds are changed inside
		// runOnUiThread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<ImageButton> iter = buttonList.iterator();
				while (iter.hasNext()) {
					ImageButton button = iter.next();
					button.setBackgroundResource(R.drawable.read_button);
				}
				isReading = false;
				if (speechUtil != null) {
					speechUtil.setIsReading(false);
					// dataToZero runs only when speechUtil.isFlag() is false.
					if (!speechUtil.isFlag()) {
						speechUtil.dataToZero();
					}
				}
			}
		});
	}

	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Only a ringing call stops speech; the off-hook and idle states change nothing.
			case TelephonyManager.CALL_STATE_RINGING:
				if (textSpeech != null) {
					textSpeech.stop();
					Iterator<ImageButton> iter = buttonList.iterator();
					while (iter.hasNext()) {
						ImageButton button = iter.next();
						button.setBackgroundResource(R.drawable.read_button);
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	private class MusicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the "playing" extra counts as not playing, and then nothing
			// happens.
			boolean isPlaying = intent.getBooleanExtra("playing", false);
			if (isPlaying) {
				if (textSpeech != null) {
					textSpeech.stop();
					Iterator<ImageButton> iter = buttonList.iterator();
					while (iter.hasNext()) {
						ImageButton button = iter.next();
						button.setBackgroundResource(R.drawable.read_button);
					}
				}
			}
		}
	}

}
