/*
 * Cards built from the server's "paypal" list; exchangeForCash matches their types.
 */
package com.appflood.model;

public final class PaypalExchangeRequest extends ExchangeRequest {
	public PaypalExchangeRequest(int type, String name, int coins) {
		super(type, name, coins);
	}
}
