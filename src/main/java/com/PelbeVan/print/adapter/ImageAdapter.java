/*
 * Feeds a grid with image rows from a list of MyImages, loading each URL through the shared
 * ImageLoader singleton with memory and disk caching. getCount caps the visible rows at
 * displayCount, which starts at 9 and can be changed with setDisplayCount, while getImageCount
 * reports the full list size. Each row keeps its ImageView and ProgressBar in a ViewHolder stored
 * as the view tag. The loader's listeners drive that progress bar from the start of a load to its
 * end.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.MyImages;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context context;

	private List<MyImages> images;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions displayOptions;

	private LayoutInflater inflater;

	/**
	 * Upper bound on rows shown; getCount returns the smaller of this and the list size.
	 */
	private int displayCount = 9;

	public ImageAdapter(Context context, List<MyImages> images) {
		this.context = context;
		this.images = images;
		inflater = LayoutInflater.from(context);
		// RGB_565 uses two bytes per pixel instead of four, and EXIF orientation is applied when
		// decoding; the same placeholder appears while loading and for an empty URI.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setDisplayCount(int count) {
		// Out-of-range counts clamp to the whole list: with 5 images, a count of 12 or of -1 both
		// give 5, while 3 gives 3.
		if (count > images.size() || count < 0) {
			displayCount = images.size();
		} else {
			displayCount = count;
		}
	}

	public int getImageCount() {
		return images.size();
	}

	@Override
	public int getCount() {
		// Example: 20 images with displayCount 9 gives 9 rows, and 4 images gives 4.
		if (images == null) {
			return 0;
		} else if (images.size() >= displayCount) {
			return displayCount;
		} else {
			return images.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url = images.get(position).getUrl();

		// Anonymous listeners can only capture a final local, so the holder is copied here.
		final ViewHolder finalHolder = holder;
		imageLoader.displayImage(url, holder.imageView, displayOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						finalHolder.progressBar.setProgress(0);
						finalHolder.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						finalHolder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						finalHolder.progressBar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
												 int current, int total) {
						// Percentage of bytes read, rounded: 512 of 2048 gives 25.
						finalHolder.progressBar.setProgress(Math
								.round(100.0f * current / total));
					}
				});

		return convertView;
	}

	/**
	 * Only the reference is replaced; displayCount is not re-clamped, and rows refresh only after
	 * notifyDataSetChanged is called.
	 */
	public void setImages(List<MyImages> images) {
		this.images = images;
	}

	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}
}
