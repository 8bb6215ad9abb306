/*
 * Lets the user enter a numeric store ID, by typing or by scanning a code, and sends it with the
 * logged-in user's id to BindingService.bindBaiduStore. Scanned text is parsed into the same
 * EditText, so typed and scanned IDs take one commit path. On success, the URL in the result's
 * data opens in WebViewActivity tagged TYPE_BAIDU, and RESULT_OK is set before the screen
 * finishes; on failure, the server's description is toasted.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.bean.StoreVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ScanActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BindingBaiduActivity extends ScanActivity {

    private BindingService storeApi;

    @ViewInject(R.id.mdid)
    private EditText storeIdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_baidu);
        // Injection must follow setContentView so storeIdEdit is found in the inflated layout and
        // the @Event clicks reach viewClick.
        x.view().inject(this);
        storeApi = new BindingService(context);
    }

    @Event(value = {R.id.scan, R.id.commit})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.scan://打开扫描界面扫描条形码或二维码
                // The scanned text comes back through onContinuousScanResult below.
                startScanWithConnection(8);
                break;
            case R.id.commit:
                bindStore();
                break;
        }
    }

    private void bindStore() {
        String storeId = storeIdEdit.getText().toString();
        // A blank ID stops here, before any progress dialog or request.
        if (anyBlank(storeId)) {
            showLongToast("门店ID不能为空");
            return;
        }
        showProgress("正在获取数据, 请稍后...", false);
        User user =  new PrintPreferences(context).getLoginUserInfo();
        StoreVo storeVo = new StoreVo();
        storeVo.setUserInfoId(user.getId());
        // The field's text must be a decimal number that fits in a long.
        storeVo.setStoreId(Long.parseLong(storeId));
        storeApi.bindBaiduStore(storeVo, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc data) {
                dismissProgress();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(BindingListActivity.EXTRA_AUTHORIZATION, BindingListActivity.TYPE_BAIDU);
                // The result's data, turned into a string, is the authorization page URL.
                intent.putExtra("url", data.getData().toString());
                startActivity(intent);
                // The result is set before finish() so that the caller's onActivityResult receives
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(ResultDesc data) {
                dismissProgress();
                showLongToast(data.getDesc());
            }
        });

    }

    @Override
    protected void onContinuousScanResult(String scanResult, boolean isContinuous) {
        super.onContinuousScanResult(scanResult, isContinuous);

        try {
            // A valid scan splits on '&' into exactly three parts, and the third must contain
            // "shop_id"; everything after its first '=' becomes the ID. For example,
            // "a=1&b=2&shop_id=123" gives ret[2] = "shop_id=123" and the ID "123".
            String ret[] = scanResult.split("&");
            String start = "shop_id";
            if (ret.length != 3) {
                showLongToast("请扫描正确的门店二维码");
                return;
            }

            if (!ret[2].contains(start)) {
                showLongToast("请扫描正确的门店二维码");
                return;
            }

            String storeId = ret[2].substring(ret[2].indexOf("=") + 1);
            storeIdEdit.setText(storeId);
        } catch (Exception e) {
            showLongToast("请扫描正确的门店二维码");
        }
    }
}
