/*
 * Grid adapter that shows remote images with uploader names, loading each image by URL through
 * Universal Image Loader and showing a per-cell progress bar while it downloads. Views are cached
 * in an ImageViewHolder stored as the cell's tag. The loading listeners capture that holder to
 * reset, update and hide its progress bar.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.MyImages;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private List<MyImages> images;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageGridAdapter(Context context, List<MyImages> images) {
		this.context = context;
		this.images = images;
		this.inflater = LayoutInflater.from(context);
		// Shows ic_empty while loading or for an empty URI and ic_error on failure, caches in
		// memory and on disk, applies EXIF orientation, and decodes as RGB_565 at two bytes per
		// pixel instead of four.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public List<MyImages> getImages() {
		return images;
	}

	public void setImages(List<MyImages> images) {
		this.images = images;
	}

	/**
	 * Appends to the current list in place, so that list must be non-null and modifiable. Like
	 * setImages, it does not notify the adapter.
	 */
	public void addImages(List<MyImages> images) {
		this.images.addAll(images);
	}

	@Override
	public int getCount() {
		// Assumes images is non-null, because there is no null guard here.
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_circle_image,
					parent, false);
			viewHolder = new ImageViewHolder();
			assert convertView != null;
			viewHolder.image = (DynamicHeightImageView) convertView
					.findViewById(R.id.image);
			viewHolder.uploadUser = (TextView) convertView
					.findViewById(R.id.uploadUser);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			convertView.setTag(viewHolder);
		} else {
			// The tag set when the cell was first inflated holds its cached views.
			viewHolder = (ImageViewHolder) convertView.getTag();
		}

		final MyImages image = images.get(position);
		final String url = image.getUrl();

		imageLoader.displayImage(url, viewHolder.image, displayOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						viewHolder.progress.setProgress(0);
						viewHolder.progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						viewHolder.progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						viewHolder.progress.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Converts bytes received to a percentage, for example 512 of 2048 gives
						// round(25.0f) = 25. The float arithmetic avoids integer division
						// truncating every partial value to 0.
						viewHolder.progress.setProgress(Math.round(100.0f
								* current / total));
					}
				});

		// Set on every bind because recycled cells still show the previous item's uploader.
		viewHolder.uploadUser.setText(image.getUploadUser());
		return convertView;
	}

	static class ImageViewHolder {
		DynamicHeightImageView image;
		TextView uploadUser;
		ProgressBar progress;
	}
}
