/*
 * Models one comment as Gson reads it from the server, and runs two background requests against
 * it. queryUserInfo posts UserId and keeps the parsed reply in returnUserDTO. queryDeleteComment
 * posts commentId, keeps the boolean reply in Result and, on success, lowers the shared user's
 * cached comment count. Both requests run on the application thread pool and then post the
 * caller's Runnable to the Activity's UI thread, so callers should read the outcome from this
 * object inside that Runnable.
 */
package com.jh.news.model;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.NewsApplication;
import com.jh.util.GsonUtil;

import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

public class ReturnCommentDTO {
	public static final String TAG = "ReturnCommentDTO";
	public static final String ERROR_MSG = "error no result";
	@SerializedName("CommentId")
	private String commentId;
	/**
	 * These initial values remain only for keys missing from the JSON, because Gson builds the
	 * object through the implicit no-argument constructor.
	 */
	@SerializedName("NewsId")
	private String newsId = "93a1aa10-137a-481f-b190-22de2f756c58";
	@SerializedName("NewsTitle")
	private String newsTitle = "我是新闻标题";
	@SerializedName("Content")
	private String content = "我是评论";
	@SerializedName("UserName")
	private String userName = "游客";
	@SerializedName("CommentTime")
	private Date commentTime = new Date();
	@SerializedName("UserPhoto")
	private String userPhoto;
	@SerializedName("PraisesCount")
	private int praisesCount;
	@SerializedName("Result")
	private boolean Result;
	@SerializedName("Error")
	private String Error;
	private String UserId;
	private ReturnUserDTO returnUserDTO;
	private String GeographicInformation;

	

	public String getCommentId() {
		return commentId;
	}

	public String getContent() {
		return content;
	}

	public Date getCommentTime() {
		return commentTime;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhoto() {
		if(userPhoto!=null&&!userPhoto.startsWith("http")){
			return "http://news.example"+userPhoto;
		}else if(userPhoto!=null&&userPhoto.startsWith("http"))
		{
			return userPhoto;
		}else{
			return null;
		}
	}

	public int getPraisesCount() {
		return praisesCount;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}
	
	/**
	 * On success Result is left unchanged. If the reply is null, returnUserDTO also keeps its old
	 * value, so compare it before and after the call.
	 */
	public void queryUserInfo(final Activity context, final Runnable runnable) {
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				// The body runs only once, because the success path and every catch end with
				// break.
				while (true) {
					try {
						JHHttpClient client = ContextDTO.getWebClient();
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("userId", getUserId());

						final String paraContent = jsonObject.toString();
						String colomns = client.requestGzip("http://news.example/News.SV.UserQuerySV.svc/IUserQuery/QueryUserById", paraContent);

						if (colomns != null) {
							returnUserDTO = GsonUtil.parseMessage(colomns, ReturnUserDTO.class);
						}
						break;
					} catch (ContextDTO.UnInitiateException e) {
						e.printStackTrace();
						break;
					} catch (NullPointerException e) {
						returnUserDTO = new ReturnUserDTO();
						e.printStackTrace();
						break;
					}catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				// 通知完成UI操作
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);
				}
			}

		};
		// If the pool refuses the task, Result is set to false and the callback is still
		// delivered, so the caller is never left waiting.
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			// 通知完成UI操作
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
	}
	
	public void queryDeleteComment(final Activity context, final Runnable runnable) {
		// Result is cleared before the request starts, so any failure path below reads as a failed
		// deletion.
		Result = false;
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						JHHttpClient client = ContextDTO.getWebClient();
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("commentId", commentId);
						
						final String paraContent = jsonObject.toString();
						String colomns = client.request("http://news.example/News.SV.CommentManagerSV.svc/ICommentManager/DeleteComment", paraContent);
						
						// If the parsed Boolean were null, unboxing it would throw a
						// NullPointerException, which is caught below and leaves Result false.
						Result=GsonUtil.parseMessage(colomns,Boolean.class);
						if(isResult()){
							// Locking the shared ReturnCommentsDTO instance stops two deletions
							// from reading the same count and losing one decrement.
							User user = NewsApplication.getNewsUser();
							// Decrements the user's cached comment count, clamped at zero: 5
							// becomes 4, 0 stays 0. Deletions finishing together take turns.
							synchronized (user.getReturnCommentsDTO()) {
								int commentcount = user.getReturnCommentsDTO().getCommentCount() - 1;
								if (commentcount < 0) {
									commentcount = 0;
								}
								user.getReturnCommentsDTO().setCommentCount(commentcount);
							}
						}
						break;
					} catch (ContextDTO.UnInitiateException e) {
						e.printStackTrace();
						break;
					} catch (NullPointerException e) {
						e.printStackTrace();
						break;
					}
					catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				// 通知完成UI操作
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);
				}
			}
			
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			// 通知完成UI操作
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCommentTime(Date commentTime) {
		this.commentTime = commentTime;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public void setPraisesCount(int praisesCount) {
		this.praisesCount = praisesCount;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public ReturnUserDTO getReturnUserDTO() {
		return returnUserDTO;
	}

	public void setReturnUserDTO(ReturnUserDTO returnUserDTO) {
		this.returnUserDTO = returnUserDTO;
	}

	public String getGeographicInformation() {
		// Null is returned as "", so callers can display or concatenate the location without
		// checking for null.
		return GeographicInformation==null?"":GeographicInformation;
	}

	public void setGeographicInformation(String geographicInformation) {
		GeographicInformation = geographicInformation;
	}

	
}
