// Stand-in for the sign-in and billing SDK (not rebuilt here): thrown when the SDK is not initialised.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
