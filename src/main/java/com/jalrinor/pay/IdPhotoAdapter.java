/*
 * Adapter for IDPhotoActivity that shows either the captured photo files or the built-in tip
 * images, chosen by the activity's hasPhotos flag on every call. Photos are looked up in
 * photoPaths using the position turned into a string key, while tip images are read from tipImages
 * by index. Each getView inflates a new imagev ImageView instead of reusing convertView.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 照片适配器
 * 
 */
public final class IdPhotoAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater layoutInflater;

	/** 证件照界面 */
	final IDPhotoActivity idPhotoActivity;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            上下文变量
	 */
	public IdPhotoAdapter(IDPhotoActivity activity, Context context) {
		idPhotoActivity = activity;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/*
	 * 获取照片数目(非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public final int getCount() {
		// Count, item and view all branch on hasPhotos, so they agree only while the flag stays
		// the same between calls.
		if (idPhotoActivity.hasPhotos) {
		return this.idPhotoActivity.photoPaths.size();
		} else {
			return idPhotoActivity.tipImages.length;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object getItem(int position) {
		if (idPhotoActivity.hasPhotos) {
			// photoPaths uses string keys: position 2 looks up the key "2".
			return idPhotoActivity.photoPaths.get("" + position);
		} else {
			return idPhotoActivity.tipImages[position];
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		return position;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) layoutInflater
				.inflate(R.layout.imagev, null);
		BitmapFactory.Options options;
		
		if (idPhotoActivity.hasPhotos) {
			String path = (String) idPhotoActivity.photoPaths.get(""+position);
			options = new BitmapFactory.Options();
			// A sample size of 1 decodes the file at full resolution.
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
			// The bitmap held by the activity is recycled before decoding, if it exists and is not
			// already recycled.
			if (idPhotoActivity.bitmap != null	&& !idPhotoActivity.bitmap.isRecycled()) {
				// 回收
				idPhotoActivity.bitmap.recycle();
			}
			
			imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		} else {
			imageView.setImageResource(idPhotoActivity.tipImages[position]);
		}
		return imageView;
	}
}
