/*
 * Main screen that swaps the right-hand content pane between feature fragments chosen from a left
 * menu, and owns the app-wide Bluetooth printer state. Connection attempts go through the static
 * PrinterManager, which reports back through the static MessageHandler into onHandlerMessage. On
 * MSG_CONNECT_PRINTER the screen probes the printer with a challenge-response exchange and checks
 * the reply against the logged-in user's woid before marking the printer connected. The static
 * connection flag, adapter, manager and handler are created in onCreate and shared with
 * connectPrinter, isPrinterConnected and getPrinterInstance. onResume also sends the user back to
 * the start screen when there is no user or the login is older than 12 hours.
 */
package com.PelbeVan.print.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.APPUpdateTipsActivity;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.activity.StartActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.Devices;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.calendar.CalendarFragment;
import com.PelbeVan.print.connection.BluetoothPrinterManager;
import com.PelbeVan.print.connection.PrinterManager;
import com.PelbeVan.print.util.HexUtils;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.codec.Md5Utils;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.Logger;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.base.permission.PermissionHelper;
import com.android.print.sdk.PrinterInstance;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

/**
 * @功能:应用初始页面(主界面)
 *
 */
public class MainActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {
	/**
	 * Handled in onHandlerMessage, where it triggers probePrinter and, depending on the result,
	 * either marks the printer connected or disconnects it.
	 */
	public static final int MSG_CONNECT_PRINTER = 0x65; // 定时连接打印机
	public static final int REQUEST_ENABLE_BLUETOOTH = 0x66; //请求启用蓝牙
	public static final String EXTRA_MENU_TAB = "menuTab";
	/**
	 * Set to the activity itself in onCreate, so static helpers such as connectPrinter reach the
	 * most recently created main screen through it.
	 */
	public static Context appContext; //当前上下文环境
	private MainLeftFragment leftMenuFragment;//左侧导航栏
	private TextEditorFragment mainFragment;//文本编辑器
	private SmallTicketFragment smallTicketFragment;
	private SourceMaterialFragment sourceMaterialFragment;
	private BarcodeFragment barcodeFragment;//条码盘点
	private BluetoothPrinterFragment printerSettingFragment;//蓝牙打印设置
	private SettingsFragment settingsFragment;//我的设置
	private AboutUsFragment aboutUsFragment;//关于我们
	private CalendarFragment calendarWalletFragment;//日历钱包
	private TakeawayFragment takeoutFragment;//外卖订单
	private ImageView titleImage;//fragment标题栏图片
	private ImageView titleInsert;//标题栏连接打印机按钮
	private ImageView connectionStatus;//打印机连接状态
	/**
	 * Shared static flag: set true only in openStartActivity and reset to false by messages 102,
	 * 103 and 104; connectPrinter and isPrinterConnected read it.
	 */
	private static boolean printerConnected;//打印机连接状态
    private final int defaultMenuTab = 1;
    public static PrintPreferences userStore;		 //共享首选项,用户信息存储
    public static User currentUser;			     //当前登录的用户
    /**
     * Requested together with request code 1; checkPermissions asks only when at least one of
     * these is still missing.
     */
    private String[] requiredPermissions = {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION"};
	/**
	 * Only the titleInsert view gets this listener, so the id check always passes in practice.
	 */
	private View.OnClickListener titleInsertClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.titleInsert){
				//打开蓝牙设备连接管理页面
				Intent intent = new Intent(appContext, PrinterLinkedListActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * @功能:主要针对子Fragment切换
	 *
	 */
	private RadioGroup.OnCheckedChangeListener menuCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each menu id shows its fragment through switchFragment and swaps the title image; an
			// unknown id changes nothing. menu2 and menu3 share the same title image.
			switch (checkedId) {
				case R.id.menu1://文本编辑
					switchFragment(mainFragment);
					titleImage.setImageResource(R.drawable.title_text_editor);
					break;
				case R.id.menu2:
					switchFragment(sourceMaterialFragment);
					titleImage.setImageResource(R.drawable.title_small_ticket_editor);
					break;
				case R.id.menu3:
					switchFragment(smallTicketFragment);
					titleImage.setImageResource(R.drawable.title_small_ticket_editor);
					break;
				case R.id.menu4://外卖订单
					switchFragment(takeoutFragment);
					titleImage.setImageResource(R.drawable.title_takeout_order);
					break;
				case R.id.menu5://蓝牙设置
					switchFragment(printerSettingFragment);
					titleImage.setImageResource(R.drawable.title_printer_setting);
					break;
				case R.id.menu6://我的设置
					switchFragment(settingsFragment);
					titleImage.setImageResource(R.drawable.title_my_settings);
					break;
				case R.id.menu7://条码盘点
					switchFragment(barcodeFragment);
					titleImage.setImageResource(R.drawable.title_barcode_editor);
					break;
				case R.id.menu8://关于我们
					switchFragment(aboutUsFragment);
					titleImage.setImageResource(R.drawable.title_abutus);
					break;
				case R.id.menu9://日历钱包
					switchFragment(calendarWalletFragment);
					titleImage.setImageResource(R.drawable.title_calendar_wallet);
					break;
			}
		}
	};
	/**
	 * Created in onCreate and read by the static methods at the end of the class, so calling them
	 * before any MainActivity exists finds null.
	 */
	protected static PrinterManager printerManager;      //蓝牙打印机管理区
	private static BluetoothAdapter bluetoothAdapter;     //BL蓝牙适配器
	private PrinterInstance printerInstance;             //打印机实例
    private BaseFragment currentFragment = null;         //当前显示的Fragment
    private final int modeOne  = 1;
    private final int modeTwo  = 2;
    private final int modeThree  = 3;
    private final int modeFour  = 4;

	/**
	 * Static so that connectPrinter can pass it to autoConnect and post message 104 without an
	 * activity instance.
	 */
	public static MessageHandler messageHandler;         //  消息处理器
	/**
	 * Set true after the probe gets an answer it can check (result 2 or 3); nothing in this class
	 * ever clears it.
	 */
	public static boolean pendingReconnect = false;

	/**
	 * Holds the activity only weakly, so a pending message does not keep a destroyed screen alive;
	 * once the activity is collected, messages are dropped and are not forwarded to the printer
	 * settings fragment either.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<MainActivity> activityRef;

		MessageHandler(MainActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				activity.onHandlerMessage(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//如果更新提示页面正在显示，则关闭当前页面
		if(APPUpdateTipsActivity.showing) {
			finish();
			return;
		}
		setContentView(R.layout.main_activity);//初始页面
        appContext = this;//存储当期那activity上下文环境
		//获取蓝牙设配
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		//用户信息存储对象引用
		userStore = new PrintPreferences(appContext);
		//当前登陆的用户
		currentUser = userStore.getLoginUserInfo();
		// Without a stored login the screen closes before the handler, manager and fragments are
		// built.
		if (currentUser == null) {
			ToastUtil.show(appContext, "请重新登录", Toast.LENGTH_LONG);
			finish();
			return;
		}
		//消息处理区初始化
       	messageHandler = new MessageHandler(this);
       	//创建蓝牙打印机控制器
		printerManager = new BluetoothPrinterManager(appContext, messageHandler);
       	//关闭打印机库调试输出
       	PrinterInstance.DEBUG = false;
       	//左侧导航栏
       	leftMenuFragment = new MainLeftFragment();
		// The listener must be attached before the menu fragment is shown so that the first
		// selection already switches the pane.
		leftMenuFragment.setCheckedChangeListener(menuCheckedListener);
        //文本编辑
        mainFragment = new TextEditorFragment();
        smallTicketFragment = new SmallTicketFragment();
        sourceMaterialFragment = new SourceMaterialFragment();
        //我的设置
        settingsFragment = new SettingsFragment();
		//条码盘点
		barcodeFragment = new BarcodeFragment();
		//蓝牙设置
        printerSettingFragment = new BluetoothPrinterFragment(printerManager, messageHandler);
        //关于我们
        aboutUsFragment = new AboutUsFragment();
        //日历钱包
        calendarWalletFragment = new CalendarFragment();
        //外卖订单
        takeoutFragment = new TakeawayFragment();
        //实例化View
        initViews();
		//检查权限
		checkPermissions();
	}

	/**
	 * @功能:初始化界面
	 */
	private void initViews() {
		// The text editor is added as the first pane and recorded in currentFragment;
		// switchFragment relies on that non-null value to hide it.
		getSupportFragmentManager().beginTransaction().replace(R.id.leftFrameLayout, leftMenuFragment).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.rightFrameLayout, mainFragment).commit();
		currentFragment = mainFragment;
		titleImage = (ImageView) findViewById(R.id.titleImage);
		//蓝牙设置点击事件监听
		titleInsert = (ImageView) findViewById(R.id.titleInsert);
		titleInsert.setOnClickListener(titleInsertClickListener);
		//声明蓝牙链接图标
		connectionStatus = (ImageView) findViewById(R.id.titleConnectionStatus);
		// The preference defaults to true, so auto-connect runs unless the user turned it off.
		boolean autoConnect = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("bluetooth_auto_connect", true);
		if (autoConnect)//重新连接蓝牙打印机
			connectPrinter(appContext);
	}

	/**
	 * @功能:初始化页面之前判断权限
	 */
	private void checkPermissions() {
		if(!PermissionHelper.hasPermissions(appContext, requiredPermissions)) {
			PermissionHelper.with(this).rationale("程序需要获取 “存储空间” 读写权限及 “位置信息” 权限").requestCode(1)
					.permissions(requiredPermissions).request();
		}
	}

	/**
	 * @param fragment
	 * @功能:切换Fragment
	 */
	public void switchFragment(BaseFragment fragment) {
		// Hides and shows fragments instead of replacing them, so each pane keeps its state;
		// commitAllowingStateLoss lets switching work even after state has been saved.
		// currentFragment is updated at once, before the commit runs.
		if (currentFragment != fragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {// 如果Fragment没被添加  // 隐藏当前的Fragment // 添加新的 // 提交
				transaction.hide(currentFragment).add(R.id.rightFrameLayout, fragment).commitAllowingStateLoss();
			} else {
				transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
			}
			currentFragment = fragment;
		}
	}

	//标记打印机已连接
	private void openStartActivity() {
		// Starts no activity: it only marks the printer connected, updates the icon, shows a toast
		// and enables auto-reconnect on the manager.
		printerConnected = true;//标识打印机是否连接
		connectionStatus.setImageResource(R.drawable.title_connection_status_con);
        ToastUtil.show(appContext, "打印机已连接", Toast.LENGTH_LONG);
        printerManager.setAutoReconnect(true);
	}

	/**
	 * The labelled switch lets the inner probe cases leave both switches at once. Paths that only
	 * break continue to the forwarding step after the switch, which hands every message to the
	 * printer settings fragment; the disconnect path returns and skips that step.
	 */
	@Override
	public void onHandlerMessage(Message msg) {
		dispatch:
		switch (msg.what) {
		case MSG_CONNECT_PRINTER://定时器, 打印机链接状态
			// When the skip check and the stored support flag are both true, the printer is
			// accepted without any exchange.
			boolean proxy = userStore.isBluetoothSupportedRoot();
			//满足条件时跳过打印机校验
			if (app.isPrinterCheckSkipped() && proxy) {
				openStartActivity();
				break;
			}
			//判断打印机连接状态
			printerInstance = printerManager.getPrinter();
			// probePrinter sleeps in 50 ms steps on the thread that handles this message, so this
			// call can take about three seconds when the printer does not answer.
			int probe = probePrinter();
			switch (probe) {
			// Result 2: the challenge answer matched one of the user's woid tokens.
			case 2: //绑定正确
				openStartActivity();
				pendingReconnect = true;
				break dispatch;
			// Result 3: an answer arrived but did not match; a user without a woid is still
			// accepted, otherwise control falls through to the disconnect below.
			case 3: //绑定错误
				pendingReconnect = true;
				if (BaseActivity.anyBlank(new String[]{currentUser.getWoid()})) {
					openStartActivity();
					break dispatch;
				}
				break;
			default:
				break;
			}
			// Reached for results 1, 3 and 4. A user with a blank woid is accepted and shown the
			// notice dialog; otherwise the printer is disconnected and the instance is dropped.
			if (BaseActivity.anyBlank(new String[]{currentUser.getWoid()})) {
				openStartActivity();
				showNoticeDialog();
				break;
			}
			printerManager.disconnect();
			printerInstance = null;
			return;

		// Messages 102 and 103 both mark the printer disconnected, show a failure toast and reset
		// the status icon.
		case 102:
			printerConnected = false;
			ToastUtil.show(appContext, "连接失败", Toast.LENGTH_SHORT);
			connectionStatus.setImageResource(R.drawable.title_connection_status);
			break;

		case 103:
			printerConnected = false;
			ToastUtil.show(appContext, "连接失败", Toast.LENGTH_SHORT);
			connectionStatus.setImageResource(R.drawable.title_connection_status);
			break;

		// Also posted by connectPrinter when autoConnect throws; it resets the state without a
		// toast.
		case 104:
			connectionStatus.setImageResource(R.drawable.title_connection_status);
			printerConnected = false;
			break;
		}
			//分发消息
			if (printerSettingFragment != null)
				printerSettingFragment.dispatchMessage(msg);
	}
   //判断打印机连接状态
	private int probePrinter() {
		// Returns 1 when no challenge answer arrives in time, 2 or 3 from verifyPrinterCode, and 4
		// on any exception, including a null printerInstance.
		long p = 0;
		long timeout = 1500;
		int result = 0;//1 未成功， 2 连接正确，3 连接错误
		try {
			// Its reply is read as the model string, which is stored with the saved device MAC
			// before the challenge is sent.
			byte[] command = {0x1d, 0x67, 0x6b};
			printerInstance.sendByteData(command);
			do {
				Thread.sleep(50);
				byte[] resBackMsage = printerInstance.read();//接收打印机的返回状态
				// Polls every 50 ms; p is checked before it grows, so the loop gives up after p
				// reaches 1500, about 31 reads. An empty or missing reply clears the support flag.
				if (resBackMsage != null || p >= timeout) {
					if ((resBackMsage != null) && (resBackMsage.length > 0)) {
						String modelNum = new String(resBackMsage);
						Devices devices = userStore.getPlayOrderHint();
						if (devices == null)
							devices = new Devices();
						devices.setMac(userStore.getBluetoothDevice());
						devices.setModel(modelNum);
						userStore.setPlayOrderHint(devices);

						// Plain substring checks on the model string decide the stored Bluetooth
						// support flag later read in onHandlerMessage.
						if (modelNum.contains("BAT") || modelNum.contains("MC")
								|| modelNum.contains("MUSIC"))
							userStore.setBluetoothSupported(true);
						else
							userStore.setBluetoothSupported(false);
					} else
						userStore.setBluetoothSupported(false);
					break;
				}
				p += 50;
			} while (true);

			// Builds an eight-digit random decimal challenge, for example "40719263"; each digit
			// is drawn with nextInt(10), so leading zeros are possible.
			Random random = new Random();
			StringBuffer bufRandom = new StringBuffer();
			for (int i = 0; i < 8; i++) {
				int ran = random.nextInt(10);
				bufRandom.append(ran);
			}
			String str1 = bufRandom.toString();
			String str1Hex = HexUtils.stringToHex(str1);
			byte[] a = HexUtils.bytesToInt(str1Hex);
			byte[] cmd_bb = {0x1b, 0x23, 0x23, 0x44, 0x4c, 0x50, 0x57, 0x8, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
			// Copies the converted challenge to offset 8 (16 − 8), over the trailing zero bytes;
			// this only fits if the conversion yields at most eight bytes, otherwise arraycopy
			// throws and the result becomes 4.
			System.arraycopy(a,0, cmd_bb, cmd_bb.length-8, a.length);
			printerInstance.sendByteData(cmd_bb);
			// The reply to the challenge command is read and discarded.
			printerInstance.read();

			byte[] gendb = {0x1b, 0x23, 0x23, 0x47, 0x4d, 0x44, 0x35};
            printerInstance.sendByteData(gendb);
			p=0;
			byte[] rGmd5Back;
			// Unlike the first loop, any non-null reply, even an empty one, ends the wait; the
			// timeout is also about 31 reads.
			do {
				Thread.sleep(50);
				rGmd5Back = printerInstance.read();//接收打印机的返回状态
				if (rGmd5Back != null)
					break;
				if (p >= timeout) break;
				p += 50;
			} while (true);

			if (rGmd5Back == null)
				result = 1;//==1 表示等待打印机应答超时
            else {
				// Spaces are removed from the hex string so that it can be compared directly with
				// an MD5 hex string.
				String verify = HexUtils.toHexString(rGmd5Back,rGmd5Back.length).replaceAll(" ", "");
				if (verifyPrinterCode(str1,verify))
					result = 2;//==2 表示打印机识别码与登录账号一致
				else
					result = 3;//==3 表示打印机识别码与登录账号不一致
			}
		} catch (Exception e) {
			// Any failure during the exchange is logged and reported as 4, which onHandlerMessage
			// treats like a timeout.
			Logger.error("main", e.getMessage());
			result = 4;//==4 表示发生未知异常
		}
		return result;
	}

	//建议使用品牌打印机的提示
	private void showNoticeDialog() {
		// The neutral button stores the prompt flag, so after "不再提示" this dialog is never shown
		// again.
		if (userStore.isConnectionPrompt())
			return;
		AlertDialog alertDialog = new AlertDialog.Builder(appContext)
				.setTitle("提示")
				.setIcon(R.drawable.ic_alert)
				.setMessage("感谢您使用星途软件，建议您使用该品牌打印机，才能实现完美打印")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {

							}
						})
				.setNeutralButton("不再提示",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								userStore.setConnectionPrompt(true);
							}
						})
				.setNegativeButton("我知道了",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {

							}
						}).setCancelable(false).create();
		// Together with setCancelable(false), only one of the three buttons can close the dialog.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}


	/**
	 * A blank woid never matches. Otherwise the woid is split on single spaces and each token is
	 * tried in turn.
	 */
	private boolean verifyPrinterCode(String randomCode, String rGmd5Back) {
		if (BaseActivity.anyBlank(new String[]{currentUser.getWoid()}))
			return false;
		String[] sidStrs = currentUser.getWoid().split(" ");
		for (int i = 0; i < sidStrs.length; i++) {
			// The hash covers token plus challenge, encoded as GBK; for token "A1" and challenge
			// "40719263" the input is "A140719263". equals is case-sensitive, so the printer's hex
			// must match Md5Utils' letter case.
			String md5Str = Md5Utils.md5(sidStrs[i]+randomCode,"GBK");
			if (md5Str.equals(rGmd5Back)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is static, so this disconnect also ends the connection seen by the static
		// helpers.
		if (printerManager != null) {
			printerManager.disconnect();
		}
	}

	/**
	 * Moves the task to the background instead of finishing, so the printer connection and static
	 * state stay alive.
	 */
	@Override
	public void onBackPressed() {
		//退到后台运行
		moveTaskToBack(true);
	}

	public void selectMenuTab(int position) {
		leftMenuFragment.setSelectedIndex(position);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When the intent has no tab extra, the current selection is passed back and the menu
		// stays where it is.
		int position = intent.getIntExtra(EXTRA_MENU_TAB, leftMenuFragment.getSelectedIndex());
		selectMenuTab(position);
	}

	/**
	 * Returns true at once for the WIFI target or when already connected. A false return means not
	 * connected yet; after a reconnect has started, success is reported later through the handler
	 * rather than through this value.
	 */
	public static boolean connectPrinter(Context context) {
			if (SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI) {
				return true;
			}
			if (MainActivity.printerConnected == false) {
				if (bluetoothAdapter != null) {
					boolean autoConnect = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bluetooth_auto_connect", true);
					// With auto-connect on, the user is asked to enable Bluetooth. From an
					// Activity the request goes through startActivityForResult, so
					// onActivityResult can continue the connection; any other context needs
					// FLAG_ACTIVITY_NEW_TASK.
					if (!bluetoothAdapter.isEnabled()) {
						if (autoConnect) {
							ToastUtil.show(context, "蓝牙功能未启用,请点击允许启用蓝牙", Toast.LENGTH_LONG);
							Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							if (context instanceof Activity)
								((Activity) context).startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
							else {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						} else
							ToastUtil.show(context, "蓝牙功能未启用", Toast.LENGTH_LONG);
						return false;
					} else {
						if (autoConnect) {
							try{
							ToastUtil.show(context, "打印机未连接, 正在重新连接...", Toast.LENGTH_LONG);
							// A connect failure comes back as message 104. If posting that also
							// fails, for instance because no MainActivity ever created the
							// handler, only a toast is shown.
							printerManager.autoConnect(context, messageHandler);
							}catch (Exception ex){
								try{
									messageHandler.obtainMessage(104).sendToTarget();
								}catch (Exception e) {
									ToastUtil.show(context, "应用实例未创建,重新启动APP", Toast.LENGTH_LONG);
								}
							}
						}
						else {
							ToastUtil.show(context, "打印机未连接", Toast.LENGTH_LONG);
							return false;
						}
					}
				} else {
					ToastUtil.show(context, "打印机未连接", Toast.LENGTH_LONG);
					return false;
				}
			}
		return printerConnected;
	}


	/**
	 * Reflects the last result handled by this screen, not a live check of the link.
	 */
	public static boolean isPrinterConnected() {
		return printerConnected;
	}

	/**
	 * Returns null until onCreate has created the manager.
	 */
	public static PrinterInstance getPrinterInstance() {
		if (printerManager != null) {
			return printerManager.getPrinter();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Completes the flow started in connectPrinter once the user has enabled Bluetooth;
		// returning from the app settings page re-runs the permission check.
		if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
			printerManager.autoConnect(appContext, messageHandler);
		} else if (requestCode == PermissionHelper.SETTINGS_REQ_CODE) {
			checkPermissions();
		}
	}

	//刷新Fragment数据,判断登录账号是否过期
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the push service if it had been stopped, so pushes keep arriving while this
		// screen is in use.
		JPushInterface.onResume(this);
		if (JPushInterface.isPushStopped(app)) {
			JPushInterface.resumePush(app);
		}
		refreshMenuBadges();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.PelbeVan.print.message");
		// Registered here and unregistered in onPause, so message broadcasts refresh the screen
		// only while it is in the foreground.
		appContext.registerReceiver(messageReceiver, intentFilter);

		if (currentUser == null){
			openStartActivity2();
			return;
		}
		//判断账号信息是否过期
		long loginTime = currentUser.getLoginTime();
		long curTime = System.currentTimeMillis();
		// 60 × 60 × 1000 × 12 = 43,200,000 ms, i.e. 12 hours. Math.abs also expires a login whose
		// time lies in the future.
		if (Math.abs(curTime - loginTime) > (60 * 60 * 1000 * 12)){
			openStartActivity2();
		}
	}

	//返回启动页面并关闭当前页面
	private void openStartActivity2() {
		// Finishing after the start screen is launched keeps a stale main screen out of the back
		// stack.
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
		finish();
	}

	//权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Passes the result on to PermissionHelper, which then calls onPermissionsGranted or
		// onPermissionsDenied.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		showLongToast("程序没有获取相关权限无法继续运行, 请授权!");
		// The listener given here closes the screen. When the helper returns false, the
		// permissions are requested again, so the user is asked until the permissions are granted
		// or this branch is taken.
		boolean res = PermissionHelper.checkDeniedPermissionsNeverAskAgain(this, "程序需要获取 “存储空间” 读写权限及 “位置信息” 权限，拒绝授权程序将无法运行，请在应用设置权限管理中开启权限。"
				, R.string.gotoSettings, R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLongToast("程序没有获取相关权限无法继续运行!");
						finish();
					}
				}, perms);
		if(!res) {
			checkPermissions();
		}
	}

	//权限授予回调
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	/**
	 * 处理消息广播
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the menu badges and the data of the fragment now on show, whichever one it
			// is.
			refreshMenuBadges();
			currentFragment.refreshData();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Both calls use appContext, which is this
		// activity.
		appContext.unregisterReceiver(messageReceiver);
		JPushInterface.onPause(this);
	}

	private void refreshMenuBadges() {
		// Shows the badge counts of the About and Settings fragments on their left-menu items;
		// this runs on every resume and on every message broadcast.
		int amount = aboutUsFragment.getBadgeCount();
		leftMenuFragment.updateBadge(MainLeftFragment.MenuItem.关于我们, amount);
		amount = settingsFragment.getBadgeCount();
		leftMenuFragment.updateBadge(MainLeftFragment.MenuItem.我的设置, amount);
	}
}
