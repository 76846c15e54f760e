/*
 * Builds a new centre-cropped ImageView for each page the pager asks for and removes it when the
 * page leaves. The view itself is the page's key, which isViewFromObject compares by identity.
 */
package com.ixronix.rupkothanew;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one story picture a page in the player's slider, in the order of the given drawables.
 */
public class GalleryPagerAdapter extends PagerAdapter {
	private Context context;
	private int[] images;

	public GalleryPagerAdapter(Context context, int[] images){
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(images[position]);
		// The adapter has to attach the view to the container itself, because the pager only keeps
		// the returned key.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
