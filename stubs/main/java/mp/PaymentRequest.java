package mp;

import android.content.Context;
import android.util.Log;

/*
 * Stand-in for Fortumo's SMS payment SDK, a billing service that is not rebuilt here. It answers
 * unpaid: the player cancels every payment. Each request is logged under the tag "Fortumo".
 */
public class PaymentRequest {
	public static final int STATUS_BILLED = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_CANCELED = 3;

	private final String price;
	private final String currency;
	private final String serviceId;
	private final String cuid;
	private final boolean second;

	public PaymentRequest(String price, String currency, String serviceId, String cuid, boolean second) {
		this.price = price;
		this.currency = currency;
		this.serviceId = serviceId;
		this.cuid = cuid;
		this.second = second;
	}

	/** Asks the player to pay by SMS and gives the payment's status. */
	public int pay(Context context) {
		Log.i("Fortumo", "pay " + price + " " + currency + " to service " + serviceId + " for " + cuid
				+ (second ? " (second)" : "") + ": canceled by the player");
		return STATUS_CANCELED;
	}
}
