package com.PelbeVan.print.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.util.FilePathResolver;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.mivonia.base.core.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;

/**
 * 从其他应用分享给打印
 */
public class StandardImagePrinterActivity extends BaseActivity {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ProgressBar progressBar;
	private GestureImageView imageView;

	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_action_picture)
			.showImageForEmptyUri(R.drawable.ic_action_picture)
			.showImageOnFail(R.drawable.ic_action_picture_gray)
			.cacheInMemory(true) // 是否缓存内存
			.cacheOnDisk(true) // 是否缓存硬盘
			.considerExifParams(true) // 是否判断exif
			.bitmapConfig(Bitmap.Config.RGB_565) // 色彩模式
			.build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_standard_image);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		imageView = (GestureImageView) findViewById(R.id.imageView);

		// The launch intent goes through onNewIntent, so the first launch and later intents are
		// handled the same way.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			String path = null;
			Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
			FilePathResolver resolver = new FilePathResolver();
			path = resolver.getPath(context, uri);
			// When the URI cannot be turned into a file path, the user is told and the screen
			// closes without starting the print screen.
			if(path == null) {
				showMessage("图片打印: 获取图片路径失败");
				finish();
				return;
			}
			Intent startIntent = new Intent();
			startIntent.setClass(this, StandardImageProgrammatic.class);
			SourceMaterial material = new SourceMaterial();
			material.addImages("file://"+path);
			startIntent.putExtra("imageData", material);
			startIntent.putExtra("isLocalView", true);
			startActivity(startIntent);
			finish();
		} else {
			String url = intent.getStringExtra("imagePath");
			System.out.println(url);
			// With no path, only a toast is shown and the screen stays open.
			if (isEmpty(url)) {
				showToast("图片路径为空");
			} else {
				// Both callbacks hide the progress bar; on failure, the gray placeholder is shown
				// instead of the image.
				imageLoader.displayImage(url, imageView,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progressBar.setVisibility(View.GONE);
								imageView.setImageResource(R.drawable.ic_action_picture_gray);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
							}
						});
			}
		}
	}
}
