// Stand-in for the barcode scanner screen that answers the implicit action "com.google.zxing.activity.CaptureActivity"
// (the app's scanner module, not in zxing core). It cannot use a camera: the code comes from its own intent extra
// "result" (tests) or is typed in. It answers as the app expects: the broadcast "com.mivonia.base.scan.continuous"
// with extras "result" and "isContinuousScanning" (false) to the app's package, and RESULT_OK with "result".
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public static final String ACTION_SCAN_RESULT = "com.mivonia.base.scan.continuous";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra("result");
        if (given != null) {
            answer(given);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("条码");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(input.getText().toString());
            }
        });
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }

    private void answer(String code) {
        Intent broadcast = new Intent(ACTION_SCAN_RESULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("result", code);
        broadcast.putExtra("isContinuousScanning", false);
        sendBroadcast(broadcast);
        setResult(RESULT_OK, new Intent().putExtra("result", code));
        finish();
    }
}
