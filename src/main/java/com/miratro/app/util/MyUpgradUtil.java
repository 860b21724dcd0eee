/*
 * Checks a server for a newer app version and, if one exists, offers a dialog that downloads the
 * APK into app-private storage, shows a progress notification and opens the installer. upgradeApp
 * fetches JSON with length, message, url and versionCode, then compares that versionCode with the
 * installed one; startUpGrade runs the download in an AsyncTask. State is shared through static
 * fields. The download writes sProgress, sNewAppFileLength and sDownloading, and a separate
 * notification thread reads them each second until sDownloading turns false. startUpGrade can also
 * be called directly with any URL.
 */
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
	private static NotificationManager sNotificationManager;
	static Activity sContext;
	/**
	 * Divisor for the percentage: it starts at 1000, is replaced by the JSON length, and then by
	 * Content-Length when that parses.
	 */
	static int sNewAppFileLength = 1000;
	static MyVersionInfor infor;
	/**
	 * Installed version; it stays 100 (or its last value) if the check fails or no url came back.
	 */
	static int versionCode = 100;
	private static int sProgress = 0;
	/**
	 * Cleared in the download's finally block and in onPostExecute; the notification loop exits
	 * once it reads false.
	 */
	private static boolean sDownloading = true;
	private static Notification sNotify;
	
	/**
	 * 检测是否有新版本并升级
	 * @param context
	 * @param checkVersionURL
	 */
	public static void upgradeApp(Activity context, final String checkVersionURL){
		sContext = context;
		// A fresh infor on each call, with versionCode 0, so a failed fetch or parse leaves 0 and
		// no dialog is shown.
		infor = new MyVersionInfor();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String result = NetUtil.getResponseForGet(checkVersionURL, null);
					
					if(TextUtils.isEmpty(result))return null;
					Log.e("", "version:"+result);
					JSONObject j = new JSONObject(result);
					// getInt and getString throw on a missing key, so keys parsed before it keep
					// their values and later ones stay default; a missing "url", for example,
					// leaves url null and skips the installed-version lookup.
					infor.length = j.getInt("length");//新版本的大小
					infor.message = j.getString("message");//新版本的更新说明
					infor.url = j.getString("url");//新版本的下载路径
					infor.versionCode = j.getInt("versionCode");//新版本的版本号
					
					sNewAppFileLength = infor.length;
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
					PackageManager pm = sContext.getPackageManager();
					try {
						PackageInfo packageInfo = pm.getPackageInfo(sContext.getPackageName(), 0);
						versionCode = packageInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A server versionCode of 25 against an installed 24 shows the dialog; an equal or
				// lower code shows nothing.
				if(infor.versionCode > versionCode){//比较新旧版本号
					Log.e("UpgradUtil", "当前版本："+versionCode+"|新版本："+infor.versionCode);
					AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
					builder.setTitle("新版本");
					builder.setMessage(infor.message);
					builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Downloads from the url in the JSON; the negative button just
							// dismisses.
							startUpGrade(sContext, infor.url);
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
		sContext = context;
		if(!TextUtils.isEmpty(str)){
			AsyncTask<String, Integer, String> upgradeTask = new AsyncTask<String, Integer, String>() {

				private File apkFile;

				@Override
				protected String doInBackground(String... params) {
					// 下载到应用私有目录，其他应用无法替换安装包
					String apkFileName = sContext.getFilesDir() + "/updates/data.apk";
					apkFile = new File(apkFileName);
					// Creates the updates directory the first time.
					if (!apkFile.getParentFile().exists()) {
						apkFile.getParentFile().mkdirs();
					}
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						String strURL = params[0];
						URL downloadUrl = new URL(strURL);
						HttpURLConnection urlConn = (HttpURLConnection)downloadUrl.openConnection();
						
						// Any status other than 200 skips the download and returns null, which
						// onPostExecute treats as failure.
						if(urlConn.getResponseCode()==HttpURLConnection.HTTP_OK){
							String length = urlConn.getHeaderField("Content-Length");
							Log.e("length", "length="+length);
							try {
								// If Content-Length is absent or not a number, the length from the
								// version JSON is kept.
								sNewAppFileLength = Integer.valueOf(length);
								Log.e("length", "sNewAppFileLength="+sNewAppFileLength);
							} catch (Exception e) {//解析失败时保留原来的mNewAppFileLength
							}
							is = urlConn.getInputStream();
							fos = new FileOutputStream(apkFileName);
							
							//关键代码模块,数据接收
							sProgress = 0;//初始化进度
							sDownloading = true;
							// A single publish makes onProgressUpdate build the notification on
							// the UI thread; the -1 itself is ignored.
							publishProgress(-1);//开始进行前台UI通知栏更新
							int len = 0;
							byte[] buffer = new byte[1024];
							while(-1 != (len=is.read(buffer))){
								// Running byte count that the notification thread reads as current
								// progress.
								sProgress += len;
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
						// Runs on success and failure alike, so the notification loop always
						// stops.
						sDownloading = false;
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
						sContext.startActivity(intent);
						finishCustomNotify("点击安装", apkFile);
					} else {
						// 下载失败：去掉进度通知并提示
						if (sNotificationManager != null) {
							// Cancelled only if a notification manager exists, that is, only if
							// the download reached the progress stage at least once.
							sNotificationManager.cancel(NOTIFY_ID);
						}
						Toast.makeText(sContext, "下载失败", Toast.LENGTH_SHORT).show();
					}
					sDownloading = false;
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
		sNotify = new Notification(R.drawable.ic_launcher,"给力价更新",System.currentTimeMillis());
		
		//自定义通知栏布局
		sNotify.contentView = new RemoteViews(sContext.getPackageName(),R.layout.notify_item_upgrade);
		
		//下载中点击通知不做任何反应,所以使用空的意图,下载完成后才设置安装的意图
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(sContext, 0, intent, 4194304);
		
		//此处让自定义的通知栏与我们的PendingIntent结合起来
		sNotify.contentIntent = contentIntent;
		
		//获得通知管理类对象
		sNotificationManager = (NotificationManager)sContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//显示通知
		sNotificationManager.notify(NOTIFY_ID, sNotify);
		
		//开启另一个线程对进度进行监听
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// The one-second wait delays the first redraw; updateCustomNotify then starts
					// its own looping thread.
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
				// Redraws once a second while sDownloading is true; a download that ends within
				// the first second may never be redrawn.
				while(sDownloading){
					float current = sProgress;//注意转型
					// Float division avoids integer truncation: 300000 of 1200000 bytes gives
					// 25.0, which the ##0 pattern formats as "25%".
					float count = (current/sNewAppFileLength)*100;
					
					String message=fnum.format(count);
					sNotify.contentView.setTextViewText(R.id.tv_id, new StringBuilder(message).append("%").toString());
					// The bar uses raw byte counts as its maximum and position, not the
					// percentage.
					sNotify.contentView.setProgressBar(R.id.progressBar1, sNewAppFileLength, sProgress, false);
					sNotificationManager.notify(NOTIFY_ID, sNotify);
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
		// Does nothing unless a notification was created, so a download that never reached
		// showStartDownloadNotify gets no completion notice.
		if(null!=sContext&&null!=sNotify){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = Uri.fromFile(apkFile);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(data, type);
			// From now on, tapping the notification opens the installer for the downloaded file.
			PendingIntent contentIntent = PendingIntent.getActivity(sContext, 0, intent, 0);
			sNotify.contentIntent = contentIntent;
			sNotify.contentView.setTextViewText(R.id.tv_id,str);
			// The bar is shown full, at 100 of 100, in place of byte counts.
			sNotify.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
			sNotificationManager.notify(NOTIFY_ID, sNotify);
			
			sDownloading = false;
		}
	}
	
	
	/**
	 * Holds the parsed version JSON; the ints default to 0 and the strings to null until set.
	 */
	public static class MyVersionInfor{

		public int length,versionCode;
		public String message,url;
	}
}
