/*
 * Captures a handwritten signature for an order and uploads it. An upload needs mounted external
 * storage. The view's buffer is merged onto the stored receipt image when one exists, or onto
 * white otherwise. The result is written as a JPEG file named after the order number and sent as
 * Base64, with the customer and order ids, through SignUploadTask. The order number comes from the
 * intent or from saved state, under the same key that onSaveInstanceState writes.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SignNameActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener {

	Button cleanButton, uploadButton;
	SignView signView;
	Bitmap signBitmap;
	
	String orderNo;
	ProgressDialog progressDialog;

	/**
	 * Returns true only when the file opened, the JPEG was written at quality 40 and the stream
	 * closed. On success the bitmap is recycled, so callers must not draw it again. When the file
	 * cannot be opened, nothing is written and false comes back.
	 */
	private static boolean saveBitmap(String path, Bitmap bitmap) {
		boolean ok = false;
		FileOutputStream out = null;
		File file = new File(path);
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
		} catch(IOException e) {
			e.printStackTrace();
		}
		if(out != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
			try {
				out.flush();
				out.close();
					
				bitmap.recycle();
				System.gc();
				ok = true;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return ok;
	}	
	
	private static String getSdCardDir() {
		// Returns null unless external storage is mounted; onClick uses that null as its guard
		// before saving.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)) {//属性判断SD卡状态是否为挂载（即可用）
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		progressDialog = null;
	}
	@Override
	public void onClick(View v) {
		if (v==uploadButton) {
			if(getSdCardDir() == null) {
				Toast.makeText(this, "没有sd卡，请插入sd卡!", Toast.LENGTH_LONG).show();
				return;
			}
			signBitmap = signView.getBitmap();
			// SignView hands out its live buffer, not a copy; null here means the view has no
			// buffer yet.
			if (signBitmap == null) {
				Toast.makeText(this, "签名失败01!", Toast.LENGTH_LONG).show();
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("cust_id", PosConfig.getInstance().custId);
			params.put("ord_id", orderNo);
			String sdCard = getSdCardDir();
			String path = sdCard+PosConfig.getInstance().getPathPrefix()+orderNo+".png";
			
			// 检查签名文件是否存在
			Bitmap toUpload = signBitmap;
			sdCard = Environment.getExternalStorageDirectory().toString();
			String sigPath = sdCard+PosConfig.getInstance().getPathPrefix()+"signture.png";
			File sigFile = new File(sigPath);
			// With the receipt image present, the output takes the receipt's size and the strokes
			// go in its bottom-right corner, shifted by 5. For example, a 600-wide receipt and a
			// 400-wide signature put the strokes at x = 205.
			if(sigFile.exists()) {
				Bitmap bmSignature = BitmapFactory.decodeFile(sigPath);
				int ssWidth = bmSignature.getWidth();
				int ssHeight= bmSignature.getHeight();
				int bmWidth = signBitmap.getWidth();
				int bmHeight = signBitmap.getHeight();
				Bitmap bmOverlay = Bitmap.createBitmap(ssWidth, ssHeight, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bmOverlay);
				canvas.drawBitmap(bmSignature, 0, 0, null);//先把签名图摆上，然后把原来的手写签名合成
				canvas.drawBitmap(signBitmap, ssWidth-bmWidth+5, ssHeight-bmHeight+5, null);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
				// The receipt image is recycled once merged, and only bmOverlay is used after this
				// point; the handwriting stays SignView's own bitmap.
				bmSignature.recycle();
				System.gc();
				toUpload = bmOverlay;
			} else {
				// JPEG keeps no alpha, so the strokes go on white, in a copy that saveBitmap recycles
				// in place of SignView's own buffer.
				toUpload = Bitmap.createBitmap(signBitmap.getWidth(), signBitmap.getHeight(), Bitmap.Config.ARGB_4444);
				Canvas white = new Canvas(toUpload);
				white.drawColor(Color.WHITE);
				white.drawBitmap(signBitmap, 0, 0, null);
			}
			
			// 签名文件存入SD
			if(!saveBitmap(path, toUpload)) {
				Toast.makeText(this, "签名失败02!", Toast.LENGTH_LONG).show();
				return;
			}
			params.put("digit_sign", FileBase64Encoder.encodeFileToBase64(path));
			// Nothing in this class enables the button again, so a second tap cannot send the
			// signature twice.
			uploadButton.setEnabled(false);
			new SignUploadTask(this, this).execute(new Map[] { params });
		} else {
			// Any other click, which comes from the clean button, wipes the drawing.
			signView.clear();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.sign);
		
		cleanButton = (Button)findViewById(R.id.clean_sign);
		uploadButton = (Button)findViewById(R.id.upload_ticket);
		signView = (SignView)findViewById(R.id.signature_draw);
		
		if(savedInstanceState != null) {
			orderNo = savedInstanceState.getString("payOrdNo");
		} else {
			orderNo = this.getIntent().getStringExtra("payOrdNo");
		}

		uploadButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("payOrdNo", orderNo);
	}
}
