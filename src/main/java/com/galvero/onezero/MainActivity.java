/*
 * Hosts a Unity game and connects it to a channel game SDK. Unity calls the public methods, such
 * as ChannelLogin, pay, exit and the device and clipboard helpers, and most of them post their
 * work to the main looper. Results go back through UnityPlayer.UnitySendMessage to the object
 * named by callbackClazz. SDK events arrive on eventReceiver and drive the login, exit and payment
 * replies. Before super.onCreate, a script data file is checked against a four-line config and its
 * path is handed to the hook. canCallCallback limits each request to one reply, and PayOrderId
 * with FinishCreate track a single pending order.
 */
package com.galvero.onezero;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.hf189.lib.SystemHelper;
import cn.uc.gamesdk.UCGameSdk;

import com.SDG.hooker.HookerWrap;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Set in onCreate, and null before that; the receiver's toasts and the SDK calls use it as
	 * their Activity or Context.
	 */
	static MainActivity instance = null;
	/**
	 * Name of the Unity object that receives every UnitySendMessage from this class, so
	 * setCallbackClass must run before any reply is expected.
	 */
	String callbackClazz;
	boolean debuggable;
	private ImageView bgView = null;
	/**
	 * One-shot reply gate, shared by device ID, login and payment. A request sets it true and the
	 * first reply clears it, so a newer request reopens the gate for whichever reply arrives
	 * first.
	 */
	boolean canCallCallback;
	public static final int gameId = 1078645; // 游戏ID

	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		// 重写您需要监听的方法
		@Subscribe(event = 1)
		private void onInitSucc() {
			showLogE("初始化成功");
		}

		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			Toast.makeText(instance, "初始化失败", Toast.LENGTH_SHORT).show();
			// Retries by running ChannelInit again, which initializes the SDK again and registers
			// this receiver again.
			ChannelInit();
		}

		/**
		 * 登录成功事件监听器
		 */
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			showLogE("登录成功");
			// The session id becomes the token in the JSON that CheckGameUseData sends to Unity.
			CheckGameUseData(sid);
		}

		/**
		 * 登录失败事件监听器
		 */
		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			showLogE("登录失败");
			Toast.makeText(instance, desc, Toast.LENGTH_SHORT).show();
			// Sent without checking or clearing canCallCallback, so a later login reply can still
			// pass the gate.
			UnityPlayer.UnitySendMessage(callbackClazz, "CheckLogin", desc);
		}

		/**
		 * 注销成功事件监听器
		 */
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			Toast.makeText(instance, "注销成功", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 注销失败事件监听器
		 */
		@Subscribe(event = 14)
		private void onLogoutFailed() {
			Toast.makeText(instance, "注销失败", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 退出成功事件监听器
		 */
		@Subscribe(event = 15)
		private void onExit(String desc) {
			showLogE("期待您的归来");
			// System.exit ends the process right after the activity is asked to finish.
			MainActivity.instance.finish();
			System.exit(0);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		/**
		 * 退出取消事件监听器
		 */
		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
			Toast.makeText(instance, "欢迎回来", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 支付完成事件监听器
		 */
		@Subscribe(event = 8)
		private void onPayExit(OrderInfo orderInfo) {
			if (orderInfo != null) {
				// Success needs both an order id stored by payChannel and FinishCreate set by
				// onPayCreateSuccess. If the cashier is closed before an order is created,
				// FinishCreate is still false and Unity gets payCancel.
				if (PayOrderId.isEmpty() == false && FinishCreate) {
					paySuccess(PayOrderId);
					showLogE("等待充值结果" + orderInfo.getOrderId());
				} else {
					showLogE("充值关闭" + orderInfo.getOrderId());
					payCancel(PayOrderId);
				}
			} else {
				// A null orderInfo is reported as a failure with error -1, which payFailed only
				// prints.
				payFailed(PayOrderId, -1);
			}

			// Both fields are reset on every path, even when the gate was closed and the pay reply
			// method left PayOrderId set.
			PayOrderId = "";
			FinishCreate = false;
		}

		/**
		 * 下单成功事件监听器
		 */
		@Subscribe(event = 7)
		private void onPayCreateSuccess(OrderInfo orderInfo) {
			if (orderInfo != null) {
				// Read by onPayExit to tell a created order from a cashier that was closed early.
				FinishCreate = true;
				showLogE("下单成功" + orderInfo.getOrderId());
			}
		}

	};

	/**
	 * Filled only by payChannel after its order JSON parses; an empty value means no order is
	 * pending.
	 */
	private String PayOrderId = "";
	private boolean FinishCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the hook and the assembly path are in place before the
		// Unity player is created.
		InitScriptHook();

		super.onCreate(savedInstanceState);
		instance = this;
		// SystemHelper gets this activity as its context before ChannelInit and the network check
		// use it.
		SystemHelper.context = this;

		// With false, showLogE prints nothing until setDebuggable(true) is called.
		setDebuggable(false); // 是否打印日志
		ChannelInit();
		// The overlay stays over the player view until Unity calls onHideSplash.
		onShowSplash();
	}

	@Override
	protected void onPause() {
		showLogE("onPause Start ");
		super.onPause();
	}

	@Override
	protected void onResume() {
		showLogE("onResume Start ");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		showLogE("onDestroy ");
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
		super.onDestroy();
	}

	protected void onReceive() {

	}

	public void setCallbackClass(String clazz) {
		callbackClazz = clazz;
	}

	public void setDebuggable(boolean b) {
		debuggable = b;
	}

	public void showLogE(String msg) {
		if (debuggable)
			Log.e("UC", msg);
	}

	public void GetPhoneDevice() {
		// The gate is opened before posting, so _getDeviceID may send exactly one reply.
		canCallCallback = true;
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				_getDeviceID();
			}
		});
	}

	/**
	 * 获取手机IMEI号并回调给Unity, 无READ_PHONE_STATE权限时回调空串
	 */
	private void _getDeviceID() {
		// Stays empty when the permission is missing, when the ID is null or empty, or when any
		// exception is caught below.
		String deviceID = "";

		try {
			final PackageManager pm = getPackageManager();
			final boolean hasPermission = (pm.checkPermission(
					"android.permission.READ_PHONE_STATE",
					MainActivity.instance.getPackageName()) == PackageManager.PERMISSION_GRANTED);
			if (hasPermission == true) {
				TelephonyManager telephonyManager = ((TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE));
				if (telephonyManager.getDeviceId() != null
						&& telephonyManager.getDeviceId().equals("") == false) {
					deviceID = telephonyManager.getDeviceId();
				}
			}
		} catch (Exception e) {
		}
		// A reply is sent only while the gate is still open, and sending it closes the gate.
		if (canCallCallback == true) {
			UnityPlayer.UnitySendMessage(callbackClazz, "getDeviceID", deviceID);
			canCallCallback = false;
		}
	}

	public void CheckNetWorkConnnect(String uid) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unity receives the string "1" when connected and "0" when not.
				final boolean network_available = isNetworkConnected();
				if (network_available)
					UnityPlayer.UnitySendMessage(callbackClazz, "checkNetWork", "1");
				else
					UnityPlayer.UnitySendMessage(callbackClazz, "checkNetWork", "0");
			}
		});
	}

	public boolean isNetworkConnected() {
		
		return SystemHelper.isNetworkConnected();

	}

	public void onShowSplash() {
		// Only one overlay exists at a time; a second call is ignored until onHideSplash clears
		// bgView.
		if (null == bgView) {
			try {
				bgView = new ImageView(UnityPlayer.currentActivity);
				// getSplash returns null on failure, and the view then shows no image.
				bgView.setImageDrawable(getSplash());
				bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// mUnityPlayer is the player view inherited from UnityPlayerActivity.
				mUnityPlayer.addView(bgView);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the splash from the APK assets. It returns null on any error, and the stream is
	 * closed in finally once decoding is done.
	 */
	private Drawable getSplash() {
		InputStream is = null;
		try {

			is = getAssets().open("bin/Data/splash.png");
			return Drawable.createFromStream(is, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public void onHideSplash() {
		try {
			if (null != bgView) {
				// The view is removed on the UI thread, and bgView is cleared there so
				// onShowSplash can add the overlay again.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mUnityPlayer.removeView(bgView);
						bgView = null;
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getAliasType() {
		// Returns 1 when SystemHelper.isChinaMobile holds, else 2 when isChinaUnicom holds, else
		// 0, checked in that order.
		return SystemHelper.isChinaMobile() ? 1
				: SystemHelper.isChinaUnicom() ? 2 : 0;
	}

	/**
	 * paySuccess, payFailed and payCancel each send the order id only while the gate is open.
	 * After sending they close the gate and clear PayOrderId; with the gate closed they do
	 * nothing.
	 */
	private void paySuccess(String payOrderId) {
		if (canCallCallback == true) {
			UnityPlayer.UnitySendMessage(callbackClazz, "paySuccess",
					String.valueOf(payOrderId));
			canCallCallback = false;
			PayOrderId = "";
		}
	}

	private void payFailed(String payOrderId, int error) {
		// The error code is only printed to stdout and never reaches Unity.
		System.out.println("payFailed : " + error);
		if (canCallCallback == true) {
			UnityPlayer.UnitySendMessage(callbackClazz, "payFailed",
					String.valueOf(payOrderId));
			canCallCallback = false;
			PayOrderId = "";
		}
	}

	private void payCancel(String payOrderId) {
		if (canCallCallback == true) {
			UnityPlayer.UnitySendMessage(callbackClazz, "payCancel",
					String.valueOf(payOrderId));
			canCallCallback = false;
			PayOrderId = "";
		}
	}

	// 游戏支持BGM
	public static boolean isMusicEnabled() {
		return true;
	}

	// 是否有游戏推荐
	public boolean hasMoreGame() {
		return false;
	}

	// 游戏推荐
	public void moreGame() {

	}

	public void exit() {
		// 游戏退出
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// The outcome of the SDK exit prompt arrives as onExit or onExitCanceled.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Exit();
			}
		});
	}

	public void RestartApplication() {
		// A background thread starts the launch intent and kills the process, while the caller
		// finishes the activity at once.
		new Thread() {
			public void run() {
				Intent intent = getBaseContext()
						.getPackageManager()
						.getLaunchIntentForPackage(getBaseContext()
								.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
		this.finish();
	}

	public void getSdAvailableSize() {

		long availableBlockCount = 0;
		long blockSize = 0;
		try {
			File sdcard_filedir = Environment.getExternalStorageDirectory();
			String sdcard_path = sdcard_filedir.getPath();
			// 取得sdcard文件路径
			StatFs statFs = new StatFs(sdcard_path);
			// 获取block的size
			blockSize = statFs.getBlockSize();
			// 获取可供程序使用的Block数量
			availableBlockCount = statFs.getAvailableBlocks();

		} catch (Exception e) {
			Log.e("unity", e.toString());
		}

		// The result is free blocks times block size in bytes; for example, 1000 blocks of 4096
		// bytes gives "4096000". If StatFs throws, both values stay 0 and "0" is sent.
		UnityPlayer.UnitySendMessage(callbackClazz, "GetSdAvailableSize",
				String.valueOf(availableBlockCount * blockSize));
	}

	/**
	 * Picks a script data file and its config, deletes both when the config does not match, and
	 * passes the path to HookerWrap.SetAssemblyPath whether or not the file survived.
	 */
	private void InitScriptHook() {
		/* 
		 *    第一步:调用Hook方法:  这个是用来初始化Hook钩子的
		 */
        HookerWrap.HookMonoLoadAssemblyAPI();
        
		String ScriptsDataPath = getExternalFilesDir(null).getPath()
				+ "/ScriptsData.dat";

		String ScriptsDataPathConfig;

		// The config under the external directory is checked only when the external data file
		// exists; otherwise both paths switch to the internal files directory.
		if (fileIsExists(ScriptsDataPath)) {
			ScriptsDataPathConfig = getExternalFilesDir(null).getPath()
					+ "/config";
		} else {
			ScriptsDataPath = getFilesDir()+"/ScriptsData.dat";
			ScriptsDataPathConfig = getFilesDir()+"/config";
		}

		// Config lines are the file's lastModified in milliseconds, its size in bytes, a launch
		// counter, and the app versionName.
		if (fileIsExists(ScriptsDataPathConfig)) {

			ArrayList<String> ConfigLines = ReadTxtFile(ScriptsDataPathConfig);

			File file = new File(ScriptsDataPath);

			File fileconfig = new File(ScriptsDataPathConfig);

			// A config with fewer than four lines is treated as broken, and both files are
			// deleted.
			if (ConfigLines.size() < 4) {
				file.delete();
				fileconfig.delete();
			} else {

				String VersionName = null;

				try {
					VersionName = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The data file's timestamp and the app version must both match the config, or
				// both files are deleted.
				if (file.lastModified() == Long.parseLong(ConfigLines.get(0))
						&& VersionName.equals(ConfigLines.get(3))) {

					// 校验文件大小
					try {
						FileInputStream fis = new FileInputStream(file);

						// available() on the freshly opened stream is used as the file length for
						// the size check.
						int length = fis.available();

						if (length != Long.parseLong(ConfigLines.get(1))) {
							file.delete();
							fileconfig.delete();
						}

						fis.close();

						int trytime = Integer.parseInt(ConfigLines.get(2)); // 计数刷新

						// The counter allows a limited number of launches. Starting from 0, the
						// values 0 to 3 are each rewritten one higher, and at 4 both files are
						// deleted, unless the config is rewritten elsewhere.
						if (trytime > 3) {
							file.delete();
							fileconfig.delete();
						} else if (file.exists()) { // a patch of the wrong size is gone: no try to count

							// Rewrites the config with the timestamp, size and version unchanged
							// and the counter increased by one.
							WriteTxtFile(ScriptsDataPathConfig, ConfigLines
									.get(0)
									+ "\n"
									+ ConfigLines.get(1)
									+ "\n"
									+ (trytime + 1)
									+ "\n"
									+ ConfigLines.get(3));
						}

					} catch (Exception e) {
						Log.e("unity", e.getMessage());
					}

				} else {

					file.delete();
					fileconfig.delete();
				}
			}

		} else {
			// 检查路径下是否存在该文件
			if (fileIsExists(ScriptsDataPath)) {
				File file = new File(ScriptsDataPath);
				file.delete();
			}
		}

		/* 
		 *    第二步:初始化Assembly-CSharp.dll路径
		 */
        HookerWrap.SetAssemblyPath(ScriptsDataPath);
	}

	/**
	 * 检测单个文件是否存在
	 */
	public boolean fileIsExists(String strFile) {
		// Returns false when the file is missing or when checking it throws.
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public void GetExternalFilePath() {
		UnityPlayer.UnitySendMessage(callbackClazz, "GetExternalFilePath",
				getExternalFilesDir(null).getPath());

	}

	/**
	 * Reads the lines in the default charset. On an IOException it returns the lines read so far,
	 * which may be none.
	 */
	public static ArrayList<String> ReadTxtFile(String strFilePath) {
		ArrayList<String> arrayList = new ArrayList<String>();

		File file = new File(strFilePath);

		try {
			InputStream instream = new FileInputStream(file);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);

				BufferedReader buffreader = new BufferedReader(inputreader);

				String line = "";

				// 分行读取
				while ((line = buffreader.readLine()) != null) {

					arrayList.add(line);
				}
				buffreader.close();
				instream.close(); // 关闭输入流
			}
		} catch (IOException e) {
			Log.e("unity", e.getMessage());
		}

		return arrayList;
	}

	/**
	 * FileWriter without append, so the file's whole contents are replaced; errors are only
	 * logged.
	 */
	public void WriteTxtFile(String strFilePath, String strBuffer) {

		BufferedWriter writer = null;

		try {
			writer = new BufferedWriter(new FileWriter(strFilePath));

			writer.write(strBuffer);

		} catch (Exception e) {

			Log.e("unity", e.getMessage());

		} finally {

			if (writer != null) {

				try {

					writer.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

			}

		}

	}

	public void copyTextToClipboard(final String str, final String tipStr)
			throws Exception {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip carries the label "data" and the plain text str.
				ClipData textCd = ClipData.newPlainText("data", str);
				clipboard.setPrimaryClip(textCd);
				ToastString(tipStr);
			}
		});

	}

	public void pastTextFromClipboard() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String resultString = "";
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// With no clip, a toast asks the user to copy the code first and Unity receives an
				// empty string.
				if (!(clipboard.hasPrimaryClip())) {
					ToastString("请先前往复制兑换码");
				} else {
					// 取剪贴板中最后一项内容
					ClipData cd = clipboard.getPrimaryClip();
					int count = cd.getItemCount();
					// Uses the last item of the clip, and coerceToText turns non-text items into
					// text.
					ClipData.Item item = cd.getItemAt(count - 1);
					CharSequence str = item.coerceToText(MainActivity.instance);
					resultString = str.toString();
				}
				// Always replies, with an empty string when the clipboard held nothing.
				UnityPlayer.UnitySendMessage(callbackClazz, "GetPastText", resultString);
			}
		});
	}

	public void ToastString(final String str) {

		Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
	}

	public void InstallApk(final String path) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// SystemHelper.install is given the path on the main looper.
				SystemHelper.install(path);
			}
		});
	}

	public void CheckDelteFile(final String path) {

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				File apkfile = new File(path);

				// Deletes every file ending in ".apk" under the path, recursing into directories,
				// or the path itself when it ends in ".apk".
				doDelete(apkfile, ".apk");
			}
		});
	}

	private void doDelete(File file, String endsName) {
		// 目录则递归处理其中的文件
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				doDelete(f, endsName);
			}
		}
		// Runs after recursion, so a directory whose name ends in ".apk" is also passed to delete
		// after its contents.
		if (file.getName().endsWith(endsName))
			file.delete();
	}

	public void pay(final String payOrderId, String name, int price,
			final String payReqSign, final String orderBase,
			final String orderInfo, final String orderPayId) {
		// The gate is opened before the order is sent, so the SDK's pay exit can send one reply.
		canCallCallback = true;
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				payChannel(payOrderId, payReqSign, orderBase, orderInfo);
			}
		});
	}

	// 渠道初始化
	private void ChannelInit() {
		// Only warns the user; SDK initialization goes ahead anyway.
		if (isNetworkConnected() == false) {
			Toast.makeText(instance, "网络链接失败,请检查网络", Toast.LENGTH_SHORT).show();
		}
		ucSdkInit();
		// Registers after initSdk, and registers again on each retry from onInitFailed.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
	}

	private void ucSdkInit() {
		showLogE("ucSdkInit");
		// Game id, portrait orientation, and debugMode false are the parameters passed to initSdk.
		ParamInfo gameParamInfo = new ParamInfo();// 设置必要初始化参数
		gameParamInfo.setGameId(gameId);
		gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gameParamInfo);
		sdkParams.put("debugMode", false);// 测试模式
		try {
			UCGameSdk.defaultSdk().initSdk(this, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}

	}

	public void ChannelLogin() {
		showLogE("ChannelLogin Start ");
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
	}

	// 登录
	private void login() {
		showLogE("game login Start");
		try {
			// The result arrives later through onLoginSucc or onLoginFailed.
			UCGameSdk.defaultSdk().login(instance, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			// 没初始化或者正在初始化
			e.printStackTrace();
		}
	}

	private void logout() {
		try {
			// Catches Throwable, so any failure here is only printed.
			UCGameSdk.defaultSdk().logout(UnityPlayer.currentActivity, null);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	// 退出
	private void Exit() {
		try {
			// Catches only the two SDK exceptions; the prompt's answer comes back as an exit
			// event.
			UCGameSdk.defaultSdk().exit(instance, null);
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}

	public void CheckGameUseData(final String sid) {
		 showLogE("CheckGameUseData data Start ");
		// Opens the gate, so ChannelAccountLogin is sent once with {"token": sid}.
		canCallCallback = true;
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject useJsonData = new JSONObject();
				try {
					useJsonData.put("token", sid);
					showLogE("CheckGameUseData data ready");
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("UC", "CheckGameUseData Error : " + e1);
				}
				if (canCallCallback) {
					UnityPlayer.UnitySendMessage(callbackClazz, "ChannelAccountLogin",
							useJsonData.toString());
					canCallCallback = false;
				}
			}
		});

	}



	public void savePlayerInfo(final String playerInfo) {
		showLogE("savePlayerInfo");
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				SDKParams data = new SDKParams();
				try { // 角色数据提交
					// playerInfo must be JSON with roleId, roleName, roleLevel, roleCTime, zoneId
					// and zoneName. Level and creation time are numeric strings, so "12" becomes
					// 12L. If a key is missing, the data is submitted with only the keys parsed
					// before it.
					JSONObject roleJsonData = new JSONObject(
							playerInfo.toString());
					showLogE("savePlayerInfo data :  " + roleJsonData.toString());
					data.put("roleId", roleJsonData.getString("roleId")); // 角色Id
					data.put("roleName", roleJsonData.getString("roleName")); // 角色名
					data.put("roleLevel", Long.valueOf(roleJsonData.getString("roleLevel"))); // 角色等级
					data.put("roleCTime", Long.valueOf(roleJsonData.getString("roleCTime"))); // 创建角色时间
					data.put("zoneId", roleJsonData.getString("zoneId")); // 游戏区服Id
					data.put("zoneName", roleJsonData.getString("zoneName")); // 游戏区服名称

				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					UCGameSdk.defaultSdk().submitRoleData(instance, data);
				} catch (AliNotInitException e) {
					e.printStackTrace();
				} catch (AliLackActivityException e) {
					e.printStackTrace();
				}
			}

		});
	}




	private void payChannel(final String payOrderId, final String payReqSign,
			final String orderBase, final String orderInfo) {
		// orderInfo must be JSON with callbackInfo, notifyUrl, amount, cpOrderId and accountId.
		// The sign comes from the caller and signType is fixed to MD5.
		showLogE("createPayReq orderInfo " + orderInfo.toString());
		 SDKParams payParams = new SDKParams();
		try {
			JSONObject OrderjsonData = new JSONObject(orderInfo.toString());
			payParams.put("callbackInfo",
					OrderjsonData.getString("callbackInfo")); // 玩家本次的游戏信息
			payParams.put("notifyUrl", OrderjsonData.getString("notifyUrl")); // 支付成功后的回调地址
			payParams.put("amount", OrderjsonData.getString("amount")); // 支付的游戏币数量
			payParams.put("cpOrderId", OrderjsonData.getString("cpOrderId"));
			payParams.put("accountId", OrderjsonData.getString("accountId")); // 支付用户账号Id
			payParams.put("signType", "MD5");
			payParams.put("sign", payReqSign);

			// Set only once every key has parsed; otherwise PayOrderId stays empty and onPayExit
			// reports a cancel.
			PayOrderId = payOrderId;
		 } catch (JSONException e) {
		 e.printStackTrace();
		 }
		try {
			// Called even when parsing failed, with whatever parameters were filled in.
			UCGameSdk.defaultSdk().pay(this, payParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
