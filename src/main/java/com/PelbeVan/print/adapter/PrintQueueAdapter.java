/*
 * Shows the queue of entities waiting to be printed in a swipe-menu list, every row as an image
 * whatever the entity type. The constructor attaches a paint-and-delete swipe menu to the given
 * list view and builds the image options. getView hands each row to loadImage, which displays a
 * grayscale preview. The first time an entity's image arrives, loadImage also stores a full-size
 * bitmap on the PrintEntity for later printing. getEntities returns the same list the rows read,
 * and setEntities swaps it and redraws.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.util.BitmapUtils;
import com.gprinter.command.GpUtils;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class PrintQueueAdapter extends BaseAdapter {

	private Context context;
	private List<PrintEntity> entities;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	public PrintQueueAdapter(Context context, List<PrintEntity> entities, SwipeMenuListView menuListView) {
		this.context = context;
		this.entities = entities;
		inflater = LayoutInflater.from(context);

		setupSwipeMenu(menuListView);

		// ImageLoader options
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * The paint action, colored from resources, is added first at index 0, and the red delete
	 * action second at index 1.
	 */
	private void setupSwipeMenu(SwipeMenuListView menuListView) {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "paint" item
				ColorDrawable blue = new ColorDrawable(context.getResources().getColor(R.color.editor_text_menu));
				SwipeMenuItem paintItem =
						new SwipeMenuItem(context);
				// set item background
				paintItem.setBackground(blue);
				// set item width
				paintItem.setWidth(toPixels(90));
				// set a icon
				paintItem.setIcon(R.drawable.item_paint);
				// add to menu
				menu.addMenuItem(paintItem);

				// create "delete" item
				ColorDrawable red = new ColorDrawable(Color.RED);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						context);
				// set item background
				deleteItem.setBackground(red);
				// set item width
				deleteItem.setWidth(toPixels(90));
				// set a icon
				deleteItem.setIcon(R.drawable.item_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		menuListView.setMenuCreator(creator);
	}

	/**
	 * 90 dp becomes 180 px at density 2.0; any fractional part is dropped.
	 */
	private int toPixels(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return entities != null ? entities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<PrintEntity> getEntities() {
		return entities;
	}

	public void setEntities(List<PrintEntity> entities) {
		this.entities = entities;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.printer_linked_list_item, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PrintEntity entity = entities.get(position);

		// Text-only entities also go through the image path, and the row's contentView is never
		// set here.
		loadImage(entity.getImagePath(), holder, position);

		return convertView;
	}

	private void loadImage(String uri, ViewHolder holder, int position) {
		// The entity is taken now: the list may change before the load completes.
		final PrintEntity entity = entities.get(position);
		imageLoader.displayImage(uri, holder.imageView, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {

				// Only the on-screen preview is gray; the stored bitmap below keeps its colors.
				Bitmap grayBitmap = GpUtils.toGrayscale(bitmap);
				holder.imageView.setImageBitmap(grayBitmap);

				// keep a full-size copy of the image for printing, taken from the disk cache or the local file
				if (entity.getImageBitmap() == null) {
					// A cached file is decoded again through BitmapUtils.decodeScaledBitmap rather
					// than reusing the bitmap just shown.
					File file = imageLoader.getDiskCache().get(uri);
					Bitmap finalBitmap;
					if (file != null) {
						finalBitmap = BitmapUtils.decodeScaledBitmap(file.toString());
					} else {
						if (uri.startsWith("file://")) {
							finalBitmap = BitmapUtils.decodeScaledBitmap(uri.substring("file://".length()));
						} else {
							// Any other URI without a cache file falls back to the bitmap the
							// loader delivered.
							finalBitmap = bitmap;
						}
					}
					// Because of the null check above, later reloads of the same row never replace
					// this bitmap.
					entity.setImageBitmap(finalBitmap);
				}
			}
		});
	}

	/**
	 * Tagged onto its row in the constructor so recycled views hand it back; contentView is looked
	 * up but left untouched by this adapter.
	 */
	class ViewHolder {

		TextView contentView;
		ImageView imageView;

		public ViewHolder(View convertView) {
			contentView = (TextView) convertView.findViewById(R.id.content);
			imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(this);
		}
	}
}
