/*
 * Builds the rows of a print preview list from PrintEntity objects: types 0 and 1 show a single
 * image, and type 2 fills a ticket layout with a logo, titles, a nested list of item rows, total,
 * tail, barcode, remarks and date. Images go through the shared ImageLoader with one set of
 * display options. Each load callback shows a converted copy and writes the bitmap as loaded back
 * into the entity at the row's position, so entities gain their bitmaps as rows are drawn. Each
 * row is inflated fresh, and the nested ListView gets its own TicketItemAdapter for each ticket.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.util.BitmapUtils;
import com.mivonia.base.core.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PrintPreviewAdapter extends BaseAdapter {
	private Context context;
	private List<PrintEntity> entities;

	private LayoutInflater inflater;

	/**
	 * One loader instance from ImageLoader.getInstance(); the options built in the constructor
	 * apply to every load this adapter starts.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions;

	public PrintPreviewAdapter(Context context, List<PrintEntity> entities) {
		this.context = context;
		this.entities = entities;
		inflater = LayoutInflater.from(context);
		// Placeholders: ic_empty while loading or for an empty URI, ic_error on failure; RGB_565
		// stores two bytes per pixel instead of the four used by ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list reads as empty, but getItem and getView index entities directly, so they
		// expect a non-null list.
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
	
	/**
	 * Returns the adapter's own list, so bitmaps set by the load callbacks are visible through it.
	 */
	public List<PrintEntity> getEntities() {
		return this.entities;
	}

	/**
	 * Binds one SmallTicketItem per row of a ticket's nested list; getView inflates
	 * small_ticket_prevew_item itself, so the resource id given to the constructor plays no part
	 * in it.
	 */
	private class TicketItemAdapter extends ArrayAdapter<SmallTicketItem> {

		public TicketItemAdapter(Context context, int textViewResourceId,
				List<SmallTicketItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; all four texts are set again below, so
			// nothing from the previous item survives reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.small_ticket_prevew_item, parent, false);
			}

			TextView edit1 = (TextView) convertView.findViewById(R.id.edit1);
			TextView edit2 = (TextView) convertView.findViewById(R.id.edit2);
			TextView edit3 = (TextView) convertView.findViewById(R.id.edit3);
			TextView edit4 = (TextView) convertView.findViewById(R.id.edit4);

			SmallTicketItem item = this.getItem(position);

			edit1.setText(item.getEdit1());
			edit2.setText(item.getEdit2());
			edit3.setText(item.getEdit3());
			edit4.setText(item.getEdit4());

			return convertView;
		}
	}

	/**
	 * Looks up every subview once and stores itself as the view's tag; getView reads it back with
	 * getTag.
	 */
	private class PreviewViewHolder {
		public TextView contentText;
		public ImageView image;
		public ProgressBar progressBar;

		public LinearLayout layout;

		public ImageView logoImage;
		public TextView topEditor;
		public TextView bigTitle;
		public TextView subtitle;
		public TextView head;
		public ListView listView;
		public TextView total;
		public TextView tail;
		public ImageView barcodeImage;
		public TextView printerDate;
		public TextView bottomRemarks;

		public PreviewViewHolder(View view) {
			contentText = (TextView) view.findViewById(R.id.content);
			image = (ImageView) view.findViewById(R.id.imageView);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			layout = (LinearLayout) view.findViewById(R.id.layout);
			logoImage = (ImageView) view.findViewById(R.id.logo);
			topEditor = (TextView) view.findViewById(R.id.topEditor);
			bigTitle = (TextView) view.findViewById(R.id.bigTitle);
			subtitle = (TextView) view.findViewById(R.id.subtitle);
			head = (TextView) view.findViewById(R.id.head);
			listView = (ListView) view.findViewById(R.id.listView);
			total = (TextView) view.findViewById(R.id.total);
			tail = (TextView) view.findViewById(R.id.tail);
			barcodeImage = (ImageView) view.findViewById(R.id.barcode);
			printerDate = (TextView) view.findViewById(R.id.printerDate);
			bottomRemarks = (TextView) view.findViewById(R.id.bottonRemarks);
			view.setTag(this);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so each row starts from
		// the layout's own settings and no visibility set for an earlier entity carries over.
		View view = inflater.inflate(R.layout.printer_preview_item, null);
		// The constructor stores the holder as the view's tag, which the next line reads back.
		new PreviewViewHolder(view);

		PreviewViewHolder holder = (PreviewViewHolder) view.getTag();

		PrintEntity entity = entities.get(position);
		// 图片
		if (entity.getPrintEntityType() == 0) {
			String path = entity.getImagePath();

			holder.image.setVisibility(View.VISIBLE);
			loadImage(holder.image, path, position);
		}

		else if (entity.getPrintEntityType() == 1) {
			String path = entity.getImagePath();

			holder.image.setVisibility(View.VISIBLE);
			loadImage(holder.image, path, position);
		}

		// 小票
		else if (entity.getPrintEntityType() == 2) {
			SmallTicket smallTicket = entity.getSmallTicket();

			holder.layout.setVisibility(View.VISIBLE);

			// The logo path decides visibility; the image shown is the bitmap the ticket already
			// holds, or, for a ticket rebuilt from its JSON (the bitmap is transient), the file loaded.
			if (isAnyBlank(smallTicket.getLogoPath())) {
				holder.logoImage.setVisibility(View.GONE);
			} else {
				holder.logoImage.setVisibility(View.VISIBLE);
				
				Bitmap bitmap = smallTicket.getLogoBitmap();
				holder.logoImage.setImageBitmap(bitmap);
				if (bitmap == null) {
					// Loads the logo from its path as a local file URI; loadLogo then stores the
					// result on the ticket, so the next bind takes the stored-bitmap branch.
					loadLogo(holder.logoImage, "file://" + smallTicket.getLogoPath(), position);
				}
			}

			holder.topEditor.setText(smallTicket.getTopEditor());

			holder.bigTitle.setText(smallTicket.getBigTitle());
			if (isAnyBlank(smallTicket.getBigTitle())) {
				holder.bigTitle.setVisibility(View.GONE);
			}

			holder.subtitle.setText(smallTicket.getSubtitle());
			if (isAnyBlank(smallTicket.getSubtitle())) {
				holder.subtitle.setVisibility(View.GONE);
			}

			holder.head.setText(smallTicket.getHead());
			if (isAnyBlank(smallTicket.getHead())) {
				holder.head.setVisibility(View.GONE);
			}

			// A new TicketItemAdapter is made on each bind around the ticket's own items list.
			TicketItemAdapter adapter = new TicketItemAdapter(context, 0,
					smallTicket.getItems());
			holder.listView.setAdapter(adapter);

			holder.total.setText(smallTicket.getTotal());
			if (isAnyBlank(smallTicket.getTotal())) {
				holder.total.setVisibility(View.GONE);
			}

			holder.tail.setText(smallTicket.getTail());
			if (isAnyBlank(smallTicket.getTail())) {
				holder.tail.setVisibility(View.GONE);
			}

			// Unlike the logo, the barcode path is passed to the loader unchanged and no stored
			// bitmap is checked first, so it is loaded on every bind.
			if (BaseActivity.anyBlank(smallTicket.getBarcodePath())) {
				holder.barcodeImage.setVisibility(View.GONE);
			} else {
				holder.barcodeImage.setVisibility(View.VISIBLE);
				loadBarcode(holder.barcodeImage, smallTicket.getBarcodePath(),
						position);
			}
			if (isAnyBlank(smallTicket.getBottonRemarks())) {
				holder.bottomRemarks.setVisibility(View.GONE);
			} else {
				holder.bottomRemarks.setVisibility(View.VISIBLE);
				holder.bottomRemarks.setText(smallTicket.getBottonRemarks());
			}
			// With showDate set and no date stored, the pattern text itself is displayed as a
			// placeholder.
			if (smallTicket.isShowDate()) {
				if (smallTicket.getPrintDate() != null) {
					holder.printerDate.setText(smallTicket.getPrintDate());
				} else {
					holder.printerDate.setText("yyyy-MM-dd HH:mm:ss");
				}
				holder.printerDate.setVisibility(View.VISIBLE);
			} else {
				holder.printerDate.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * position is captured when the load starts; the callback writes to whatever entity sits at
	 * that index when the load finishes.
	 */
	private void loadImage(final ImageView image, String uri, final int position) {
		imageLoader.displayImage(uri, image, imageOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							// The converted copy is what is shown, while the entity keeps
							// loadedImage as it came from the loader.
							Bitmap bitmap = BitmapUtils.convertForPreview(loadedImage);
							image.setImageBitmap(bitmap);

							entities.get(position).setImageBitmap(loadedImage);
						}
					}
				});
	}

	private void loadLogo(final ImageView image, String uri, final int position) {
		imageLoader.displayImage(uri, image, imageOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							Bitmap bitmap = BitmapUtils.convertForPreview(loadedImage);
							image.setImageBitmap(bitmap);
							entities.get(position).getSmallTicket()
									.setLogoBitmap(loadedImage);
						}
					}
				});
	}

	private void loadBarcode(final ImageView image, String uri,
			final int position) {
		imageLoader.displayImage(uri, image, imageOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							Bitmap bitmap = BitmapUtils.convertForPreview(loadedImage);
							image.setImageBitmap(bitmap);
							entities.get(position).getSmallTicket()
									.setBarcodeBitmap(loadedImage);
						}
					}
				});
	}

	/**
	 * Passes all given strings to BaseActivity.anyBlank; getView hides a field whenever this
	 * returns true.
	 */
	public boolean isAnyBlank(String... fields) {
		return BaseActivity.anyBlank(fields);
	}
}
