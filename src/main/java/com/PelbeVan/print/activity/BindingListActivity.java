/*
 * Lists the stores bound on one platform, chosen by the int extra EXTRA_AUTHORIZATION, using a
 * JSON StoreVo list from KEY_DATA. A long press on a row, or the unbind button, asks for
 * confirmation; confirming calls that type's unbind service. On success, the returned URL opens in
 * UnbindingWebViewActivity and this screen closes. The add button starts that type's binding
 * screen for a result, and any result re-queries getBindingStore, putting the matching list into
 * the adapter. For TYPE_ELEME the merchant status is also checked on entry.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.StoreAdapter;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.bean.BindingStore;
import com.PelbeVan.print.bean.StoreVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.BindingService;
import com.PelbeVan.print.util.PrintPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BindingListActivity extends BaseActivity {

    /**
     * This extra key carries the store list as a JSON array of StoreVo.
     */
    public static final String KEY_DATA = "KEY_DATA";
    /**
     * These are the values carried under EXTRA_AUTHORIZATION. The type picks the title, the unbind
     * call, the binding screen and which BindingStore list is loaded.
     */
    public static final int TYPE_MEITUAN = 0;//美团外卖
    public static final int TYPE_ELEME = 1;//饿了么外卖
    public static final int TYPE_BAIDU = 2;//百度外卖
    /**
     * This key is shared with BindingBaiduActivity and WebViewActivity to pass the platform type.
     */
    public static final String EXTRA_AUTHORIZATION = "AUTHORIZATION";//授权

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.unBindingDesc)
    private TextView unBindingDescView;

    @ViewInject(R.id.unBindingTips)
    private TextView unBindingTipsView;

    /**
     * It is set only by a long press on a row; the unbind calls send whatever this holds.
     */
    private StoreVo selectedStore;

    private BindingService storeApi;

    private List<StoreVo> stores;

    /**
     * It is read once in onCreate and never changed afterwards.
     */
    private int authorizationType;//0:美团; 1:饿了么; 2:百度;

    private StoreAdapter adapter;

    private User currentUser;

    /**
     * These tags go to showOptionsAlert and come back in dialogPositiveClick; showUnbindConfirm
     * always passes DIALOG_OK.
     */
    final int DIALOG_OK = 1;
    final int DIALOG_CANCEL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_list);

        x.view().inject(this);

        storeApi = new BindingService(context);

        currentUser = new PrintPreferences(context).getLoginUserInfo();

        Intent i = getIntent();
        // A missing extra falls back to TYPE_MEITUAN; a value outside 0 to 2 matches no case, so
        // the title is left unchanged.
        authorizationType = i.getIntExtra(EXTRA_AUTHORIZATION, TYPE_MEITUAN);

        switch (authorizationType) {
            case TYPE_MEITUAN:
                titleBar.setTitle("美团外卖绑定列表");
                break;
            case TYPE_ELEME:
                titleBar.setTitle("饿了么外卖绑定列表");
                // Only TYPE_ELEME swaps the unbind views and verifies the merchant, and that check
                // runs asynchronously while onCreate carries on.
                unBindingDescView.setVisibility(View.VISIBLE);
                unBindingTipsView.setVisibility(View.GONE);
                checkStoreStatus();
                break;
            case TYPE_BAIDU:
                titleBar.setTitle("星选外卖绑定列表");
                break;
        }

        String data = i.getStringExtra(KEY_DATA);
        // Without the list the screen has nothing to show, so it closes right away.
        if (data == null) {
            showLongToast("缺少数据");
            finish();
            return;
        }
        try {
            // The anonymous TypeToken keeps the element type as StoreVo for Gson; if parsing
            // fails, the message is toasted and the screen stays open.
            stores = new Gson().fromJson(data, new TypeToken<List<StoreVo>>(){}.getType());
            adapter = new StoreAdapter(context, stores, authorizationType);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            showLongToast("数据异常: " + e.getMessage());
        }

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The pressed row is kept so the unbind request knows which store to send.
                selectedStore = (StoreVo) parent.getItemAtPosition(position);
                showUnbindConfirm();
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
    }

    @Event(value = {R.id.unBinding, R.id.addBinding})
    private void viewClick(View v) {
        switch (v.getId()) {
            case R.id.unBinding:
                showUnbindConfirm();
                break;
            case R.id.addBinding:
                startAddBinding();
                break;
        }
    }

    private void showUnbindConfirm() {
        showOptionsAlert(DIALOG_OK, R.drawable.ic_alert, "提示",
                "是否确认解除绑定?", R.string.define, R.string.cancel);
    }

    @Override
    public void dialogPositiveClick(int tag) {
        // Only the tag passed to showOptionsAlert decides the action; DIALOG_OK starts the unbind
        // for the current type.
        super.dialogPositiveClick(tag);
        switch (tag) {
            case DIALOG_OK:
                unbindByType();
                break;
            case DIALOG_CANCEL:
                finish();
                break;
        }
    }

    private void unbindByType() {
        switch (authorizationType) {
            case TYPE_MEITUAN:
                unbindMeituan();
                break;
            case TYPE_ELEME:
                break;
            case TYPE_BAIDU:
                unbindStarSelect();
                break;
        }
    }

    /**
     * Each type opens its binding screen with request code 0. TYPE_MEITUAN and TYPE_ELEME use
     * WebViewActivity, told the type through EXTRA_AUTHORIZATION, while TYPE_BAIDU uses
     * BindingBaiduActivity.
     */
    public void startAddBinding() {
        switch (authorizationType) {
            case TYPE_MEITUAN: {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(EXTRA_AUTHORIZATION, TYPE_MEITUAN);
                startActivityForResult(intent, 0);
            }
            break;
            case TYPE_ELEME: {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(EXTRA_AUTHORIZATION, TYPE_ELEME);
                startActivityForResult(intent, 0);
            }
            break;
            case TYPE_BAIDU: {
                Intent intent = new Intent(context, BindingBaiduActivity.class);
                startActivityForResult(intent, 0);
            }
            break;
        }
    }

    /**
     * 解绑星选外卖门店
     */
    private void unbindStarSelect() {
        showProgress("正在获取数据, 请稍后...", false);
        // On success, the data field holds the URL of the page that finishes the unbinding, and
        // this list closes instead of refreshing. On failure, only the server's description is
        // shown.
        storeApi.unbindBaiduStore(selectedStore, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc data) {
                dismissProgress();
                Intent intent = new Intent(context, UnbindingWebViewActivity.class);
                intent.putExtra("url", data.getData().toString());
                intent.putExtra("title", "解绑星选外卖");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(ResultDesc data) {
                dismissProgress();
                showLongToast(data.getDesc());
            }
        });
    }

    /**
     * 解绑美团
     */
    private void unbindMeituan() {
        showProgress("正在获取数据, 请稍后...", false);
        // This follows the same flow as unbindStarSelect, but calls unbindMeituan and uses its own
        // page title.
        storeApi.unbindMeituan(selectedStore, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc data) {
                dismissProgress();
                Intent intent = new Intent(context, UnbindingWebViewActivity.class);
                intent.putExtra("url", data.getData().toString());
                intent.putExtra("title", "解绑美团外卖");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(ResultDesc data) {
                dismissProgress();
                showLongToast(data.getDesc());
            }
        });
    }

    /**
     * 验证门店绑定情况
     */
    public void checkStoreStatus() {
        showProgress("正在获取数据, 请稍后...", false);
        // The user is read again from PrintPreferences here, not taken from currentUser.
        User user =  new PrintPreferences(context).getLoginUserInfo();
        storeApi.checkMerchantBound(user, new BaseService.Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                dismissProgress();
                // Any value other than 1 toasts a request to log in again and closes the screen.
                if (data.intValue() != 1) {
                    showLongToast("门店状态发生变化,请重新登录!");
                    finish();
                }
            }

            @Override
            public void onFailure(ResultDesc data) {
                dismissProgress();
                showLongToast(data.getDesc());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every returned result, whatever the request or result code, so the list
        // refreshes even when binding was left without success.
        loadBindingStatus();
    }

    /**
     * 查询绑定状态
     */
    private void loadBindingStatus() {
        showProgress("正在获取绑定状态,请稍后...", false);
        storeApi.getBindingStore(currentUser, new BaseService.Callback<BindingStore>() {
            @Override
            public void onSuccess(BindingStore data) {
                // Picks the list that matches authorizationType out of the combined BindingStore
                // and gives it to the existing adapter, replacing the list parsed from KEY_DATA.
                switch (authorizationType) {
                    case TYPE_MEITUAN:
                        stores = data.getMtStoreList();
                        break;
                    case TYPE_ELEME:
                        stores = data.getElmStoreList();
                        break;
                    case TYPE_BAIDU:
                        stores = data.getBdStoreList();
                        break;
                }
                adapter.setStores(stores);
                dismissProgress();
            }

            @Override
            public void onFailure(ResultDesc data) {
                // Failure keeps the current list shown and only closes the progress dialog.
                showLongToast("平台绑定状态查询失败");
                dismissProgress();
            }
        });
    }
}
