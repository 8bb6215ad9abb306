/*
 * Lists the printer types from a string array and opens the binding screen matching the tapped
 * row, passing the type code as an extra. Results come back through onActivityResult; only a
 * successful binding from the started screen is forwarded to this screen's caller, and then this
 * screen closes.
 */
package com.PelbeVan.print.wifiprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.mivonia.base.core.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加打印机: 选择打印机类型(1 WIFI, 3 GPRS, 5 WIFI/GPRS, 7 蓝牙/WIFI/GPRS)后打开对应的绑定页面;
 * 绑定成功时以 RESULT_OK 返回, 外卖页面随后刷新打印机列表。
 */
public class BindingDevicesTipActivity extends BaseActivity {
    /**
     * Indexed by list position, so this order must match the order of devices_type_list.
     */
    private static final Class<?>[] SCREENS = {BindingWIFIPrinterActivity.class, BindingGPRSPrinterActivity.class,
            BindingWIFIAndGPRSPrinterActivity.class, BindingBtWifiGprsActivity.class};
    private final int requestCode = 1;

    @ViewInject(R.id.listView)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_devices_tip);
        x.view().inject(this);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.devices_type_list)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, SCREENS[position]);
                // Row positions 0..3 give type codes 1, 3, 5 and 7; the third row gets 5.
                intent.putExtra("type", position * 2 + 1);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed binding keeps this screen open so another type can be chosen.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
