// Stand-in for the sign-in and billing SDK (not rebuilt here): a receiver whose @Subscribe methods get its events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
