/*
 * Shows print history entries in a swipe-menu list, where each row is either a picture or a block
 * of text depending on the entity type. The constructor installs a two-item swipe menu on the
 * given list view and builds image options that, unlike ImageAdapter's, set no memory or disk
 * caching. getView picks the row kind per entity, and image rows go through loadImage. loadImage
 * shows a grayscale preview through the ImageLoader singleton and, once loaded, stores the
 * full-color bitmap on the PrintEntity itself. setEntities swaps the list and redraws, and
 * getEntities exposes the same list the rows are read from.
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
import com.gprinter.command.GpUtils;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PrintHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<PrintEntity> entities;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    /**
     * The list view must be passed in because the swipe menu is attached to it during
     * construction, before any row exists.
     */
    public PrintHistoryAdapter(Context context, List<PrintEntity> entities, SwipeMenuListView menuListView) {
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
     * Items are added in order, so the gray insert action sits at menu index 0 and the red delete
     * action at index 1.
     */
    private void setupSwipeMenu(SwipeMenuListView menuListView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "insert" item
                ColorDrawable menuColor = new ColorDrawable(0xFFCCCCCC);
                SwipeMenuItem addItem =
                        new SwipeMenuItem(context);
                // set item background
                addItem.setBackground(menuColor);
                // set item width
                addItem.setWidth(toPixels(90));
                // set a icon
                addItem.setIcon(R.drawable.insert_pressed);
                // add to menu
                menu.addMenuItem(addItem);

                // create "delete" item
                ColorDrawable deleteColor = new ColorDrawable(Color.RED);
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(deleteColor);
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
     * Converts density-independent pixels to pixels and truncates: 90 dp at a density of 2.0 gives
     * 180, and at 1.5 gives 135.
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

    /**
     * Returns the live list, not a copy, so changes made through it show up in the rows after the
     * next refresh.
     */
    public List<PrintEntity> getEntities() {
        return entities;
    }

    /**
     * Swap and redraw; getCount treats a null list as empty.
     */
    public void setEntities(List<PrintEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.printer_linked_list_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PrintEntity entity = entities.get(position);
        // Types 0 and 1 both render as images and type 4 as text; any other type leaves whatever
        // the recycled view last showed.
        if (entity.getPrintEntityType() == 1) {
            loadImage(entity.getImagePath(), holder, position);
        } else if (entity.getPrintEntityType() == 0) {
            loadImage(entity.getImagePath(), holder, position);
        } else if (entity.getPrintEntityType() == 4) {
            // Hidden for text rows. Image rows make it visible again when their load starts.
            holder.imageView.setVisibility(View.GONE);
            holder.contentView.setText(entity.getPureText().getContent());
        }

        return convertView;
    }

    private void loadImage(String uri, ViewHolder holder, int position) {
        // holder and the entity at position are captured per call, so the loaded bitmap is stored
        // on the entity requested here even if the list changes meanwhile.
        final PrintEntity entity = entities.get(position);
        // A recycled text row loses its text, and the view shows the loading and failure images.
        holder.contentView.setText("");
        holder.imageView.setVisibility(View.VISIBLE);
        // The empty start and failure callbacks leave the loading and failure placeholders from
        // displayOptions on screen.
        imageLoader.displayImage(uri, holder.imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {

                // The grayscale copy is only for display; the entity keeps the original bitmap as
                // it arrived from the loader.
                Bitmap grayBitmap = GpUtils.toGrayscale(bitmap);
                holder.imageView.setImageBitmap(grayBitmap);
                holder.imageView.setVisibility(View.VISIBLE);
                entity.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Tagged onto its row in the constructor, so getView can reuse it from a recycled view.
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
