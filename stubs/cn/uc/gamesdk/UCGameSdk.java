// Stand-in for the sign-in and billing SDK (a service, not rebuilt here). Events are posted on the main
// looper to each registered receiver's @Subscribe(event = N) methods: 1 init, 4/5 login signed in/cancelled,
// 7 order created, 8 pay UI closed, 13 logout, 15/16 exit confirmed/cancelled. Login and exit ask through
// dialogs. Pay answers unpaid (8 with an order, no 7) unless a test's own setPaid(true) makes it paid.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class UCGameSdk {

	private static final String TAG = "UCGameSdk";
	private static final UCGameSdk sdk = new UCGameSdk();

	private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
	private boolean initialised;
	private boolean paid;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	/**
	 * Ignores params and always succeeds at once, unlike the real SDK, which initialises against
	 * its service and can report an init failure.
	 */
	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		need(activity);
		initialised = true;
		Log.i(TAG, "initSdk");
		post(1, null);
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		needInit(activity);
		final String sid = UUID.randomUUID().toString();
		ask(activity, "Login", "Sign in", 4, sid, 5, "login cancelled");
	}

	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		needInit(activity);
		post(13, null);
	}

	public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		needInit(activity);
		ask(activity, "Exit the game?", "Exit", 15, "exit", 16, "exit cancelled");
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		needInit(activity);
		// Only logs the parameters, while the real SDK reports the role data to its service.
		Log.i(TAG, "submitRoleData " + new JSONObject(params));
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		needInit(activity);
		Log.i(TAG, "pay " + new JSONObject(params));
		if (params.get("amount") == null || params.get("sign") == null) {
			post(8, null);
			return;
		}
		OrderInfo order = new OrderInfo(UUID.randomUUID().toString());
		Log.i(TAG, "order " + order.getOrderId() + (paid ? " paid" : " not paid"));
		if (paid) {
			post(7, order);
		}
		post(8, order);
	}

	// For tests only: the stand-in answers unpaid until a test's own call sets it paid.
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	private void need(Activity activity) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
	}

	private void needInit(Activity activity) throws AliLackActivityException, AliNotInitException {
		need(activity);
		if (!initialised) {
			throw new AliNotInitException();
		}
	}

	// A dialog where the player chooses: yes posts one event, no the other.
	private void ask(Activity activity, String title, String yes, final int yesEvent, final Object yesData,
			final int noEvent, final Object noData) {
		new AlertDialog.Builder(activity).setTitle(title).setCancelable(false)
				.setPositiveButton(yes, (dialog, which) -> post(yesEvent, yesData))
				.setNegativeButton("Cancel", (dialog, which) -> post(noEvent, noData))
				.show();
	}

	private void post(final int event, final Object data) {
		Log.i(TAG, "event " + event + (data instanceof String ? " " + data : ""));
		new Handler(Looper.getMainLooper()).post(() -> {
			for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(receivers)) {
				deliver(receiver, event, data);
			}
		});
	}

	private static void deliver(SDKEventReceiver receiver, int event, Object data) {
		for (Method method : receiver.getClass().getDeclaredMethods()) {
			Subscribe subscribe = method.getAnnotation(Subscribe.class);
			if (subscribe != null && subscribe.event() == event) {
				try {
					method.setAccessible(true);
					if (method.getParameterTypes().length == 0) {
						method.invoke(receiver);
					} else {
						method.invoke(receiver, data);
					}
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
