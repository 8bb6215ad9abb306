/*
 * Edits the user's receipt template settings: one shared style, logo, header and tail, plus a copy
 * count for each of four uses (商家模板, 客户模板, 后厨模板, 配送模板). onCreate fetches the saved groups, and
 * fillTemplates copies them into the form. The +/- buttons clamp each count to 0–99, and a picked
 * image goes through a 1:1 crop whose output becomes logoBitmap. save sends four groups in one
 * request. currentGroup, set by a load or a save, is the group a test print uses.
 */
package com.PelbeVan.print.wifiprint;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.PrintTemplateConstant;
import com.PelbeVan.print.bean.TerminalPrintTemplateGroupsVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.TicketTemplateService;
import com.PelbeVan.print.util.FilePathResolver;
import com.PelbeVan.print.util.HexUtils;
import com.PelbeVan.print.util.PrintPreferences;
import com.gprinter.command.EscCommand;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.ScanActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 小票模板打印
 */

public class WifiSmallTicketSetActivity extends ScanActivity {

    /**
     * Latest list from the image picker, passed back into pickImages on each logo tap.
     */
    private ArrayList<String> imagePaths;
    /**
     * File the crop activity is told to write to; onActivityResult decodes it on success and
     * clears it on cancel.
     */
    private String cropPath;
    @ViewInject(R.id.pt)
    Spinner styleSpinner;
    @ViewInject(R.id.logo)
    ImageButton logoButton;
    /**
     * Logo currently shown; null means save clears both image fields of the first group.
     */
    private Bitmap logoBitmap;
    @ViewInject(R.id.aCount)
    TextView aCountView;
    @ViewInject(R.id.bCount)
    TextView bCountView;
    @ViewInject(R.id.cCount)
    TextView cCountView;
    @ViewInject(R.id.dCount)
    TextView dCountView;
    @ViewInject(R.id.head)
    EditText headEdit;
    @ViewInject(R.id.botton)
    EditText tailEdit;
    TicketTemplateService templateService;
    User user;
    TerminalPrintTemplateGroupsVo currentGroup;

    /**
     * Crop outputs are written under the external storage download/image folder, which startCrop
     * creates if absent.
     */
    private String imageDir = Environment.getExternalStorageDirectory() + "/download/image/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_small_ticket_set);
        x.view().inject(this);
        templateService = new TicketTemplateService(context);
        user = new PrintPreferences(context).getLoginUserInfo();
        // Loads the user's saved template groups so the form opens filled.
        loadTemplates();
    }

    /**
     * Asks the service for this user's template groups; a failure only closes the progress dialog,
     * leaving the form at its layout defaults and currentGroup null.
     */
    private void loadTemplates() {
        TerminalPrintTemplateGroupsVo temp = new TerminalPrintTemplateGroupsVo();
        temp.setUserInfoId(user.getId());
        showProgressDialog("正在获取数据, 请稍后...", true);
        templateService.getTicketTemplateList(temp, new BaseService.Callback<List<TerminalPrintTemplateGroupsVo>>() {
            @Override
            public void onSuccess(List<TerminalPrintTemplateGroupsVo> terminalPrintTemplateGroupsVos) {
                dismissProgressDialog();
                fillTemplates(terminalPrintTemplateGroupsVos);
            }

            @Override
            public void onFailure(ResultDesc resultDesc) {
                dismissProgressDialog();
            }
        });
    }

    @Event({R.id.aJia, R.id.aJian, R.id.bJia, R.id.bJian, R.id.cJia, R.id.cJian, R.id.dJia, R.id.dJian, R.id.logo, R.id.save, R.id.print_test})
    private void viewClick(View v) {
        // One handler for all eleven buttons, dispatched by view id.
        switch (v.getId()) {
            case R.id.save:
                save();
                break;
            case R.id.aJia:
                increment(aCountView);
                break;
            case R.id.aJian:
                decrement(aCountView);
                break;
            case R.id.bJia:
                increment(bCountView);
                break;
            case R.id.bJian:
                decrement(bCountView);
                break;
            case R.id.cJia:
                increment(cCountView);
                break;
            case R.id.cJian:
                decrement(cCountView);
                break;
            case R.id.dJia:
                increment(dCountView);
                break;
            case R.id.dJian:
                decrement(dCountView);
                break;
            case R.id.logo:
                // The picker's result comes back through onImagesSelected.
                pickImages(1, 1, imagePaths);
                break;
            case R.id.print_test:
                printTestTemplate();
                break;
        }
    }

    /**
     * Each count label must hold an integer, or parseInt throws. A tap at 99 stays at 99, just as
     * decrement holds at 0.
     */
    public void increment(TextView tv) {
        int count = Integer.parseInt(tv.getText().toString()) + 1;
        if (count > 99) {
            count = 99;
        }
        tv.setText(count + "");
    }

    public void decrement(TextView tv) {
        int count = Integer.parseInt(tv.getText().toString()) - 1;
        if (count < 0) {
            count = 0;
        }
        tv.setText(count + "");
    }

    @Override
    protected void onImagesSelected(ArrayList<String> paths) {
        super.onImagesSelected(paths);
        imagePaths = paths;
        // A non-empty selection is cropped using only its first path; an empty or null one resets
        // the button to app_logo and drops the logo, so the next save sends none.
        if (paths != null && paths.size() > 0) {
            String path = imagePaths.get(0);
            startCrop(path);
        } else {
            logoButton.setImageResource(R.drawable.app_logo);
            logoBitmap = null;
        }
    }

    private final int cropRequestCode = 1;

    /**
     * Builds a system crop intent that reads the picked image and writes a 188 by 188 PNG to a new
     * file in imageDir, named from the current time plus "-crop".
     */
    private void startCrop(String imageFilePath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        String name = System.currentTimeMillis() + "-crop";
        File file = new File(imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        cropPath = imageDir + name;
        File outputImage = new File(imageDir, name);
        Uri imageUri;
        if (Build.VERSION.SDK_INT <= 23) {
            imageUri = Uri.fromFile(outputImage);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = android.support.v4.content.FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider",
                    outputImage);
        }
        intent.setDataAndType(FilePathResolver.getImageUriFromFile(context, new File(imageFilePath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 188);
        intent.putExtra("outputY", 188);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("noFaceDetection", true);
        // Every activity that can handle the crop intent gets read and write access to the output
        // URI, since whichever app does the crop must write the result there.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, cropRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cropRequestCode) {
            // A cancelled crop keeps the previous logoBitmap; only cropPath is cleared.
            if (resultCode == RESULT_OK) {
                // Decodes the cropped PNG from cropPath and shows it; this bitmap is what save
                // later encodes.
                logoBitmap = BitmapFactory.decodeFile(cropPath);
                logoButton.setImageBitmap(logoBitmap);
            } else {
                cropPath = null;
            }
        }
    }

    private void save() {
        // All four counts at 0 blocks the save; any one above 0 allows it.
        if (Integer.parseInt(aCountView.getText().toString()) + Integer.parseInt(bCountView.getText().toString())
                + Integer.parseInt(cCountView.getText().toString()) + Integer.parseInt(dCountView.getText().toString()) == 0) {
            showToast("至少设置一份");
            return;
        }
        TerminalPrintTemplateGroupsVo a = new TerminalPrintTemplateGroupsVo();
        // The style code is derived from the spinner position through parseIndex; the other three
        // groups copy it from here.
        a.setStyleCode(PrintTemplateConstant.Pt.parseIndex(styleSpinner.getSelectedItemPosition()).getCode());
        a.setUsedCode(PrintTemplateConstant.Template.商家模板.getCode());
        a.setPrintCount(Integer.parseInt(aCountView.getText().toString()));
        a.setCustomHeader(headEdit.getText().toString());
        a.setCustomTail(tailEdit.getText().toString());
        // Only group a carries the logo, in two forms: Base64 of a PNG, and the hex text of an ESC
        // raster-image command built from the bitmap at its own width.
        if (logoBitmap != null) {
            //用于显示
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            String data = Base64.encodeToString(bytes, Base64.DEFAULT);
            a.setCustomImg(data);
            //位图打印
            EscCommand command = new EscCommand();
            command.addRastBitImage(logoBitmap, logoBitmap.getWidth(), 0);
            Vector<Byte> vector = command.getCommand();
            byte[] bs = ArrayUtils.toPrimitive(vector.toArray(new Byte[vector.size()]));
            String hex = HexUtils.toHexString(bs, bs.length);
            a.setPrintCustomImg(hex);
        } else {
            a.setCustomImg(null);
            a.setPrintCustomImg(null);
        }
        a.setUserInfoId(user.getId());

        // Groups b, c and d copy a's style, header, tail and user id, set no image fields, and
        // differ only in use code and count.
        TerminalPrintTemplateGroupsVo b = new TerminalPrintTemplateGroupsVo();
        b.setStyleCode(a.getStyleCode());
        b.setUsedCode(PrintTemplateConstant.Template.客户模板.getCode());
        b.setPrintCount(Integer.parseInt(bCountView.getText().toString()));
        b.setCustomHeader(a.getCustomHeader());
        b.setCustomTail(a.getCustomTail());
        b.setUserInfoId(a.getUserInfoId());

        TerminalPrintTemplateGroupsVo c = new TerminalPrintTemplateGroupsVo();
        c.setStyleCode(a.getStyleCode());
        c.setUsedCode(PrintTemplateConstant.Template.后厨模板.getCode());
        c.setPrintCount(Integer.parseInt(cCountView.getText().toString()));
        c.setCustomHeader(a.getCustomHeader());
        c.setCustomTail(a.getCustomTail());
        c.setUserInfoId(a.getUserInfoId());

        TerminalPrintTemplateGroupsVo d = new TerminalPrintTemplateGroupsVo();
        d.setStyleCode(a.getStyleCode());
        d.setUsedCode(PrintTemplateConstant.Template.配送模板.getCode());
        d.setPrintCount(Integer.parseInt(dCountView.getText().toString()));
        d.setCustomHeader(a.getCustomHeader());
        d.setCustomTail(a.getCustomTail());
        d.setUserInfoId(a.getUserInfoId());
        showProgressDialog("正在提交数据, 请稍后...", false);
        // Sent in the order a, b, c, d as a single request.
        List<TerminalPrintTemplateGroupsVo> list = new ArrayList<>();
        list.add(a);
        list.add(b);
        list.add(c);
        list.add(d);
        templateService.configTicketTemplate(list, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc resultDesc) {
                dismissProgressDialog();
                // After a successful save, the 商家模板 group is the one a test print sends.
                currentGroup = a;
                showToast("保存成功");
            }

            @Override
            public void onFailure(ResultDesc resultDesc) {
                dismissProgressDialog();
                showToast(resultDesc.getDesc());
            }
        });
    }

    private void fillTemplates(List<TerminalPrintTemplateGroupsVo> list) {
        // An empty list leaves the form at its defaults. The first entry alone supplies the
        // style, logo, header and tail.
        if (list == null || list.isEmpty()) return;
        TerminalPrintTemplateGroupsVo a = list.get(0);
        // Style codes are stored one-based and spinner positions zero-based, so code 2 selects
        // position 1.
        styleSpinner.setSelection(a.getStyleCode() - 1);
        // Set from loaded data and by a save, so a test print uses the group last loaded or saved.
        currentGroup = a;
        // Without a stored image, the logo button and logoBitmap keep whatever they already had.
        if (a.getCustomImg() != null) {
            byte[] bis = Base64.decode(a.getCustomImg(), Base64.DEFAULT);
            logoBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            logoButton.setImageBitmap(logoBitmap);
        }
        headEdit.setText(a.getCustomHeader());
        tailEdit.setText(a.getCustomTail());
        // Counts are matched by use code, not list position; entries with other codes are skipped,
        // and uses absent from the list keep their current count text.
        for (int i = 0; i < list.size(); i++) {
            TerminalPrintTemplateGroupsVo e = list.get(i);
            if (e.getUsedCode() == PrintTemplateConstant.Template.商家模板.getCode()) {
                aCountView.setText(e.getPrintCount() + "");
            } else if (e.getUsedCode() == PrintTemplateConstant.Template.客户模板.getCode()) {
                bCountView.setText(e.getPrintCount() + "");
            } else if (e.getUsedCode() == PrintTemplateConstant.Template.后厨模板.getCode()) {
                cCountView.setText(e.getPrintCount() + "");
            } else if (e.getUsedCode() == PrintTemplateConstant.Template.配送模板.getCode()) {
                dCountView.setText(e.getPrintCount() + "");
            }
        }
    }

    public void printTestTemplate() {
        // Null until the template list has loaded or the form has been saved.
        if (currentGroup==null){
            showToast("请先保存再测试");
            return;
        }
        showProgressDialog("正在提交数据,请稍后...", false);
        // Only currentGroup is sent, never the other three groups.
        templateService.testPrintTemplate(currentGroup, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc resultDesc) {
                dismissProgressDialog();
                showToast("打印功能");
            }

            @Override
            public void onFailure(ResultDesc resultDesc) {
                dismissProgressDialog();
                showToast(resultDesc.getDesc());
            }
        });
    }

}
