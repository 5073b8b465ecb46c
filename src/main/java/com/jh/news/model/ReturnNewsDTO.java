/*
 * Holds one news item whose fields Gson fills from the server's JSON, and runs the item's network
 * actions: praise, add or remove a favourite, load or page its comments, fetch its detail HTML and
 * get a short share link. Each asynchronous query wraps its HTTP call in a Runnable on the
 * application thread pool. The task writes the outcome into this object's Result and Error fields,
 * or into the nested comments DTO, then posts the caller's Runnable to the Activity's UI thread,
 * which should read those fields. If the pool rejects the task, Result is set false and the
 * callback is posted at once. Overlapping calls on one instance write the same fields.
 */
package com.jh.news.model;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.UserSettingHelper;
import com.jh.news.db.NewsFavouriteDBHelper;
import com.jh.news.view.imageloader.FileCache;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

public class ReturnNewsDTO implements Serializable{
	public static final String TAG = "News";
	public static final String NEWSID = "newsId";
	/**
	 * Ten seconds in milliseconds; only queryShareURL uses it, as both connect and read timeout.
	 */
	public static final int CONNECT_TIME = 10 * 1000;
	/**
	 * Result and Error come from the parsed JSON, and each query method overwrites them again as
	 * its status.
	 */
	@SerializedName(value = "Result")
	private boolean Result;
	@SerializedName(value = "Error")
	private String Error;
	@SerializedName(value = "NewsId")
	private String newsId; // 95D0124F-D1C4-44D3-AC77-880E0528AC01
	@SerializedName(value = "NewsPhoto")
	private String newsPhoto; // /filecontainer/news/1/639935892254.png
	@SerializedName(value = "Title")
	private String title;
	@SerializedName(value = "NewsUrl")
	private String newsUrl;
	@SerializedName(value = "Content")
	private String content;
	@SerializedName(value = "CommentCount")
	private int commentCount;
	@SerializedName(value = "ForwardsCount")
	private int forwardsCount;
	/**
	 * Has no SerializedName, so Gson maps it by its field name; the constructors set it to the
	 * creation time.
	 */
	private Date forwardsTime;
	@SerializedName(value = "PraisesCount")
	private int praisesCount;
	@SerializedName(value = "ViewCount")
	private int viewCount;
	@SerializedName(value = "CreatedDate")
	private Date createdDate;
	/**
	 * These three fields also map by their exact field names.
	 */
	private String PaperName;
	private Date FavoriteDate;
	private int FavoriteCount;
	private String shortUrl;// 用于url短链接
	/**
	 * The comment list is created lazily by getReturnCommentsDTO, so callers of that getter never
	 * receive null.
	 */
	@Expose
	private ReturnCommentsDTO returnCommentsDTO;

	/**
	 * 调用不同的构造函数的时候，id、title改变
	 * 
	 */
	public ReturnNewsDTO() {
		// Gson can use this no-arg constructor, so fields absent from the JSON keep these
		// placeholder values.
		super();
		title = "新闻标题";
		content = "新闻内容";
		newsId = "93a1aa10-137a-481f-b190-22de2f756c58";
		forwardsTime = new Date();
	}

	/**
	 * Copies only id and title; the photo stays null, so getNewsPhotoURL returns null, and the
	 * counts stay 0.
	 */
	public ReturnNewsDTO(DefaultNewsDTO defaultNewsDTO) {
		newsId = defaultNewsDTO.getNewsId();
		title = defaultNewsDTO.getNewsTitle();
		forwardsTime = new Date();
	}

	public ReturnNewsDTO(HotSpotNewsDTO hotSpotNewsDTO) {
		newsId = hotSpotNewsDTO.getNewsId();
		title = hotSpotNewsDTO.getNewsTitle();
		forwardsTime = new Date();
	}

	public String getNewsId() {
		return newsId;
	}

	/**
	 * A relative path such as "/a/b.png" gets the media host prefixed. A value starting with
	 * "http" (which also matches https) is returned as is. A null value or the literal text "null"
	 * yields null.
	 */
	public String getNewsPhotoURL() {// 处理图片URL
		if (newsPhoto != null && !newsPhoto.startsWith("http")
				&& !newsPhoto.equalsIgnoreCase("null")) {
			return "http://media.example" + newsPhoto;
		} else if (newsPhoto != null && newsPhoto.startsWith("http")
				&& !newsPhoto.equalsIgnoreCase("null")) {
			return newsPhoto;
		} else {
			return null;
		}
	}

	public String getNewsPhoto() {
		return newsPhoto;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Ignores the newsUrl field and always builds the address from newsId.
	 */
	public String getNewsUrl() {
		return "http://media.example/newsbrowse/getnews?id=" + newsId;
	}

	/**
	 * The addCount=1 variant is what queryHtml requests, and it is also the key for the cached
	 * HTML file.
	 */
	public String getNewsUrlWithAdd() {
		return "http://media.example/newsbrowse/getnews?id=" + newsId
				+ "&addCount=1";
	}

	public String getNewsUrlNoAdd() {
		return "http://media.example/newsbrowse/getnews?id=" + newsId
				+ "&addCount=0";
	}

	public String getContent() {
		return content;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getForwardsCount() {
		return forwardsCount;
	}

	public Date getForwardsTime() {
		return forwardsTime;
	}

	public int getPraisesCount() {
		return praisesCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	/**
	 * Sends no request: it waits three seconds on a pool thread, then posts the callback. Result
	 * changes only if the pool rejects the task.
	 */
	public void queryForword(final Activity context, final Runnable runnable) {
		Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupt is only logged; the callback is still posted.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The callback is posted only when both the Activity and the Runnable are
				// non-null; otherwise the outcome is only stored in the fields.
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			this.setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
			}
		}
	}

	public void queryPraise(final Activity context, final Runnable runnable) {
		// Reset before submitting, so the callback sees false unless the server's reply confirms
		// success.
		Result = false;
		// Clears the old message so the callback does not show a stale error.
		setError("");// 先清空上次错误
		Runnable thread = new Runnable() {

			@Override
			public void run() {

				try {
					JHHttpClient jhc = ContextDTO.getWebClient();
					JsonObject jo = new JsonObject();
					jo.addProperty(NEWSID, newsId);
					String strContent = jhc
							.request("http://media.example/Jinher.AMP.News.SV.NewsManagerSV.svc/INewsManager/UpdateNewsPraises",
									jo.toString());
					// Result is set from the Boolean in the reply. If parseMessage returns null,
					// unboxing into the primitive field throws a NullPointerException, which is
					// caught below, and Result stays false.
					Result = GsonUtil.parseMessage(strContent, Boolean.class);
					if (!isResult()) {
						setError(context.getString(R.string.love_fail));
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			this.setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
			}
		}
	}

	public void queryAddToFavourite(final Activity context,
			final Runnable runnable) {
		// Works like queryPraise, but a false reply leaves Error empty instead of setting a
		// message.
		Result = false;
		setError("");
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					JHHttpClient jhc = ContextDTO.getWebClient();
					JsonObject jo = new JsonObject();
					jo.addProperty(NEWSID, newsId);
					String colomns = jhc.request("http://media.example/Jinher.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/AddFavorite",
							jo.toString());
					Result = GsonUtil.parseMessage(colomns, Boolean.class);
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			this.setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
			}
		}
	}

	public void queryRemoveFavourite(final Activity context,
			final Runnable runnable) {
		// Only Result is reset here; Error keeps whatever value it already had.
		Result = false;
		Runnable thread = new Runnable() {

			@Override
			public void run() {

				try {
					JHHttpClient jhc = ContextDTO.getWebClient();
					JsonObject jo = new JsonObject();
					jo.addProperty(NEWSID, newsId);
					String colomns = jhc.request(
							"http://media.example/Jinher.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/RemoveFavorite", jo.toString());
					Result = GsonUtil.parseMessage(colomns, Boolean.class);
					if (isResult()) {// 如果取消收藏成功，修改数据库
						// After a confirmed removal, the local database marks this news as not
						// favourited for the current user preference id.
						NewsFavouriteDBHelper
								.getInstance()
								.setGoodState(0, getNewsId(),
										User.getUserPreferenceId());
						User user = NewsApplication.getNewsUser();
						// Decrements the user's total favourite count, floored at 0: 1 becomes 0,
						// and 0 becomes -1 and is clamped to 0.
						int result = user.getRetrunFavoritesDTO().getTotalCount() - 1;
						if (result < 0) {
							result = 0;
						}
						user.getRetrunFavoritesDTO().setTotalCount(result);// 还是通过nullpoint异常捕获了
						// For news created today the today count drops by one too, again clamped at 0.
						if (Common.isToday(createdDate)) {// 判断取消收藏的是今日go之前还是之后
							int result2 = user.getRetrunFavoritesDTO().getTodayCount() - 1;
							if (result2 < 0) {
								result2 = 0;
							}
							user.getRetrunFavoritesDTO().setTodayCount(result2);// 还是通过nullpoint异常捕获了
						}
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			this.setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
			}
		}
	}

	// 点击加载更多评论
	public void queryMoreNewsCommentList(final Activity context,
			final Runnable runnable) {
		// Through getReturnCommentsDTO this also creates the nested DTO if it is missing, so the
		// task below can use the field directly. Its Result stays false until a reply arrives.
		getReturnCommentsDTO().setResult(false);
		Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient jhc = ContextDTO.getWebClient();
					// This is the paging cursor. By default it is the common update date. Once
					// comments are loaded, the comment time of the last loaded comment is sent as
					// the date to page from.
					Date updateDate = Common.getUpdateDate();
					if (returnCommentsDTO != null
							&& returnCommentsDTO.getNewsInfoDTOs() != null
							&& !returnCommentsDTO.getNewsInfoDTOs().isEmpty()) {
						updateDate = returnCommentsDTO
								.getNewsInfoDTOs()
								.get(returnCommentsDTO.getNewsInfoDTOs().size() - 1)
								.getCommentTime();
					}
					// With no date, no request is made and the callback sees Result false.
					if (updateDate != null) {
						String colomns = jhc
								.requestGzip(
										"http://media.example/Jinher.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryNewsComments",
										GsonUtil.format(new QueryMoreNewsCommentDTO(
												newsId, updateDate,
												Common.LIST_COUNT,
												1)));
						// A null reply leaves the comments DTO's Result false.
						if (colomns != null) {
							// 获取返回的评论
							ReturnCommentsDTO moreCommentsDTO = GsonUtil
									.parseMessage(colomns,
											ReturnCommentsDTO.class);
							// New comments are appended only on success. Result and Error are
							// copied from the reply either way.
							if (moreCommentsDTO.isResult()) {
								if (moreCommentsDTO.getNewsInfoDTOs() != null) {
									returnCommentsDTO.getNewsInfoDTOs().addAll(
											moreCommentsDTO.getNewsInfoDTOs());
								}
							}
							returnCommentsDTO.setResult(moreCommentsDTO
									.isResult());
							returnCommentsDTO.setError(moreCommentsDTO
									.getError());
						}
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			this.setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
			}
		}
	}

	// 刷新评论
	public void queryRefreshNewsCommentList(final Activity context,
			final Runnable runnable) {
		// Same reset as in the load-more path, before the first page is fetched again.
		getReturnCommentsDTO().setResult(false);
		Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					JHHttpClient jhc = ContextDTO.getWebClient();
					String colomns = jhc
							.requestGzip(
									"http://media.example/Jinher.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryNewsComments",
									GsonUtil.format(new QueryMoreNewsCommentDTO(
											newsId, Common.getUpdateDate(),
											Common.LIST_COUNT,
											1)));
					// This local variable shadows the field; getReturnCommentsDTO() below still
					// refers to the field.
					ReturnCommentsDTO returnCommentsDTO = GsonUtil
							.parseMessage(colomns, ReturnCommentsDTO.class);
					if (returnCommentsDTO != null) {
						try {
							// Result becomes true whenever a reply parses, even when the server
							// reports failure. The server's own flag only decides whether the list
							// is replaced.
							getReturnCommentsDTO().setResult(true);
							getReturnCommentsDTO().setError(
									returnCommentsDTO.getError());
							// On success the count is replaced, and the list is cleared and
							// refilled, dropping any pages loaded before.
							if (returnCommentsDTO.isResult()) {
								getReturnCommentsDTO().setCommentCount(
										returnCommentsDTO.getCommentCount());
								getReturnCommentsDTO().getNewsInfoDTOs()
										.clear();
								getReturnCommentsDTO().getNewsInfoDTOs()
										.addAll(returnCommentsDTO
												.getNewsInfoDTOs());
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			// A rejection sets this object's Result; the comments DTO keeps the false set above.
			this.setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
			}
		}
	}

	/**
	 * 返回详情页面
	 * 
	 * @param context
	 * @return
	 */
	public String queryHtml(Activity context) {
		// Runs synchronously on the caller's thread and returns "" on any failure.
		String strContent = "";
		try {
			JHHttpClient jhc = ContextDTO.getWebClient();
			String newsUrl = getNewsUrlWithAdd();
			// 根据加载图片的设置决定是否请求图片
			if (UserSettingHelper.getLoadImageType_always(context) == 1) {
				newsUrl += "&needImage=1";
			} else if (UserSettingHelper.getLoadImageType_noAlways(context) == 3) {
				newsUrl += "&needImage=0";
			} else if (UserSettingHelper.getLoadImageType_onlywifi(context) == 2) {

				if (NewsApplication.getInstance().hasWifi()) {
					newsUrl += "&needImage=1";
				} else {
					newsUrl += "&needImage=0";
				}
			}

			strContent = jhc.request(newsUrl, "");

			// The cache file is keyed without the needImage suffix, so both image variants share
			// one file.
			File file = FileCache.getInstance(context.getApplicationContext())
					.getFile(getNewsUrlWithAdd());
			// Only a non-empty body is written, so a failed fetch keeps the previously cached
			// file.
			if (!TextUtils.isEmpty(strContent)) {
				Common.string2File(strContent, file);
			}

		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			strContent = "";
		} catch (NullPointerException e) {
			e.printStackTrace();
			strContent = "";
		} catch (Exception e) {
			e.printStackTrace();
			strContent = "";
		}
		return strContent;
	}

	/**
	 * 获取分享的短链接
	 * 
	 * @param context
	 * @param runnable
	 * @param url
	 */
	public void queryShareURL(final Activity context, final Runnable runnable,
			final String url) {
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					JHHttpClient jhc = ContextDTO.getWebClient();
					// Both timeouts are set on the client obtained here before the request is
					// made.
					jhc.setConnectTimeout(CONNECT_TIME);
					jhc.setReadTimeout(CONNECT_TIME);
					JsonObject jo = new JsonObject();
					jo.addProperty("longUrl", url);
					String strContent = jhc.request(
							"http://links.example/Jinher.JAP.ShortUrl.SV.ShortUrlManageSV.svc/GenShortUrl", jo.toString());
					// Only a non-null reply sets Result true. Nothing in the task sets it false,
					// so an earlier true survives a failure.
					if (strContent != null) {
						setResult(true);
						String s = strContent;
						// A reply wrapped in quotes, such as "\"abc\"", is parsed as a JSON string
						// to give abc. Any other reply is stored raw, including the two-character
						// "\"\"".
						if (strContent.length() > 2 && strContent.charAt(0)=='"' && strContent.charAt(strContent.length()-1)=='"') {
							s = GsonUtil.parseMessage(strContent, String.class);
						}
						setShortUrl(s);
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			this.setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);// 注意context不要为空！注意UI线程！
			}
		}
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		this.Result = result;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getFavoriteDate() {
		return FavoriteDate;
	}

	public void setFavoriteDate(Date favoriteDate) {
		FavoriteDate = favoriteDate;
	}

	public int getFavoriteCount() {
		return FavoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		FavoriteCount = favoriteCount;
	}

	/**
	 * Creates the comments holder on first access; later calls return the same instance.
	 */
	public ReturnCommentsDTO getReturnCommentsDTO() {
		if (returnCommentsDTO == null) {
			returnCommentsDTO = new ReturnCommentsDTO();
		}
		return returnCommentsDTO;
	}

	public void setReturnCommentsDTO(ReturnCommentsDTO returnCommentsDTO) {
		this.returnCommentsDTO = returnCommentsDTO;
	}

	public static String getTag() {
		return TAG;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setNewsPhoto(String newsPhoto) {
		this.newsPhoto = newsPhoto;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setForwardsCount(int forwardsCount) {
		this.forwardsCount = forwardsCount;
	}

	public void setForwardsTime(Date forwardsTime) {
		this.forwardsTime = forwardsTime;
	}

	public void setPraisesCount(int praisesCount) {
		this.praisesCount = praisesCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getPaperName() {
		// Returns "" instead of null, so callers can use the result without a null check.
		return PaperName == null ? "" : PaperName;
	}

	public void setPaperName(String paperName) {
		PaperName = paperName;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}
}
