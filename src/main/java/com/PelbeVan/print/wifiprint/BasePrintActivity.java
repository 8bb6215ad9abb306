/*
 * Base for printer firmware-update screens. The update file is the data Uri of an Intent delivered
 * through onNewIntent; requestUpdate asks for storage read permission and, once granted, calls
 * startUpdate, which subclasses override to send the bytes from buildUpdateCommand. Missing files,
 * read errors and refused permission each end in a toast.
 */
package com.PelbeVan.print.wifiprint;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.gprinter.command.EscCommand;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.permission.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 打印机升级页面的基类: 升级文件是打开本页面的 Intent 的数据(文件), 有读取权限后由子类的 startUpdate() 发送。
 */
public class BasePrintActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {
    private final int storageRequestCode = 1;
    private Uri firmwareUri;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an Intent that carries data replaces the file, so one without data keeps the
        // earlier Uri.
        if (intent.getData() != null) {
            firmwareUri = intent.getData();
        }
    }

    public void requestUpdate() {
        // The request code ties the grant callback back to this request.
        PermissionHelper.with(this).rationale("升级需要读取升级文件").requestCode(storageRequestCode)
                .permissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}).request();
    }

    /**
     * Empty here; subclasses override it to perform the update.
     */
    public void startUpdate() {
    }

    /** 升级文件的数据; 没有文件或读取失败时提示并返回 null */
    public EscCommand buildUpdateCommand() {
        if (firmwareUri == null) {
            showLongToast("请用本应用打开打印机的升级文件");
            return null;
        }
        // The stream is closed by try-with-resources; any exception, including a missing stream,
        // ends in the failure toast and null.
        try (InputStream in = getContentResolver().openInputStream(firmwareUri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole file into memory in 4 KB chunks.
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            EscCommand command = new EscCommand();
            // The file's bytes become one raw user command, sent unchanged.
            command.addUserCommand(out.toByteArray());
            return command;
        } catch (Exception e) {
            showLongToast("读取升级文件失败");
            return null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Grants for other request codes are ignored.
        if (requestCode == storageRequestCode) {
            startUpdate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showLongToast("没有读取升级文件的权限");
    }
}
