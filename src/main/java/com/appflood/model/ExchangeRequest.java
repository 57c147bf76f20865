package com.appflood.model;

/**
 * A redeem card: what it gives (name), what it costs (coins) and the card's type id that the
 * exchange sends.
 */
public class ExchangeRequest {
	public String name;
	public int coins;
	int type;

	public ExchangeRequest(int type, String name, int coins) {
		this.type = type;
		this.name = name;
		this.coins = coins;
	}

	public final int getType() {
		return type;
	}

	public final String getName() {
		return name;
	}

	public final int getCoins() {
		return coins;
	}

}
