// Stand-in for the native script hook of the engine's runtime (not rebuilt here): it logs what it is given.
package com.SDG.hooker;

import android.util.Log;

public class HookerWrap {

	public static void HookMonoLoadAssemblyAPI() {
		Log.i("HookerWrap", "HookMonoLoadAssemblyAPI");
	}

	public static void SetAssemblyPath(String path) {
		Log.i("HookerWrap", "SetAssemblyPath " + path);
	}
}
