package com.torronix.enterprise.java.b;

import java.util.List;

/**
 * Encodes samples whose max is at most 127 as they are, one byte each. Null samples are encoded as -1.
 */
final class DirectSampleEncoder {

	static byte[] encode(List<Long> samples) {
		byte[] bytes = new byte[samples.size()];
		for (int i = 0; i < samples.size(); i++) {
			Long value = samples.get(i);
			bytes[i] = (byte) (value == null ? -1 : Math.toIntExact(value));
		}
		return bytes;
	}

	private DirectSampleEncoder() {
	}
}
