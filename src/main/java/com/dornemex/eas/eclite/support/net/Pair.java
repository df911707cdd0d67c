package com.dornemex.eas.eclite.support.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One form field of a Request. Pair.p(..).p(..).get() builds the array in order.
 */
public class Pair {
	private final String key;
	private final String value;

	public Pair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public static Builder p(String key, String value) {
		return new Builder().p(key, value);
	}

	public static class Builder {
		private final List<Pair> pairs = new ArrayList<Pair>();

		public Builder p(String key, String value) {
			pairs.add(new Pair(key, value));
			return this;
		}

		// sent as "true" / "false"
		public Builder p(String key, boolean value) {
			return p(key, String.valueOf(value));
		}

		// sent as a decimal number
		public Builder p(String key, int value) {
			return p(key, String.valueOf(value));
		}

		public Pair[] get() {
			return pairs.toArray(new Pair[pairs.size()]);
		}
	}
}
