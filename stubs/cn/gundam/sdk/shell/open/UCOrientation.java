// Stand-in for the sign-in and billing SDK (not rebuilt here): the screen orientation of the SDK's UI.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
	PORTRAIT
}
