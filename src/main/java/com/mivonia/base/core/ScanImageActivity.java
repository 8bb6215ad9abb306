/*
 * Base activity that gets an image from the camera or the gallery, or starts a barcode scan, and
 * hands the result to overridable hooks. onCreate must run first: it sets storageDir, the
 * vibrator, the progress dialog, the selection dialog and the sounds, and it registers the scan
 * receiver that onDestroy unregisters. showSelectionDialog either shows the dialog or goes
 * straight to a choice remembered in the check box's content description ("0" camera, "1" album,
 * "-1" none). The camera or gallery result returns through onActivityResult. It then goes straight
 * to onScanResult, or is passed to ImageUtils.decodeAndSave, whose message resultHandler turns
 * into onScanResult.
 */
package com.mivonia.base.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mivonia.base.R;
import com.mivonia.base.data.ImageUtils;

import java.io.File;
import java.util.HashMap;

@Deprecated
public class ScanImageActivity extends BaseActivity {
    /**
     * Static, so one value is shared by every instance; onCreate replaces it with a
     * package-specific subfolder that is later appended to the external storage root.
     */
    public static String storageDir = File.separator;
    /**
     * Key 1 holds the SoundPool sample id of the beep and key 2 that of the error sound; both are
     * filled by initSounds.
     */
    public HashMap<Integer, Integer> soundIds;
    public SoundPool soundPool;
    public static final String TEMP_IMAGE_NAME = "temporaryImage.jpg";
    private TextView takingView;
    private TextView albumView;
    private TextView cancelView;
    private CheckBox checkBox;
    private Dialog selectionDialog;
    public static final String ACTION_CONTINUOUS_SCAN = "com.mivonia.base.scan.continuous";
    public static final String CAPTURE_ACTIVITY_CLASS = "com.google.zxing.activity.CaptureActivity";
    public final int REQUEST_SCAN = 1000;
    public final int REQUEST_PICK = 1001;
    public final int REQUEST_CAPTURE = 1002;
    private Vibrator vibrator;
    /**
     * When true, resultHandler leaves the progress dialog on screen after a save completes.
     */
    private boolean quiet = false;

    /**
     * Set by takePicture and read back by processCapturedImage, so the captured file is looked up
     * under the same name the camera was told to write.
     */
    private String tempFileName;
    protected ProgressDialog progressDialog;

    public void initSounds() {
        this.soundIds = new HashMap<>();
        // Allows up to ten simultaneous streams on the system audio stream; samples load
        // asynchronously, so a play call made before loading finishes may be silent.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        this.soundIds.put(1, this.soundPool.load(this.context, R.raw.beep, 1));
        this.soundIds.put(2, this.soundPool.load(this.context, R.raw.scan_error, 1));
    }

    public void playBeep() {
        // Unboxes the id stored by initSounds, so calling this before onCreate would fail on the
        // missing map.
        this.soundPool.play(this.soundIds.get(1), 1.0F, 1.0F, 0, 0, 1.0F);
    }

    public void playErrorBeep() {
        this.soundPool.play(this.soundIds.get(2), 1.0F, 1.0F, 0, 0, 1.0F);
        this.vibrator.vibrate(200L);
    }

    public void vibrate(int duration) {
        this.vibrator.vibrate(duration);
    }

    protected void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, package com.example.app gives "/MSD/com.example.app/images" under the
        // external storage directory.
        storageDir = File.separator + "MSD" + File.separator + this.activity.getPackageName() + File.separator + "images";
        this.vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
        // One dialog is created here and reused by both the capture path and the pick path.
        this.progressDialog = createProgressDialog(this, null, this.getString(R.string.handle), null);
        this.buildSelectionDialog();
        this.initSounds();
        IntentFilter filter = new IntentFilter(ACTION_CONTINUOUS_SCAN);
        // Only senders holding "<package>.permission.SCAN_RESULT" can deliver this action; the
        // registration is paired with the unregister call in onDestroy.
        this.registerReceiver(this.continuousReceiver, filter, this.getPackageName() + ".permission.SCAN_RESULT", null);
    }

    @SuppressLint({"InflateParams"})
    private void buildSelectionDialog() {
        this.selectionDialog = new Dialog(this.context, R.style.base_dialog);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.base_image_select, null);
        this.takingView = (TextView)view.findViewById(R.id.taking);
        this.takingView.setOnClickListener(this.clickListener);
        this.albumView = (TextView)view.findViewById(R.id.album);
        this.albumView.setOnClickListener(this.clickListener);
        this.cancelView = (TextView)view.findViewById(R.id.cancel);
        this.cancelView.setOnClickListener(this.clickListener);
        this.selectionDialog.setTitle(R.string.selection);
        this.selectionDialog.setContentView(view);
        this.selectionDialog.setCanceledOnTouchOutside(true);
        // Back or an outside touch clears the remembered choice, exactly as the Cancel button
        // does.
        this.selectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ScanImageActivity.this.checkBox.setContentDescription("-1");
                ScanImageActivity.this.onSelectionCancelled();
            }
        });
        // The check box's content description doubles as storage for the remembered choice that
        // showSelectionDialog reads.
        this.checkBox = (CheckBox)view.findViewById(R.id.checkBox);
    }

    /**
     * A choice is remembered only while the box is ticked. dismiss() does not trigger the cancel
     * listener, so the Cancel branch calls onSelectionCancelled itself.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.taking) {
                if (ScanImageActivity.this.checkBox.isChecked()) {
                    ScanImageActivity.this.checkBox.setContentDescription("0");
                }

                ScanImageActivity.this.takePicture();
            } else if (view.getId() == R.id.album) {
                if (ScanImageActivity.this.checkBox.isChecked()) {
                    ScanImageActivity.this.checkBox.setContentDescription("1");
                }

                ScanImageActivity.this.pickFromAlbum();
            } else if (view.getId() == R.id.cancel) {
                ScanImageActivity.this.checkBox.setContentDescription("-1");
                ScanImageActivity.this.onSelectionCancelled();
            }

            ScanImageActivity.this.selectionDialog.dismiss();
        }
    };
    protected void startScan() {
        this.startScanActivity(0);
    }

    /**
     * Implicit intent whose action is the capture class name; the package name as category limits
     * the match to capture activities that declare it. The mode travels as "isConnection", and
     * startScan passes 0.
     */
    protected void startScanActivity(int mode) {
        Intent intent = new Intent(CAPTURE_ACTIVITY_CLASS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(this.activity.getPackageName());
        intent.putExtra("isConnection", mode);
        this.startActivityForResult(intent, REQUEST_SCAN);
    }

    /**
     * The stored choice is honoured only while the box is still ticked: tag "1" plus ticked goes
     * straight to the album. Any other state shows the dialog unless it is already showing.
     */
    protected void showSelectionDialog() {
        String tag = this.checkBox.getContentDescription().toString();
        if ("0".equals(tag) && this.checkBox.isChecked()) {
            this.takePicture();
        } else if ("1".equals(tag) && this.checkBox.isChecked()) {
            this.pickFromAlbum();
        } else if (!this.selectionDialog.isShowing()) {
            this.selectionDialog.show();
        }

    }

    /**
     * When true, the raw image path goes directly to onScanResult and decodeAndSave is skipped; it
     * is reset after that delivery.
     */
    private boolean useUniqueName = false;

    protected void showSelectionDialogUnique() {
        this.useUniqueName = true;
        this.showSelectionDialog();
    }

    /**
     * Values other than 0 and 1 are stored as -1, so code 5 shows the dialog; 0 or 1 still skips
     * the dialog only if the box is ticked.
     */
    protected void showSelectionDialogWithCode(int code) {
        this.useUniqueName = true;
        switch (code) {
            case 0:
            case 1:
                break;
            default:
                code = -1;
        }

        this.checkBox.setContentDescription("" + code);
        this.showSelectionDialog();
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The folder is created if missing; the result of mkdirs is not checked.
        String dirPath = Environment.getExternalStorageDirectory() + storageDir;

        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Without a unique name every capture overwrites the same fixed file.
        this.tempFileName = TEMP_IMAGE_NAME;
        if (this.useUniqueName) {
            this.tempFileName = System.currentTimeMillis() + ".jpg";
        }

        File image = new File(dirPath, this.tempFileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
        this.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results for any of the three codes, and all other codes, fall
        // through to the superclass; onSelectionCancelled is not called for them.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            this.onScanResultWithMode(data.getStringExtra("result"), false);
        } else if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            this.processPickedImage(data);
        } else if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            this.processCapturedImage();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void processCapturedImage() {
        try {
            // Rebuilds the same path that takePicture gave the camera: external root, storageDir,
            // separator, tempFileName.
            String imagePath = Environment.getExternalStorageDirectory() + storageDir + File.separator + this.tempFileName;
            if (this.useUniqueName) {
                this.onScanResult(imagePath);
                this.useUniqueName = false;
            } else {
                String resultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + storageDir + File.separator;
                String resultName = System.currentTimeMillis() + ".jpg";
                this.progressDialog.show();
                // The flag is true here and false in the gallery path; the saved path comes back
                // to resultHandler.
                ImageUtils.decodeAndSave(imagePath, true, this.resultHandler, resultPath, resultName);
            }
        } catch (Exception e) {
            // Unlike the gallery path, this failure does not call onSelectionCancelled.
            this.showToast(this.context, R.string.parseError, Toast.LENGTH_LONG);
        }

    }

    /**
     * A content URI is resolved to a file path through the DATA column; a file URI uses its path
     * directly; any other scheme is rejected as a wrong choice.
     */
    private void processPickedImage(Intent intent) {
        try {
            Uri uri = intent.getData();
            String uriString = uri.toString();
            String imagePath = "";
            if (uriString.startsWith("content")) {
                String[] projection = new String[]{MediaStore.MediaColumns.DATA};
                Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
                cursor.moveToFirst();
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                cursor.close();
            } else if (uriString.startsWith("file")) {
                imagePath = uri.getPath();
            } else {
                this.showToast(this.context, R.string.wrongChoiceTips, Toast.LENGTH_LONG);
                this.onSelectionCancelled();
                return;
            }

            // The suffix check is case-sensitive, so "IMG_1.JPG" fails and gets the type-error
            // toast.
            if (imagePath.endsWith(".jpg") || imagePath.endsWith(".png") || imagePath.endsWith(".bmp") || imagePath.endsWith(".jpeg")) {
                if (this.useUniqueName) {
                    this.onScanResult(imagePath);
                    this.useUniqueName = false;
                } else {
                    String resultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + storageDir + File.separator;
                    String resultName = System.currentTimeMillis() + ".jpg";
                    this.progressDialog.show();
                    ImageUtils.decodeAndSave(imagePath, false, this.resultHandler, resultPath, resultName);
                }

                return;
            }

            this.showToast(this.context, R.string.typeError, Toast.LENGTH_LONG);
            this.onSelectionCancelled();
        } catch (Exception e) {
            // Any failure while resolving or processing ends with a parse-error toast and the
            // cancel hook.
            Toast.makeText(this, R.string.parseError, Toast.LENGTH_LONG).show();
            this.onSelectionCancelled();
        }

    }

    /**
     * Empty hook that receives either a raw image path or the path ImageUtils reports after
     * saving.
     */
    protected void onScanResult(String result) {
    }

    protected void onSelectionCancelled() {
    }

    @SuppressLint({"HandlerLeak"})
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ImageUtils.MSG_IMAGE_SAVED) {
                if (!ScanImageActivity.this.quiet) {
                    ScanImageActivity.this.progressDialog.dismiss();
                }

                ScanImageActivity.this.onScanResult(msg.obj.toString());
            }

        }
    };
    /**
     * Calls the deprecated onContinuousScan first, then onScanResultWithMode, with repeat read
     * from "isContinuousScanning" (false if absent).
     */
    private BroadcastReceiver continuousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CONTINUOUS_SCAN.equals(intent.getAction())) {
                String result = intent.getStringExtra("result");
                boolean repeat = intent.getBooleanExtra("isContinuousScanning", false);
                ScanImageActivity.this.onContinuousScan(result);
                ScanImageActivity.this.onScanResultWithMode(result, repeat);
            }

        }
    };

    @Deprecated
    protected void onContinuousScan(String result) {
    }

    /**
     * Also receives REQUEST_SCAN results, always with repeat false.
     */
    protected void onScanResultWithMode(String result, boolean repeat) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.continuousReceiver);
    }

}
