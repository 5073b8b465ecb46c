/*
 * Uploads a local file to a remote file service in pieces of up to 100 KB, each sent as a JSON
 * body holding the Base64 data, its start offset and the total file size. executeUploadTask starts
 * the Android upload service, cancels any task already recorded for the same path, records the new
 * task in taskMap and offers it to the bounded queue returned by getTaskQueue.
 * synExecuteUploadTask instead runs a task on the calling thread. Each piece's reply gives the
 * address used for the next piece, and progress, success and failure reach the listener as Handler
 * messages.
 */
package com.jh.common.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FileDTO;
import com.jh.common.bean.FileUploadDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UpLoadService {
	/**
	 * Maps a file path to its live task. hasTask reads it, and a task leaves it when stopped or
	 * when its run ends.
	 */
	private Map<String, UploadTask> taskMap = new HashMap<String, UploadTask>(0);
	/**
	 * Holds at most 100 pending tasks. offer returns false instead of blocking when the queue is
	 * full.
	 */
	private BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(100);
	private static final String UPLOAD_SERVICE_URL = "http://fileserver.example/BaseApp.FileServer.SV.FileSV.svc/UploadFile";
	private static final String PREFIX = "http://fileserver.example/BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";
	private final String UPLOADEDSIZESTRING = "uploadedSize"; // 文件写入位置param名
	private final String AllSIZESTRING = "allFileSize"; // 文件大小param名
	/**
	 * Size of one piece: a 256000-byte file goes as 102400, 102400 and 51200 bytes.
	 */
	private static final int maxBufferSize = 100 * 1024; // 每次100KB传送

	private static UpLoadService uploadService;

	private UpLoadService() {
	}
	
	/**
	 * 实例化UpLoadService
	 * @return
	 */
	public static UpLoadService getInstance() {
		// Created lazily on the first call.
		if (uploadService == null) {
			uploadService = new UpLoadService();
		}
		return uploadService;
	}

	/**
	 * 加入异步上传任务
	 * @param filePath 文件路径
	 * @param fileName 文件名
	 */
	synchronized public void executeUploadTask(String filePath, String fileName) throws UploadException
    {
    	executeUploadTask(filePath,fileName,null);
    }
	
	/**
	 * 加入异步上传任务
	 * @param filePath 文件路径
	 * @param fileName 文件名
	 * @param uploadListener 上传监听器
	 */
	synchronized public void executeUploadTask(String filePath, String fileName,UploadListener uploadListener) throws UploadException
	{
			Intent intent = new Intent(AppSystem.getInstance().getContext(),UploadAndroidService.class);
			AppSystem.getInstance().getContext().startService(intent);
			// Cancels and dequeues any earlier task for this path before registering the new one,
			// so a repeat call restarts that file from offset zero.
			stopUpload(filePath);
			UploadTask task = new UploadTask(filePath,fileName,uploadListener);
			taskMap.put(filePath, task);
			taskQueue.offer(task);
	}
	
	/**
	 * 立即上传文件
	 * @param filePath
	 * @param fileName
	 * @param uploadListener
	 */
	public void synExecuteUploadTask(String filePath, String fileName,UploadListener uploadListener)
	{
			UploadTask task = new UploadTask(filePath,fileName,uploadListener);
			// Runs on the caller's thread and is never put in taskMap, so stopUpload and hasTask
			// do not see it.
			task.run();
	}
	/**
	 * 停止上传某个文件
	 * 
	 * @param filePath
	 *            文件路径
	 */
	synchronized public void stopUpload(String filePath) {
		UploadTask task = taskMap.remove(filePath);
		// LinkedBlockingQueue.remove(null) just returns false, so an unknown path is harmless
		// here.
		taskQueue.remove(task);
		if (task != null) {
			// A task that is already running only sees STOPPED when it reads its next piece.
			task.stop();
		}
	}
	
	/**
	 * 判断文件是否正在上传
	 * @param filePath
	 * @return
	 */
	public boolean hasTask(String filePath)
	{
		if(taskMap.get(filePath)!=null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 获取上传任务队列
	 * @return
	 */
	public BlockingQueue<Runnable> getTaskQueue() {
		return taskQueue;
	}

	class UploadTask implements Runnable {
		private static final int UPLOAD_SUCCESS = 1;
		private static final int UPLOADING = 2;
		private static final int UPLOAD_FAILED = 3;
		private static final int UPLOAD_CANCEL = 4;
		static final int STOPPED = 0;
		static final int STARTED = 2;
		/**
		 * Any value other than STOPPED lets run keep sending.
		 */
		private int status = -1;
		long uploadedSize = 0;
		private String filePath;
		private String fileName;
		private UploadListener listener;

		public UploadTask(String filePath,String fileName,UploadListener listener) {
			this.filePath = filePath;
			this.fileName=fileName;
			this.listener=listener;
		}

		void stop() {
			status = STOPPED;
			taskMap.remove(filePath);
		}

		public void run() {
			InputStream fileInputStream = null;
			int bufferSize = 0;
			byte[] buffer = null;
			byte[] buffer2 = null;
			String url = UPLOAD_SERVICE_URL; // 1 微服务URL
			// Running offset, sent as the start position of each piece.
			long uploadedSize = 0;

			try {
				File myFile = new File(filePath);
				// Missing, non-regular or empty files are reported through failed by the
				// FileNotFoundException catch.
				if (!myFile.exists() || !myFile.isFile() || myFile.length() == 0) {
					throw new FileNotFoundException(filePath); // 文件不存在或为空
				}
				fileInputStream = new BufferedInputStream(new FileInputStream(myFile));
				buffer = new byte[maxBufferSize];

				// 将当前文件写入位置作为参数放入Post请求

				// 2 微服务运行
				
					while ((bufferSize = fileInputStream.read(buffer)) > 0) {
						if( status == STOPPED) return;
						// The last read is usually short, e.g. 51200 bytes for a 256000-byte file.
						// Those bytes are copied into an exact-size array so the encoded piece
						// carries no leftover data.
						if (bufferSize != buffer.length) {
							buffer2 = new byte[bufferSize];
							System.arraycopy(buffer, 0, buffer2, 0, bufferSize);
						} else
							buffer2 = buffer;

						// Each reply supplies the URL for the next piece. A null reply means the
						// request threw and failed() has already notified the listener.
						url = uploadFilePiece(url, uploadedSize, buffer2, myFile.length());
						if (url == null) {
							stopUpload(filePath);
							return;
						}

						uploadedSize += buffer2.length; // 上传进度
					}
			} catch (FileNotFoundException e) {
				// 文件不存在、为空或无法打开
				failed(e);
			} catch (IOException e) {
				e.printStackTrace();
				failed(e);
			} finally {
				// Locks on the service as its synchronized methods do. It removes this exact task,
				// so a newer task registered under the same path stays in place.
				synchronized (UpLoadService.this) {
					taskMap.values().remove(this); // 结束的任务不再算作正在上传
				}
				try {
					if (fileInputStream != null) {
						fileInputStream.close();
					}
				} catch (IOException e) {
				}

			}

		}

		/** 通知监听器上传失败 */
		private void failed(Exception e) {
			Message msg = Message.obtain();
			msg.what = UPLOAD_FAILED;
			Bundle bundle = new Bundle();
			bundle.putString("filePath", filePath);
			msg.setData(bundle);
			msg.obj = new UploadMessage(listener, e);
			handler.sendMessage(msg);
		}

		private String uploadFilePiece(String url, long pos, byte[] filePiece, long fileSize) {
			FileDTO fileDTO = new FileDTO();
			fileDTO.setStartPosition(pos);
			fileDTO.setFileSize(fileSize);
			fileDTO.setIsClient(true);
			fileDTO.setFileDataFromPhone(Base64Util.encode(filePiece));
			fileDTO.setUploadFileName(fileName);
			FileUploadDTO fileUploadDTO = new FileUploadDTO();
			fileUploadDTO.setFileDTO(fileDTO);

			try {
					JHHttpClient httpClient = ContextDTO.getWebClient();
					httpClient.setConnectTimeout(30000); // 建立HTTP连接超时为30秒
					httpClient.setReadTimeout(90000); // 读取返回结果超时为90秒
					// The reply is the server's address for the file written so far.
					String downloadUrl = httpClient.request(url,GsonUtil.format(fileUploadDTO));// 请求微服务返回下载地址
					// 去掉返回结果中的双引号
					downloadUrl = downloadUrl.replace("\"", "");
					downloadUrl = downloadUrl.replace("\\\\", "\\");
					Log.d("uploading", "pos is :"+pos+" filePiece is :"+filePiece.length+" fileSize is :"+fileSize);
					Message msg = new Message();
					// Worked case: pos 204800 plus 51200 equals a fileSize of 256000, so the final
					// piece takes the else branch and reports success.
					if ((filePiece.length + pos) < fileSize) {
						// Intermediate reply: the next piece is posted to the upload URL with the
						// partial file address as the fileUrl query value.
						downloadUrl = UPLOAD_SERVICE_URL + "?fileUrl=" + URLEncoder.encode(downloadUrl, "UTF-8");
						msg.what = UPLOADING;
					} else {
						// Final reply: this becomes the download address passed to success.
						downloadUrl = PREFIX + URLEncoder.encode(downloadUrl, "UTF-8");
						msg.what= UPLOAD_SUCCESS;
					}
					Bundle bundle = new Bundle();
					bundle.putString("filePath", filePath);
					bundle.putString("uploadPath", downloadUrl);
					bundle.putLong("uploadedSize", filePiece.length + pos);
					bundle.putLong("allFileSize", fileSize);
					msg.setData(bundle);
					msg.obj= new UploadMessage(listener,null);
					handler.sendMessage(msg);

					return downloadUrl;
			} catch (Exception e) {
				e.printStackTrace();

				failed(e);
			}
			// A null return tells run to stop the task.
			return null;
		}
		
		/**
		 * 异步更新进度
		 */
		private Handler handler = new Handler() {
			
			// The Handler is built in a field initializer without a Looper, so this runs on the
			// Looper of the thread that constructed the task.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every sender in this class sets obj to an UploadMessage. For progress and
				// success messages its exception is null.
				UploadListener uploadListener=((UploadMessage)msg.obj).getListener();
					switch (msg.what) {
					case UPLOADING:
						Bundle bunddle = msg.getData();
						String filePath = bunddle.getString("filePath");
						String uploadPath = bunddle.getString("uploadPath");
						long uploadSize = bunddle.getLong("uploadedSize");
						long allSize = bunddle.getLong("allFileSize");
							if(uploadListener!=null)
							{
								uploadListener.setUploadedSize(uploadSize);
								uploadListener.setUpAllSize(allSize);
							}
						break;
	
					case UPLOAD_SUCCESS:
						Bundle bunddles = msg.getData();
						String filePaths = bunddles.getString("filePath");
						String uploadPaths = bunddles.getString("uploadPath");
						if(uploadListener!=null)
						{
							uploadListener.success(filePaths,uploadPaths);
						}
						break;
					case UPLOAD_FAILED:
						Exception e=((UploadMessage)msg.obj).getException();
						Bundle bunddlesa = msg.getData();
						String filePathss = bunddlesa.getString("filePath");
						if(uploadListener!=null)
						{
							uploadListener.failed(filePathss,e);
						}
						break;
						
					// No code in this class sends UPLOAD_CANCEL.
					case UPLOAD_CANCEL:
						
						break;
					}
			}

		};
	
	}

	/**
	 * 异步上传消息类
	 */
	private static class UploadMessage
	{
		/**
		 * Carries the listener and any failure across the Handler, since a Bundle holds only the
		 * path and sizes.
		 */
		private UploadListener listener;
		private Exception exception;
		public UploadMessage(UploadListener listener,Exception e)
		{
			this.listener=listener;
			this.exception=e;
		}
		public UploadListener getListener() {
			return listener;
		}

		public Exception getException() {
			return exception;
		}
		
	}

}
