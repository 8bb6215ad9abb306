/*
 * Sends a firmware update to a connected printer. The update button calls requestUpdate.
 * startUpdate checks the printer connection, builds the update command and streams its bytes on a
 * pool thread. The progress dialog and the final alert run on the main thread through
 * activityHandler.
 */
package com.PelbeVan.print.wifiprint;

import android.os.Bundle;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.PrintCommands;
import com.gprinter.command.EscCommand;
import com.mivonia.base.data.ThreadPoolManager;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public class UpdateBluetoothPrintActivity extends BasePrintActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_update);
        x.view().inject(this);
        // The launch intent goes through the same onNewIntent path as later intents.
        onNewIntent(getIntent());
    }

    @Event(R.id.btnUpdate)
    private void viewClick(View v) {
        requestUpdate();
    }

    @Override
    public void startUpdate() {
        if (!MainActivity.connectPrinter(this)) {
            return;
        }
        escCommand = buildUpdateCommand();
        // Without a command there is nothing to send, so the progress is never shown.
        if (escCommand == null) {
            return;
        }
        showProgress("正在发送数据\n请稍后(大约3分钟)...", false);
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    sendFirmwareData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            showLongToast("升级失败");
        }
    }

    private EscCommand escCommand;

    private void sendFirmwareData() {
        Vector<Byte> command = escCommand.getCommand();
        // The command's Vector<Byte> is unboxed into a byte array for streaming.
        byte[] data = ArrayUtils.toPrimitive(command.toArray(new Byte[command.size()]));
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            byte[] buffer = new byte[1024];
            int len;
            // The data is sent in 1024-byte chunks with a 500 ms pause after each, e.g. 2500 bytes
            // go out as 1024, 1024 and 452. The copy sizes each chunk to len, so the last chunk
            // carries no stale bytes.
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byte[] print = new byte[len];
                System.arraycopy(buffer, 0, print, 0, len);
                PrintCommands.sendBytes(print);
                Thread.sleep(500);
            }
            inputStream.close();
            activityHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    showAlert(0, "提示", "数据发送完成, 请等待打印机完成升级");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activityHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    showAlert(0, "提示", "数据发送失败");
                }
            });
        }
    }
}
