// Stand-in for the sign-in and billing SDK (not rebuilt here): named parameters of an SDK call.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
