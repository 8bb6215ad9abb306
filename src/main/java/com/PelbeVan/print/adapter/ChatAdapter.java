/*
 * Shows chat messages in a RecyclerView, picking a right- or left-aligned bubble by the message's
 * is_user value and showing either an image loaded by URI or text. The view type is getIs_user
 * itself: onCreateViewHolder maps 0 to the right layout and every other value to the left one.
 * onBindViewHolder blanks the user name only when the value is 1.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.QuestionMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatAdapter extends BaseRecyclerAdapter {

	private List<QuestionMessage> messages;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_action_picture)
			.showImageForEmptyUri(R.drawable.ic_action_picture)
			.showImageOnFail(R.drawable.ic_action_picture_gray)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public ChatAdapter(Context context, List<QuestionMessage> messages) {
		this.context = context;
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Because the view type is the raw is_user value, holders are only recycled between
		// messages with the same value.
		return messages.get(position).getIs_user();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view;
		if (viewType == 0) {
			view = inflater.inflate(R.layout.app_item_msg_text_right, parent,
					false);
		} else {
			view = inflater.inflate(R.layout.app_item_msg_text_left, parent,
					false);
		}

		return new ChatViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		QuestionMessage msg = messages.get(position);
		ChatViewHolder viewHolder = (ChatViewHolder) holder;

		viewHolder.sendTime.setText(msg.getCreated_date());

		if (msg.getIs_user() == 1) {
			viewHolder.userName.setText("");
		} else {
			viewHolder.userName.setText(msg.getUser_name());
		}
		// A content_type of 1 treats question_content as an image URI for ImageLoader, and any
		// other value shows it as text. Both views are toggled on each bind because a holder that
		// showed an image may next be bound to a text message.
		if (msg.getContent_type() == 1) {
			viewHolder.contentImage.setVisibility(View.VISIBLE);
			viewHolder.chatContent.setVisibility(View.GONE);
			imageLoader.displayImage(msg.getQuestion_content(),
					viewHolder.contentImage);
		} else {
			viewHolder.chatContent.setVisibility(View.VISIBLE);
			viewHolder.chatContent.setText(msg.getQuestion_content());
			viewHolder.contentImage.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows as empty.
		return messages != null ? messages.size() : 0;
	}

	public QuestionMessage getMessage(int position) {
		return messages.get(position);
	}

	/**
	 * Does not notify the adapter, so the caller must trigger a refresh after replacing the list.
	 */
	public void setMessages(List<QuestionMessage> messages) {
		this.messages = messages;
	}

	class ChatViewHolder extends ClickViewHolder {

		TextView sendTime, userName, chatContent;
		ImageView userHead, contentImage;

		public ChatViewHolder(View convertView) {
			super(convertView);
			sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			userName = (TextView) convertView.findViewById(R.id.tv_username);
			chatContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			contentImage = (ImageView) convertView.findViewById(R.id.image);
			// Copies the adapter's click listener as it is when the holder is created, so a
			// listener set later does not reach existing holders. The long-click listener is not
			// passed, so long clicks fall to ClickViewHolder's default.
			setOnItemClickListener(onItemClickListener);
		}

	}

}
