/*
 * Reads lines from standard input inside one JUnit test. After each line it drains Robolectric's
 * main looper and prints only what is new: log lines under a fixed set of tags, toasts, started
 * activities and a freshly shown dialog. The counters logs and toasts remember how far the shared
 * Robolectric lists have already been printed. The dialog field holds the one open dialog, so the
 * next yes or no can click its button. main runs the test through JUnitCore and turns its outcome
 * into the exit code.
 */
package com.galvero.onezero;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: launches MainActivity under Robolectric and plays the game scripts' part. Each input line
 * `method|arg|arg…` calls that public MainActivity method; `yes` or `no` answers an open dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScripts {

	public static void main(String[] args) {
		// The exit code is 0 only when play passes, so a shell that pipes a script in can test the
		// result.
		System.exit(JUnitCore.runClasses(GameScripts.class).wasSuccessful() ? 0 : 1);
	}

	/**
	 * Only log items with exactly one of these tags are echoed, and the match is case-sensitive,
	 * which is why both "Unity" and "unity" are listed; every other tag is skipped silently.
	 */
	private static final List<String> TAGS = Arrays.asList("Unity", "UC", "unity", "UCGameSdk", "HookerWrap");
	/**
	 * Index of the first ShadowLog item not yet looked at. ShadowLog keeps every log of the test,
	 * so without this each report would print earlier lines again.
	 */
	private int logs;
	/**
	 * Same role as logs, for the list of shown toasts.
	 */
	private int toasts;
	/**
	 * The dialog that a yes or no line will answer; it is null when none is open or once it has
	 * been answered.
	 */
	private AlertDialog dialog;

	@Test
	public void play() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Prints what startup alone produced before any input is read.
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank()) {
				continue;
			}
			System.out.println("> " + line);
			// A yes or no with no open dialog falls through to call, which then reports that there
			// is no public method named yes.
			if (dialog != null && (line.equals("yes") || line.equals("no"))) {
				dialog.getButton(line.equals("yes") ? DialogInterface.BUTTON_POSITIVE
						: DialogInterface.BUTTON_NEGATIVE).performClick();
				// Cleared so that a second yes is not sent to a dialog that was already answered.
				dialog = null;
			} else {
				// Limit -1 keeps trailing empty fields, so "f|a|" calls f with two arguments, "a"
				// and "".
				call(activity, line.split("\\|", -1));
			}
			report();
		}
	}

	private static void call(MainActivity activity, String[] words) {
		// getMethods includes inherited public methods. The first one whose name and argument
		// count match is used, and with two overloads of the same count the choice follows
		// getMethods order, which Java leaves unspecified.
		for (Method method : MainActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(words[0]) && types.length == words.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = words[i + 1];
					// Only int and boolean parameters are converted, and every other type gets the
					// raw string. Boolean.valueOf gives false for anything but "true" in any case.
					// Integer.valueOf throws on non-numeric text here, outside the try, which ends
					// the test.
					args[i] = types[i] == int.class ? Integer.valueOf(word)
							: types[i] == boolean.class ? Boolean.valueOf(word) : word;
				}
				try {
					// A static method is invoked with a null receiver.
					Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
					if (method.getReturnType() != void.class) {
						System.out.println("returned: " + result);
					}
				} catch (Exception e) {
					// invoke wraps the method's own exception in InvocationTargetException, so
					// printing the cause shows the real one.
					System.out.println("failed: " + (e.getCause() != null ? e.getCause() : e));
				}
				return;
			}
		}
		System.out.println("no public method " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	// Runs the main looper, then prints the logs, toasts, started activities and dialog that came of it.
	private void report() throws InterruptedException {
		// The pause lets work started on other threads post to the main looper before it is idled.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			if (TAGS.contains(items.get(logs).tag)) {
				System.out.println(items.get(logs).tag + ": " + items.get(logs).msg);
			}
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
		}
		// getNextStartedActivity removes each intent it returns, so every started activity is
		// printed once.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("started: " + intent.toUri(0));
		}
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// The check latest != dialog keeps a dialog that was already reported from printing again
		// on every later line.
		if (latest != null && latest.isShowing() && latest != dialog) {
			dialog = latest;
			System.out.println("dialog: " + shadowOf(latest).getTitle() + " [yes: "
					+ latest.getButton(DialogInterface.BUTTON_POSITIVE).getText() + ", no: "
					+ latest.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		}
	}
}
