package com.miratro.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.miratro.app.R;
import com.jalmebex.utils.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUpgradUtil {
	

	private static final int NOTIFY_ID = 1234;
	private static NotificationManager mNotificationManager;
	static Activity mContext;
	static int mNewAppFileLength = 1000;
	static MyVersionInfor infor;
	static int versionCode = 100;
	private static int mProgress = 0;
	private static boolean mDownloading = true;
	private static Notification mNotify;
	
	/**
	 * 检测是否有新版本并升级
	 * @param context
	 * @param checkVersionURL
	 */
	public static void upgradeApp(Activity context, final String checkVersionURL){
		mContext = context;
		infor = new MyVersionInfor();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String result = NetUtil.getResponseForGet(checkVersionURL, null);
					
					if(TextUtils.isEmpty(result))return null;
					Log.e("", "version:"+result);
					JSONObject j = new JSONObject(result);
					infor.length = j.getInt("length");//新版本的大小
					infor.message = j.getString("message");//新版本的更新说明
					infor.url = j.getString("url");//新版本的下载路径
					infor.versionCode = j.getInt("versionCode");//新版本的版本号
					
					mNewAppFileLength = infor.length;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//拿到下载地址时才读取当前安装的版本号
				if(!TextUtils.isEmpty(infor.url)){
					PackageManager pm = mContext.getPackageManager();
					try {
						PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
						versionCode = packageInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(infor.versionCode > versionCode){//比较新旧版本号
					Log.e("UpgradUtil", "当前版本："+versionCode+"|新版本："+infor.versionCode);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("新版本");
					builder.setMessage(infor.message);
					builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startUpGrade(mContext, infor.url);
						}
					});
					builder.setNegativeButton("下次", null);
					builder.show();
				}
				
			}
		}.execute();
	}
	/**
	 * 从网络上下载App更新并给出进度显示
	 * @param context
	 * @param str
	 */
	public static void startUpGrade(Activity context,String str){
		mContext = context;
		if(!TextUtils.isEmpty(str)){
			AsyncTask<String, Integer, String> upgradeTask = new AsyncTask<String, Integer, String>() {

				private File apkFile;

				@Override
				protected String doInBackground(String... params) {
					// 下载到应用私有目录，其他应用无法替换安装包
					String apkFileName = mContext.getFilesDir() + "/updates/data.apk";
					apkFile = new File(apkFileName);
					if (!apkFile.getParentFile().exists()) {
						apkFile.getParentFile().mkdirs();
					}
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						String strURL = params[0];
						URL downloadUrl = new URL(strURL);
						HttpURLConnection urlConn = (HttpURLConnection)downloadUrl.openConnection();
						
						if(urlConn.getResponseCode()==HttpURLConnection.HTTP_OK){
							String length = urlConn.getHeaderField("Content-Length");
							Log.e("length", "length="+length);
							try {
								mNewAppFileLength = Integer.valueOf(length);
								Log.e("length", "mNewAppFileLength="+mNewAppFileLength);
							} catch (Exception e) {//解析失败时保留原来的mNewAppFileLength
							}
							is = urlConn.getInputStream();
							fos = new FileOutputStream(apkFileName);
							
							//关键代码模块,数据接收
							mProgress = 0;//初始化进度
							mDownloading = true;
							publishProgress(-1);//开始进行前台UI通知栏更新
							int len = 0;
							byte[] buffer = new byte[1024];
							while(-1 != (len=is.read(buffer))){
								mProgress += len;
								fos.write(buffer, 0, len);
							}
							fos.flush();
							// 安装程序只需读取
							apkFile.getParentFile().setExecutable(true, false);
							apkFile.setReadable(true, false);
							
							return "OK";
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch(IOException e){
						e.printStackTrace();
					}finally{
						if(is!=null){
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(fos!=null){
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						mDownloading = false;
					}
	                            
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					showStartDownloadNotify();
				}
				
				@Override
				protected void onPostExecute(String result) {
					if(null != result){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						mContext.startActivity(intent);
						finishCustomNotify("点击安装", apkFile);
					} else {
						// 下载失败：去掉进度通知并提示
						if (mNotificationManager != null) {
							mNotificationManager.cancel(NOTIFY_ID);
						}
						Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
					}
					mDownloading = false;
				}
				
			};
			upgradeTask.execute(str);
		}
	}
	/**
	 * 开始版本更新  更新通知的出现并且开启另一个线程对进度进行监听
	 */
	private static void showStartDownloadNotify() {
		//使用已废弃的构造方法创建Notification
		mNotify = new Notification(R.drawable.ic_launcher,"给力价更新",System.currentTimeMillis());
		
		//自定义通知栏布局
		mNotify.contentView = new RemoteViews(mContext.getPackageName(),R.layout.notify_item_upgrade);
		
		//下载中点击通知不做任何反应,所以使用空的意图,下载完成后才设置安装的意图
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 4194304);
		
		//此处让自定义的通知栏与我们的PendingIntent结合起来
		mNotify.contentIntent = contentIntent;
		
		//获得通知管理类对象
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//显示通知
		mNotificationManager.notify(NOTIFY_ID, mNotify);
		
		//开启另一个线程对进度进行监听
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updateCustomNotify();
			}
		}.start();
	}
	/**
	 * 用来保持更新显示的实时同步 需要放在另一个线程中实现
	 */
	private static void updateCustomNotify() {
		DecimalFormat fnum = new DecimalFormat("##0");
		new Thread(){
			public void run() {
				super.run();
				while(mDownloading){
					float current = mProgress;//注意转型
					float count = (current/mNewAppFileLength)*100;
					
					String message=fnum.format(count);
					mNotify.contentView.setTextViewText(R.id.tv_id, new StringBuilder(message).append("%").toString());
					mNotify.contentView.setProgressBar(R.id.progressBar1, mNewAppFileLength, mProgress, false);
					mNotificationManager.notify(NOTIFY_ID, mNotify);
                    try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.e("UpgradUtil", "更新线程结束！");
			}
		}.start();
	}
	
	/**
	 * 更新完成通知通知用户安装新版本App
	 */
	private static void finishCustomNotify(String str, File apkFile) {
		if(null!=mContext&&null!=mNotify){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = Uri.fromFile(apkFile);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(data, type);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
			mNotify.contentIntent = contentIntent;
			mNotify.contentView.setTextViewText(R.id.tv_id,str);
			mNotify.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
			mNotificationManager.notify(NOTIFY_ID, mNotify);
			
			mDownloading = false;
		}
	}
	
	
	public static class MyVersionInfor{

		public int length,versionCode;
		public String message,url;
	}
}
