/*
 * Turns each list of Long samples into one byte per sample, paired with the max used as the scale
 * reference. encode scales each list by its own max. encodeAll uses one max for every list, so
 * their bytes can be compared. encodeLog uses a logarithmic scale. All three go through encodeWith
 * and encodeValue, which decide how null and negative samples are encoded before any scaling
 * applies.
 */
package com.torronix.enterprise.java.b;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

/**
 * Encodes samples into bytes.
 * If the max sample is at most 127, the samples are encoded directly.
 * Otherwise they are scaled linearly to 0..127 relative to the max value.
 * Null samples are encoded as -1, negative values are kept as they are.
 */
public final class SampleEncoder {
	/**
	 * An empty or all-null list gives max -1 and takes the direct branch; in that branch the
	 * reported max is 127, not the real max.
	 */
	public static Encoded encode(List<Long> samples) {
		long d = maxValue(samples);
		if (d <= 127) {
			return new Encoded(DirectSampleEncoder.encode(samples), 127);
		} else {
			return new Encoded(encodeLinear(samples, d), d);
		}
	}

	/**
	 * The max over all lists is taken in parallel; an empty outer list gives -1 and uses the
	 * direct branch. Example: lists with maxima 100 and 254 both scale by 254, so a sample of 127
	 * becomes (127/254)*127 = 63.5, which truncates to 63.
	 */
	public static EncodedList encodeAll(List<List<Long>> samplesList) {
		long maxValue =
			samplesList.parallelStream().mapToLong((ToLongFunction<List<Long>> & Serializable) SampleEncoder::maxValue).max().orElse(-1);
		if (maxValue <= 127) {
			return new EncodedList(samplesList.stream().map((Function<List<Long>, byte[]> & Serializable) DirectSampleEncoder::encode).collect(Collectors.toList()), 127);
		} else {
			return new EncodedList(samplesList.stream().map((Function<List<Long>, byte[]> & Serializable) l -> encodeLinear(l, maxValue)).collect(Collectors.toList()), maxValue);
		}
	}

	/**
	 * With max 99, logScale = ln 100, and a sample of 9 becomes round(ln 10 / ln 100 * 127) =
	 * round(63.5) = 64. A sample equal to the max gives 127. Max 0 sends every non-negative sample
	 * to 0. When no sample is non-negative, the scaling lambda is never called and the reported
	 * max is clamped to 0.
	 */
	public static Encoded encodeLog(List<Long> samples) {
		long maxValue = samples.stream().filter((Predicate<Long> & Serializable) Objects::nonNull).max((Comparator<Long> & Serializable) Long::compareTo).orElse(-1L);
		if (maxValue == 0) {
			byte[] encoded = SampleEncoder.encodeWith(samples, (ToIntFunction<Long> & Serializable) value -> 0);
			return new Encoded(encoded, 0);
		} else {
			double logScale = Math.log(maxValue + 1);
			byte[] encoded = SampleEncoder.encodeWith(samples, (ToIntFunction<Long> & Serializable) value -> Math.toIntExact(Math.round(
				Math.log(value + 1) / logScale * 127
			)));
			return new Encoded(encoded, Math.max(0, maxValue));
		}
	}

	/**
	 * The byte arrays keep the order of the input lists; max is the one scale they all share.
	 */
	public static class EncodedList {
		public final List<byte[]> encoded;
		public final long max;

		public EncodedList(List<byte[]> bytes, long max) {
			this.encoded = bytes;
			this.max = max;
		}
	}

	/**
	 * Unless the list is empty or all-null, max is the value that maps to 127: either the list's
	 * real max or the fixed 127 of the direct branch.
	 */
	public static class Encoded {

		public final byte[] encoded;
		public final long max;

		public Encoded(byte[] bytes, long max) {
			this.encoded = bytes;
			this.max = max;
		}
	}

	/**
	 * Returns -1 when there is no non-null sample, which callers treat as "fits directly".
	 */
	private static long maxValue(
		List<Long> samples
	) {
		return samples.stream().filter((Predicate<Long> & Serializable) Objects::nonNull).max((Comparator<Long> & Serializable) Long::compareTo).orElse(-1L);
	}

	/**
	 * The division is done in double so values below the max don't collapse to 0. The result is
	 * truncated: with max 1000, a sample of 500 becomes 63.5, then 63.
	 */
	private static byte[] encodeLinear(List<Long> samples, long maxValue) {
		return encodeWith(samples, (ToIntFunction<Long> & Serializable) value -> (int) (Double.valueOf(value.longValue()) / maxValue * 127));
	}

	/**
	 * Byte i always encodes sample i. The byte cast keeps only the low 8 bits, so results in
	 * -128..127 pass through unchanged.
	 */
	private static byte[] encodeWith(List<Long> samples, ToIntFunction<Long> encoder) {
		byte[] bytes = new byte[samples.size()];
		for (int i = 0; i < samples.size(); i++) {
			bytes[i] = (byte) encodeValue(samples.get(i), encoder);
		}
		return bytes;
	}

	/**
	 * Null becomes -1, the same byte as a real -1 sample. Negative values skip the encoder;
	 * Math.toIntExact throws ArithmeticException for those below the int range.
	 */
	private static int encodeValue(Long value, ToIntFunction<Long> nonNegativeValueEncoder) {
		if (value == null) {
			return -1;
		}
		if (value < 0) {
			return Math.toIntExact(value);
		}
		return nonNegativeValueEncoder.applyAsInt(value);
	}
}
