/*
 * Robolectric tests that drive MainActivity's public methods and check the effects through what
 * the stubs leave behind: Unity messages and SDK or hook log lines in ShadowLog, toasts, dialogs
 * and started intents. start sets an activity up, names its callback object Game and records its
 * controller. destroy then tears down every recorded activity and resets the shared SDK's paid
 * flag. Work posted to the main looper is only visible after idle, so each helper that reads
 * messages or clicks a dialog button idles first.
 */
package com.galvero.onezero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.uc.gamesdk.UCGameSdk;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every activity a test built, so that destroy after the test can end each one.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	@After
	public void destroy() {
		for (ActivityController<MainActivity> controller : started) {
			controller.destroy();
		}
		// defaultSdk() returns one static instance, so a setPaid(true) would otherwise carry over
		// into later tests, even when an assertion fails before the test resets it itself.
		UCGameSdk.defaultSdk().setPaid(false);
	}

	private MainActivity start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		started.add(controller);
		MainActivity activity = controller.setup().get();
		// unity() strips a leading "Game." from each message, so it relies on this name.
		activity.setCallbackClass("Game");
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The messages the game's scripts got through UnitySendMessage, as "method(text)".
	private static List<String> unity() {
		idle();
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// For example "Game.checkNetWork(1)" becomes "checkNetWork(1)". A message sent to
			// another object would be cut at the wrong place.
			messages.add(item.msg.substring("Game.".length()));
		}
		return messages;
	}

	private static String lastUnity() {
		List<String> messages = unity();
		// Throws IndexOutOfBoundsException when no message was sent at all.
		return messages.get(messages.size() - 1);
	}

	private static String last(String tag) {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
		// Throws in the same way when nothing was logged under the tag.
		return items.get(items.size() - 1).msg;
	}

	private static void answer(int button) {
		idle();
		// Clicks on the most recently created dialog, so the call just before this must be the one
		// that showed it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsSplashInitialisesSdkAndHidesSplash() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		started.add(controller);
		// Created without setup, so that setDebuggable runs after onCreate but before start and
		// resume.
		MainActivity activity = controller.create().get();
		activity.setDebuggable(true);
		controller.start().resume().visible();
		idle();
		assertEquals("初始化成功", last("UC"));
		// The content view's first child must be the Unity player, and the splash image is the
		// player's first child until onHideSplash removes it and leaves no children.
		ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(player instanceof UnityPlayer);
		ImageView splash = (ImageView) player.getChildAt(0);
		assertNotNull(splash.getDrawable());
		activity.onHideSplash();
		idle();
		assertEquals(0, player.getChildCount());
	}

	// Writes a script patch and its config: lastModified, size (off by sizeError), no tries yet, versionName.
	private static File patch(File dir, int sizeError, String version) throws IOException {
		File file = new File(dir, "ScriptsData.dat");
		Files.writeString(file.toPath(), "patch");
		// The file holds 5 bytes, so the config's second line is 5, or 6 with sizeError 1. The
		// third line, the tries count, starts at 0.
		Files.writeString(new File(dir, "config").toPath(),
				file.lastModified() + "\n" + (file.length() + sizeError) + "\n0\n" + version);
		return file;
	}

	@Test
	public void scriptPatchIsKeptAndCountedUntilTriedTooOften() throws IOException {
		File file = patch(app.getExternalFilesDir(null), 0, "1.0");
		String config = new File(file.getParent(), "config").getPath();
		// Each of the first four starts keeps the patch and rewrites the config's third line from
		// tries-1 to tries, giving 1, 2, 3 and then 4.
		for (int tries = 1; tries <= 4; tries++) {
			start();
			assertEquals("SetAssemblyPath " + file.getPath(), last("HookerWrap"));
			assertTrue(file.exists());
			assertEquals(Arrays.asList(String.valueOf(file.lastModified()), "5", String.valueOf(tries), "1.0"),
					MainActivity.ReadTxtFile(config));
		}
		// The fifth start still passes the path to the hook but then deletes both the patch and
		// its config.
		start();
		assertEquals("SetAssemblyPath " + file.getPath(), last("HookerWrap"));
		assertFalse(file.exists() || new File(config).exists());
	}

	@Test
	public void stalePatchOrOneOfTheWrongSizeIsDeletedWithItsConfig() throws IOException {
		// Version 0.9 instead of the 1.0 that the previous test keeps makes the patch stale.
		File stale = patch(app.getFilesDir(), 0, "0.9");
		start();
		assertFalse(stale.exists() || new File(app.getFilesDir(), "config").exists());
		// The config claims 6 bytes for a 5-byte file.
		File wrongSize = patch(app.getFilesDir(), 1, "1.0");
		start();
		assertFalse(wrongSize.exists() || new File(app.getFilesDir(), "config").exists());
	}

	@Test
	public void phoneDeviceIsTheImeiOnlyWithReadPhoneState() {
		MainActivity activity = start();
		// The device id is set on the shadow after start, and GetPhoneDevice reads it when called.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		activity.GetPhoneDevice();
		assertEquals("getDeviceID(860000000000001)", lastUnity());
		// Emptying the requested permissions drops READ_PHONE_STATE, after which the game gets an
		// empty id.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		activity.GetPhoneDevice();
		assertEquals("getDeviceID()", lastUnity());
	}

	@Test
	public void networkCheckAnswersOneOrZeroAndAnOfflineStartWarns() {
		MainActivity activity = start();
		activity.CheckNetWorkConnnect("uid");
		assertEquals("checkNetWork(1)", lastUnity());
		// With no active network the check reports 0, and a new start warns with a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.CheckNetWorkConnnect("uid");
		assertEquals("checkNetWork(0)", lastUnity());
		start();
		assertEquals("网络链接失败,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aliasTypeFollowsTheSimOperator() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) start().getSystemService(Context.TELEPHONY_SERVICE));
		// The code 46000 has MNC 00, a China Mobile code in SystemHelper, which gives 1; 46001 has
		// MNC 01 (Unicom), which gives 2; 310260 does not start with 460, which gives 0.
		telephony.setSimOperator("46000");
		assertEquals(1, MainActivity.getAliasType());
		telephony.setSimOperator("46001");
		assertEquals(2, MainActivity.getAliasType());
		telephony.setSimOperator("310260");
		assertEquals(0, MainActivity.getAliasType());
	}

	@Test
	public void cancelledExitWelcomesThePlayerBack() {
		MainActivity activity = start();
		activity.exit();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("欢迎回来", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void restartStartsTheLaunchIntent() throws InterruptedException {
		MainActivity activity = start();
		activity.RestartApplication();
		Intent intent = null;
		// Polls up to 100 times at 20 ms, about two seconds, for the intent. If none comes, intent
		// stays null and getComponent below throws.
		for (int i = 0; i < 100 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
			Thread.sleep(20);
		}
		assertEquals(new ComponentName(app, MainActivity.class), intent.getComponent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void freeBytesAndExternalPathGoToTheGame() {
		MainActivity activity = start();
		// The arguments are total, free and available blocks, so the game must get 10 available
		// blocks times BLOCK_SIZE.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		activity.getSdAvailableSize();
		activity.GetExternalFilePath();
		assertEquals(Arrays.asList("GetSdAvailableSize(" + 10 * ShadowStatFs.BLOCK_SIZE + ")",
				"GetExternalFilePath(" + activity.getExternalFilesDir(null).getPath() + ")"), unity());
	}

	@Test
	public void writtenTextIsReadBackLineByLine() {
		String path = new File(app.getFilesDir(), "note.txt").getPath();
		// The "\n" makes two lines, and ReadTxtFile reads them back without line ends.
		start().WriteTxtFile(path, "a\nb");
		assertEquals(Arrays.asList("a", "b"), MainActivity.ReadTxtFile(path));
	}

	@Test
	public void pasteGivesTheCopiedTextOrAsksForOne() throws Exception {
		MainActivity activity = start();
		// The clipboard is empty at first: the game gets empty text, and the player gets a toast
		// asking them to copy a code first.
		activity.pastTextFromClipboard();
		assertEquals("GetPastText()", lastUnity());
		assertEquals("请先前往复制兑换码", ShadowToast.getTextOfLatestToast());
		activity.copyTextToClipboard("CODE-1", "copied");
		activity.pastTextFromClipboard();
		assertEquals("GetPastText(CODE-1)", lastUnity());
		// The latest toast must be the text that was passed as copyTextToClipboard's second
		// argument.
		assertEquals("copied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void apkIsInstalledAndApksAreDeletedUnderAPath() throws IOException {
		MainActivity activity = start();
		File dir = new File(app.getFilesDir(), "down");
		// game.apk sits in a subfolder, old.apk at the top and keep.txt next to game.apk. So
		// CheckDelteFile must walk subfolders and delete only .apk files.
		new File(dir, "nested").mkdirs();
		File apk = new File(dir, "nested/game.apk");
		File old = new File(dir, "old.apk");
		File other = new File(dir, "nested/keep.txt");
		for (File file : new File[] {apk, old, other}) {
			file.createNewFile();
		}
		activity.InstallApk(apk.getPath());
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		activity.CheckDelteFile(dir.getPath());
		idle();
		assertFalse(apk.exists() || old.exists());
		assertTrue(other.exists());
	}

	@Test
	public void payAnswersSuccessCancelOrFailure() {
		MainActivity activity = start();
		String order = "{\"callbackInfo\":\"c\",\"notifyUrl\":\"http://localhost/n\",\"amount\":\"6.00\","
				+ "\"cpOrderId\":\"c1\",\"accountId\":\"a1\"}";
		// Paid, the stub posts event 7 and then 8, which the game must report as paySuccess with
		// the product id. Unpaid, only 8 comes with an order, which means payCancel.
		UCGameSdk.defaultSdk().setPaid(true);
		activity.pay("P1", "gems", 6, "sign", "", order, "");
		idle();
		UCGameSdk.defaultSdk().setPaid(false);
		activity.pay("P2", "gems", 6, "sign", "", order, "");
		idle();
		// An order that has only callbackInfo, with no amount or ids, must end in payFailed() with
		// no product id.
		activity.pay("P3", "gems", 6, "sign", "", "{\"callbackInfo\":\"c\"}", "");
		assertEquals(Arrays.asList("paySuccess(P1)", "payCancel(P2)", "payFailed()"), unity());
	}

	@Test
	public void loginAnswersTheSessionTokenOrCheckLogin() {
		MainActivity activity = start();
		activity.ChannelLogin();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The stub logs "event 4 " followed by the random sid it posts on sign-in, and that sid
		// must reach the game as the token.
		String sid = last("UCGameSdk").substring("event 4 ".length());
		activity.ChannelLogin();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("ChannelAccountLogin({\"token\":\"" + sid + "\"})", "CheckLogin(login cancelled)"),
				unity());
		assertEquals("login cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerInfoReachesTheSdkWithNumbersForLevelAndTime() throws JSONException {
		JSONObject info = new JSONObject("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"12\","
				+ "\"roleCTime\":\"1700000000\",\"zoneId\":\"z1\",\"zoneName\":\"East\"}");
		start().savePlayerInfo(info.toString());
		idle();
		// The stub logs the params as JSON after "submitRoleData ". Level and creation time must
		// arrive as the numbers 12 and 1700000000, not as the strings that were sent, and no key
		// may be added.
		JSONObject role = new JSONObject(last("UCGameSdk").substring("submitRoleData ".length()));
		assertEquals(6, role.length());
		for (String key : new String[] {"roleId", "roleName", "zoneId", "zoneName"}) {
			assertEquals(info.get(key), role.get(key));
		}
		assertEquals(12, role.get("roleLevel"));
		assertEquals(1700000000, role.get("roleCTime"));
	}

	@Test
	public void destroyedActivityGetsNoMoreSdkEvents() {
		MainActivity activity = start();
		// Removed from started so that destroy after the test doesn't end this activity twice.
		started.remove(0).destroy();
		activity.ChannelLogin();
		// Cancel still makes the stub post event 5, but no Unity message may follow once the
		// activity is destroyed.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(unity().isEmpty());
	}
}
