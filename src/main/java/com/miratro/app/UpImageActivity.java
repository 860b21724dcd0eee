/*
 * Avatar upload that starts as soon as the activity is created. onCreate opens the system image
 * picker, onActivityResult copies the picked image into the cache, and upload sends it through a
 * MyUploadRequest. A cancelled pick, a failed copy or a refused execute sets DanCons.PHOTOFAIL and
 * finishes at once. Otherwise the HeadResponse reply chooses PHOTOOK or PHOTOFAIL, is toasted, and
 * finishes the activity.
 */
package com.miratro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.miratro.app.base.BaseAct;
import com.miratro.app.base.DanCons;
import com.miratro.app.base.MyUrl;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUserInfor;
import com.miratro.app.entity.SimpleResponse;
import com.jalmebex.base.BaseData;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.custom.MyToast;
import com.jalmebex.utils.MyUploadRequest;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 上传头像：从系统选图，上传到服务器，成功后把新头像存进登录用户
 */
public class UpImageActivity extends BaseAct {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super has already run; results for other request codes stop here.
		if (requestCode != PICK_IMAGE) {
			return;
		}
		File file = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			file = copyToCache(data.getData());
		}
		if (file == null || !upload(file)) {
			setResult(DanCons.PHOTOFAIL);
			finish();
		}
	}

	private File copyToCache(Uri uri) {
		try {
			// The file name is the same every time, so a new pick overwrites the previous copy.
			File file = new File(getCacheDir(), "head.png");
			InputStream in = getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean upload(final File file) {
		MyUploadRequest request = new MyUploadRequest() {

			@Override
			public RequestParams getUpdateParams() {
				RequestParams params = new RequestParams();
				// The username comes from this activity's own "username" extra, not from the
				// stored user.
				params.put("username", getIntent().getStringExtra("username"));
				params.put("auth", BaseRequest.mAuth);
				try {
					params.put("file", file);
				} catch (Exception e) {
					return null;
				}
				return params;
			}

			@Override
			public void onDispatchMessage(Object response) {
				HeadResponse d = (HeadResponse) response;
				if (DanCons.STATUS_SUCCESS.equals(d.status)) {
					DataUserInfor user = Mydata.getUserInfor();
					// Keeps the stored auth and id and replaces only the picture URL with the
					// returned picurl.
					Mydata.setUser(new DataUserInfor(user.auth, d.data.picurl, user.id));
					setResult(DanCons.PHOTOOK);
				} else {
					setResult(DanCons.PHOTOFAIL);
				}
				MyToast.show("" + d.msg);
				finish();
			}

			@Override
			public String getUrl() {
				return MyUrl.updateHead;
			}

			@Override
			public Class<? extends BaseResponse> getResponseClass() {
				return HeadResponse.class;
			}
		};
		// No parameter map is passed because the fields come from getUpdateParams; a false result
		// sends onActivityResult down the PHOTOFAIL path.
		return request.execute(null, this);
	}

	/**
	 * Reply shape: the SimpleResponse fields plus data.picurl.
	 */
	public static class HeadResponse extends SimpleResponse {
		private static final long serialVersionUID = 2918047611846329571L;
		public HeadData data;
	}

	public static class HeadData extends BaseData {
		private static final long serialVersionUID = -6263907021557342071L;
		public String picurl;
	}
}
