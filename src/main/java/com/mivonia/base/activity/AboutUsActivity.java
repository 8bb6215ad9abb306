/*
 * Shows the app's version name and opens LanguageListActivity once that label has been tapped five
 * times.
 */
package com.mivonia.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivonia.base.R;
import com.mivonia.base.core.BaseActivity;

public class AboutUsActivity extends BaseActivity {

	private TextView versionView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_about_us);
		versionView = (TextView) findViewById(R.id.versionCode);
		versionView.setText(app.getVersionName());
		versionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCount++;
				// Resetting to zero makes every fifth tap open the list again, e.g. taps 5 and 10.
				if(clickCount >= 5){
					clickCount = 0;
					openLanguageList();
				}
			}
		});
	}

	private int clickCount = 0;
	private void openLanguageList(){
		Intent intent = new Intent(context, LanguageListActivity.class);
		startActivity(intent);
	}

}
