package com.galvero.onezero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	@After
	public void destroy() {
		for (ActivityController<MainActivity> controller : started) {
			controller.destroy();
		}
	}

	private MainActivity start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		started.add(controller);
		MainActivity activity = controller.setup().get();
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
			messages.add(item.msg.substring("Game.".length()));
		}
		return messages;
	}

	private static String last(String tag) {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
		return items.get(items.size() - 1).msg;
	}

	private static void answer(int button) {
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsSplashInitialisesSdkAndHidesSplash() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		started.add(controller);
		MainActivity activity = controller.create().get();
		activity.setDebuggable(true);
		controller.start().resume().visible();
		idle();
		assertEquals("初始化成功", last("UC"));
		ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(player instanceof UnityPlayer);
		ImageView splash = (ImageView) player.getChildAt(0);
		assertNotNull(splash.getDrawable());
		activity.onHideSplash();
		idle();
		assertEquals(0, player.getChildCount());
	}

	// Writes a script patch and its config: lastModified, size (off by sizeError), tries, versionName.
	private static File patch(File dir, int sizeError, int tries, String version) throws IOException {
		File file = new File(dir, "ScriptsData.dat");
		Files.writeString(file.toPath(), "patch");
		Files.writeString(new File(dir, "config").toPath(),
				file.lastModified() + "\n" + (file.length() + sizeError) + "\n" + tries + "\n" + version);
		return file;
	}

	@Test
	public void scriptPatchIsKeptAndCountedUntilTriedTooOften() throws IOException {
		File file = patch(app.getExternalFilesDir(null), 0, 0, "1.0");
		String config = new File(file.getParent(), "config").getPath();
		for (int tries = 1; tries <= 4; tries++) {
			start();
			assertEquals("SetAssemblyPath " + file.getPath(), last("HookerWrap"));
			assertTrue(file.exists());
			assertEquals(Arrays.asList(String.valueOf(file.lastModified()), "5", String.valueOf(tries), "1.0"),
					MainActivity.ReadTxtFile(config));
		}
		start();
		assertEquals("SetAssemblyPath " + file.getPath(), last("HookerWrap"));
		assertFalse(file.exists() || new File(config).exists());
	}
}
