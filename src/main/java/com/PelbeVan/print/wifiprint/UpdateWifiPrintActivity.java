/*
 * Checks a typed printer IP address, builds an update command, and streams its bytes to the
 * printer's raw TCP port on a background thread. startUpdate validates in order (empty, IPv4
 * format, Wi-Fi), stores the command in a field, shows a modal progress dialog and hands
 * sendToPrinter to a thread pool. sendToPrinter writes paced 1 KB chunks and posts every dialog
 * change back through handler. It ends with either a completion message or a failure message.
 */
package com.PelbeVan.print.wifiprint;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.gprinter.command.EscCommand;
import com.mivonia.base.data.ThreadPoolManager;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 打印机升级
 */

public class UpdateWifiPrintActivity extends BasePrintActivity {
    @ViewInject(R.id.address)
    private EditText addressInput;
    /**
     * Set on the UI thread by startUpdate just before the send task is queued, then read by
     * sendToPrinter on the worker thread.
     */
    private EscCommand command;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_update);
        x.view().inject(this);
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(false);
        // Neither the back key nor an outside touch closes the dialog, so it stays up until
        // sendToPrinter posts a dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        onNewIntent(getIntent());
    }

    @Event(R.id.startUpdate)
    private void viewClick(View v) {
        requestUpdate();
    }

    @Override
    public void startUpdate() {
        final String address = addressInput.getText().toString();
        if (isEmpty(address)) {
            showToast("打印机IP地址不能为空");
            return;
        }
        Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        Matcher matcher = pattern.matcher(address);
        if (!matcher.matches()) {
            showToast("请输入合法的打印机IP地址");
            return;
        }
        // The printer is reached directly over the local network, so the phone must be on Wi-Fi.
        if (WifiHelper.isNotWifi(context)) {
            showToast("请在WIFI环境下操作(与打印机同一个WIFI)");
            return;
        }
        command = buildUpdateCommand();
        // A null command ends the request here without showing the dialog or a message.
        if (command == null) {
            return;
        }
        dialog.setMessage("正在连接打印机, 请稍后...");
        dialog.show();
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    sendToPrinter(address);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            showToast("通讯失败");
        }

    }

    private void sendToPrinter(String address) {
        try {
            final Socket socket = new Socket();
            // Port 9100 with a 5 second connect timeout; a refused or timed-out connection falls
            // into the catch below and reports a communication failure.
            SocketAddress socketAddress = new InetSocketAddress(address, 9100);
            socket.connect(socketAddress, 5 * 1000);
            OutputStream os = socket.getOutputStream();
            Vector<Byte> vector= command.getCommand();
            // Unboxes the command's Vector<Byte> into a plain byte array for streaming.
            byte[] data= ArrayUtils.toPrimitive(vector.toArray(new Byte[vector.size()]));
            // Views may only be changed on the UI thread, so every dialog update from this worker
            // goes through handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("正在发送数据\n请稍后(大约3分钟)...");
                }
            });
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            byte[] buff = new byte[1024];
            int len = -1;
            // 分块发送, 每块之间暂停
            while ((len = in.read(buff, 0, buff.length)) != -1) {
                // copy holds exactly len bytes, so the last, shorter chunk carries no leftover
                // bytes from the previous read.
                byte[] copy = new byte[len];
                System.arraycopy(buff, 0, copy, 0, len);
                os.write(copy);
                // A 400 ms pause follows each 1024 byte chunk, so a 102400 byte command goes out
                // as 100 chunks with about 40 seconds of pauses.
                Thread.sleep(400);
            }
            in.close();
            os.flush();
            os.close();
            socket.close();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    showMessageDialog(0, "提示", "数据发送完成, 请等待打印机完成升级");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    showMessageDialog(0, "提示", "通讯失败, 请核对打印机IP地址");
                }
            });
        }
    }
}
