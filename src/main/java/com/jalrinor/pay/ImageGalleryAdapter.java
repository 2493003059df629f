/*
 * Supplies a Gallery with one ImageView per drawable resource id in images, so the item count is
 * the array length. getView builds a new view on every call instead of reusing the recycled one.
 * It sets the resource and sizes the view to fill the gallery cell. getItem returns the position,
 * not the resource id.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class ImageGalleryAdapter extends BaseAdapter {

    final HelpingActivity activity;
    Integer[] images;
    private Context context;

    public ImageGalleryAdapter(HelpingActivity helpingActivity, Context context, Integer[] images) {
        this.activity = helpingActivity;
        this.context = context;
        this.images = images;
    }

    public final int getCount() {
        return this.images.length;
    }

    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(this.images[i].intValue());
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(
                new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
