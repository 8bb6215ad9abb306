/*
 * Shows a non-cancelable dialog announcing a new app version, built from a Version parsed from the
 * "version" JSON intent extra, and hands off to AppUpdateActivity. The update button and onPause
 * both call startAppUpdate, which forwards the version's URLs, the HTML-formatted notes and the
 * re-serialized Version, then finishes this activity. The updateClicked flag keeps onPause from
 * scheduling a second launch, and version stays null without the extra, which also keeps onPause
 * idle.
 */
package com.mivonia.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.mivonia.base.R;
import com.mivonia.base.bean.Version;
import com.mivonia.base.core.BaseApplication;

public class APPUpdateTipsActivity extends Activity {
	private Context context;
	private Version version;
	private String versionJson;
	private String content;

	/**
	 * Set before startAppUpdate runs, so the onPause caused by finishing does not launch the
	 * update screen again.
	 */
	private boolean updateClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		versionJson = getIntent().getStringExtra("version");
		if (versionJson == null) return;

		version = new Gson().fromJson(versionJson, Version.class);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.drawable.ic_new_version);
		builder.setTitle(translate("发现新版本"));
		final String newVersion = version.getVersionName();
		// Newlines become <br/> so the notes passed on as the "content" extra carry HTML line
		// breaks, e.g. "a\nb" becomes "a<br/>b".
		content = version.getUpdateContent().replaceAll("\n", "<br/>");
		builder.setMessage(String.format("%s: %s\r\n%s", //
				translate("检测到新版本"), newVersion, //
				translate("请使用最新版本")));

		builder.setPositiveButton(translate("更新"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateClicked = true;
				startAppUpdate();
			}
		});

		builder.setCancelable(false);
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * Falls back to the untranslated string when BaseApplication has no language manager.
	 */
	private String translate(String str) {
		if (BaseApplication.languageManager != null) {
			return BaseApplication.languageManager.translate(str);
		} else {
			return str;
		}
	}

	private void startAppUpdate() {
		Intent i = new Intent(getBaseContext(), AppUpdateActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("url", version.getUrl());
		i.putExtra("appURL", version.getAppURL());
		i.putExtra("content", content);
		i.putExtra("version", new Gson().toJson(version));
		startActivity(i);
		APPUpdateTipsActivity.this.finish();
	}

	/**
	 * Back presses are ignored, so within the dialog the update button is the only way forward.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving without pressing the button still opens the update screen of a given version, 1000 ms later.
		if (!updateClicked && version != null) {// 如果没有点击！则自动调用start
			new Handler().postDelayed(new Runnable() {
				public void run() {
					startAppUpdate();
				}
			}, 1000);
		}
	}
}
