// Small working replacement for the helper library cn.hf189.lib, which can't be had here.
package cn.hf189.lib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Arrays;

public class SystemHelper {

	public static Context context;

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isChinaMobile() {
		return isOperator("00", "02", "04", "07", "08");
	}

	public static boolean isChinaUnicom() {
		return isOperator("01", "06", "09");
	}

	// The SIM's operator code is MCC 460 (China) and one of these MNCs.
	private static boolean isOperator(String... mncs) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm.getSimOperator();
		return code != null && code.startsWith("460")
				&& Arrays.asList(mncs).contains(code.substring(3));
	}

	public static void install(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
