// Stand-in for the sign-in and billing SDK (not rebuilt here): the order that a pay made.
package cn.gundam.sdk.shell.open;

public class OrderInfo {

	private final String orderId;

	public OrderInfo(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
