/*
 * Activity base class that adds barcode scanning, image and file picking, and beep and vibration
 * feedback, with runtime permission handling around each action. Scanning goes startScan → camera
 * permission → launchCaptureActivity, which starts the capture screen by action name.
 * Continuous-scan results arrive through a broadcast receiver registered in onCreate and
 * unregistered in onDestroy. Image-picker arguments are stored in fields so they survive a
 * permission request, and they are reset once a result arrives. Subclasses override the empty
 * on…Result and on…Selected hooks to receive results.
 */
package com.mivonia.base.core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.mivonia.base.R;
import com.mivonia.base.data.UriPathResolver;
import com.mivonia.base.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class ScanActivity extends BaseActivity implements
		PermissionHelper.PermissionCallbacks{

	/**
	 * Action string for an implicit intent; whichever activity declares this action handles the
	 * scan.
	 */
	public static final String CAPTURE_ACTIVITY = "com.google.zxing.activity.CaptureActivity";
	/**
	 * Broadcast action on which continuous scan results are delivered to scanReceiver.
	 */
	public static final String ACTION_CONTINUOUS_SCAN = "com.mivonia.base.scan.continuous";

	public SoundPool soundPool;
	/**
	 * Key 1 holds the beep sound id and key 2 the error sound id, as filled in by initSounds.
	 */
	public HashMap<Integer, Integer> soundIds;
	protected boolean multiSelect;
	protected int selectMode;
	protected int maxCount;
	protected boolean showCamera;
	protected ArrayList<String> selectedPaths;
	private Vibrator vibrator;

	/**
	 * REQUEST_CODE_STORAGE_PERMISSION serves both as the storage permission request code and as
	 * the file picker's activity request code, and onActivityResult branches on it for the picked
	 * file.
	 */
	public final int REQUEST_CODE_SCAN = 1000;
	public final int REQUEST_CODE_PICK_IMAGE = 1001;
	public final int REQUEST_CODE_CAMERA_PERMISSION = 1002;
	public final int REQUEST_CODE_STORAGE_PERMISSION = 1004;

	/**
	 * openImageSelector only tests for MODE_SINGLE, so every other value, including 0 after a
	 * reset, opens multi-select.
	 */
	public final int MODE_MULTI = 0;
	public final int MODE_SINGLE = 1;
	protected final int REQUEST_CODE_PICK_PERMISSION = 101;
	protected final int REQUEST_CODE_EXTRA_PERMISSION = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vibrator = (Vibrator)context.getSystemService(VIBRATOR_SERVICE);
		initSounds();

		// 连体注册广播接收者，用于接收扫描返回结果
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CONTINUOUS_SCAN);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter.addCategory(getApplication().getPackageName());
		// Only senders holding the package's SCAN_RESULT permission can deliver to this receiver;
		// it stays registered until onDestroy.
		registerReceiver(scanReceiver, intentFilter, getPackageName() + ".permission.SCAN_RESULT", null);
	}

	public void initSounds(){
		soundIds = new HashMap<>();
		// Up to 10 sounds can play at once on the system stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// SoundPool loads asynchronously, so a beep played before loading finishes may be silent.
		soundIds.put(1, soundPool.load(context,R.raw.beep,1));
		soundIds.put(2, soundPool.load(context,R.raw.scan_error,1));
	}

	public void playScanBeep(){
		// Full volume on both channels, priority 0, no loop, normal playback rate.
		soundPool.play(soundIds.get(1),1,1,0,0,1);
	}

	public void playErrorBeep(){
		soundPool.play(soundIds.get(2),1,1,0,0,1);
		// The error beep always comes with a 200 ms vibration.
		vibrator.vibrate(200);
	}

	public void vibrate(int time){
		vibrator.vibrate(time);
	}

	protected void startScan() {
		startScanWithConnection(0);
	}

	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each result goes to both the legacy onScanResult and onContinuousScanResult; the
			// continuous flag defaults to false when the extra is missing.
			if(ACTION_CONTINUOUS_SCAN.equals(intent.getAction())) {
				String result = intent.getStringExtra("result");
				boolean isContinuous = intent.getBooleanExtra("isContinuousScanning",false);
				onScanResult(result);// 兼容遗留问题
				onContinuousScanResult(result, isContinuous);
			}
		}
	};
	/**
	 * Kept in a field so the value survives the camera permission round trip and the retry in
	 * onPermissionsDenied.
	 */
	private int connectionFlag = 0;

	protected void startScanWithConnection(int isConnection) {
		this.connectionFlag = isConnection;
		if (PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
			launchCaptureActivity();
		} else {
			PermissionHelper.with(ScanActivity.this)
					.rationale(getString(R.string.rationale_camera))
					.requestCode(REQUEST_CODE_CAMERA_PERMISSION)
					.permissions(new String[] { Manifest.permission.CAMERA }).request();
		}
	}

	private void launchCaptureActivity() {
		Intent intent = new Intent(CAPTURE_ACTIVITY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(activity.getPackageName());
		//连体标志
		intent.putExtra("isConnection",connectionFlag);
		startActivityForResult(intent,REQUEST_CODE_SCAN);
	}

	protected void pickFromGallery() {
		if (PermissionHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			openFilePicker();
		} else {
			PermissionHelper.with(ScanActivity.this)
					.rationale(getString(R.string.read_external_storage))
					.requestCode(REQUEST_CODE_STORAGE_PERMISSION)
					.permissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }).request();
		}
	}

	private void openFilePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The picked file comes back under REQUEST_CODE_STORAGE_PERMISSION, and onActivityResult
		// resolves its URI to a path.
		startActivityForResult(intent, REQUEST_CODE_STORAGE_PERMISSION); // 选取文件
	}

	protected void pickImages(int mode, int max, ArrayList<String> defaultPaths) {
		pickImagesWithOptions(mode, max, defaultPaths, false);
	}

	/**
	 * Stores the arguments first so onRequestPermissionsResult can reopen the selector with the
	 * same settings after a permission grant.
	 */
	protected void pickImagesWithOptions(int mode, int max, ArrayList<String> defaultPaths, boolean multi) {
		maxCount = max;
		selectMode = mode;
		selectedPaths = defaultPaths;
		multiSelect = multi;
		openImageSelector(mode, max, defaultPaths, multi);
	}

	/**
	 * Resets to single mode, one image, no preselection and the camera tile shown. This is the
	 * only method that sets showCamera to true.
	 */
	protected void resetAndPickImages(){
		maxCount = 1;
		selectMode = MODE_SINGLE;
		selectedPaths = null;
		multiSelect = true;
		showCamera = true;
		openImageSelector(selectMode, maxCount, selectedPaths, multiSelect);
	}

	private void openImageSelector(int mode, int max, ArrayList<String> defaultPaths, boolean multi) {
		// The runtime check only runs on API 16 and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
			String rationale = getString(R.string.mis_permission_rationale);
			int requestCode = REQUEST_CODE_PICK_PERMISSION;

			// Returns without opening the selector; it reopens from onRequestPermissionsResult
			// only if the permission is granted.
			requestPermissionWithRationale(permission, rationale, requestCode);
			return;
		}
		MultiImageSelector selector = MultiImageSelector.create();

		selector.count(max);
		selector.showCamera(showCamera);
		if (mode == MODE_SINGLE)
			selector.single();
		else
			selector.multi();

		selector.origin(defaultPaths);
		selector.start(this, REQUEST_CODE_PICK_IMAGE);

	}

	private void requestPermissionWithRationale(String permission, String rationale, final int requestCode) {
		// The explanatory dialog appears only when the system says a rationale should be shown;
		// its cancel button does nothing. Otherwise the permission is requested directly.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			final String[] permissions = new String[] { permission };
			new AlertDialog.Builder(this)
					.setTitle(R.string.mis_permission_dialog_title)
					.setMessage(rationale)
					.setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(ScanActivity.this, permissions, requestCode);
						}
					}).setNegativeButton(R.string.mis_permission_dialog_cancel, null).create().show();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Code 101 is handled here, codes 1002 and 1004 go to PermissionHelper, and any other code
		// goes to the superclass.
		if (requestCode == REQUEST_CODE_PICK_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openImageSelector(selectMode, maxCount, selectedPaths, multiSelect);
			}
		} else if (requestCode == REQUEST_CODE_CAMERA_PERMISSION || requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
			PermissionHelper.dispatchResult(this, requestCode, permissions, grantResults);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick delivers an empty list, and other result codes deliver nothing. The
		// stored picker state is reset in every case, so showCamera returns to false.
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> images = data
						.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
				onImagesSelected(images);
			} else if (resultCode == RESULT_CANCELED) {
				onImagesSelected(new ArrayList<String>());
			}
			selectedPaths = null;
			maxCount = 0;
			selectMode = 0;
			multiSelect = false;
			showCamera = false;
		} else if (requestCode == REQUEST_CODE_STORAGE_PERMISSION && resultCode == RESULT_OK){
			Uri uri = data.getData();
			onFileSelected(new UriPathResolver().resolve(context, uri));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭广播接收者
		unregisterReceiver(scanReceiver);
	}

	@Deprecated
	protected void onScanResult(String code) {

	}

	/**
	 * Empty hook, called for every broadcast scan result together with onScanResult.
	 */
	protected void onContinuousScanResult(String code,boolean isContinuous){

	}

	protected void onImagesSelected(ArrayList<String> images) {
	}

	protected void onFileSelected(String filePath){
	}

	/**
	 * A grant retries the action that needed the permission.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		//允许
		if(requestCode == REQUEST_CODE_CAMERA_PERMISSION){
			launchCaptureActivity();
		}else if(requestCode == REQUEST_CODE_STORAGE_PERMISSION){
			pickFromGallery();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// 拒绝
		if(requestCode == REQUEST_CODE_CAMERA_PERMISSION){
			// If the settings dialog is not shown, the scan is requested again with the same
			// connection flag.
			boolean shown = PermissionHelper.showSettingsDialog(
					ScanActivity.this, getString(R.string.rationale_ask_again),
					R.string.setting, R.string.cancel,null, perms);
			if(!shown){
				startScanWithConnection(connectionFlag);
			}
		}else if(requestCode == REQUEST_CODE_STORAGE_PERMISSION){
			boolean flag = PermissionHelper.showSettingsDialog(ScanActivity.this,
					getString(R.string.rationale_ask_again),
					R.string.setting, R.string.cancel,null, perms);
			// Same retry pattern for storage: if no settings dialog is shown, the gallery pick is
			// attempted again.
			if(!flag) pickFromGallery();
		}
	}
}
