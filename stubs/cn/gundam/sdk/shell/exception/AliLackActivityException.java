// Stand-in for the sign-in and billing SDK (not rebuilt here): thrown when no activity was given.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
