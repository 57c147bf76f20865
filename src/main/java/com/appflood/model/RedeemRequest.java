package com.appflood.model;

/**
 * A mobile recharge card; its offer item holds the operators to choose from.
 */
public final class RedeemRequest extends ExchangeRequest {
	public boolean paypal;
	private final OfferItem offerItem;

	public RedeemRequest(int type, String name, int coins, OfferItem offerItem) {
		super(type, name, coins);
		this.offerItem = offerItem;
	}

	public final OfferItem getOfferItem() {
		return offerItem;
	}
}
