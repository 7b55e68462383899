/*
 * Static bounded random integers drawn from one shared Random.
 */
package com.brivetia.fm.tools;

import java.util.Random;

public class Radom {

	private static final Random RANDOM = new Random();

	private Radom() {
		throw new AssertionError("Radom not instance");
	}

	/**
	 * [min, max] 之间的随机整数，两端都可能取到。
	 */
	public static int randomNumber(int min, int max) {
		// max must be at least min, or nextInt throws.
		return min + RANDOM.nextInt(max - min + 1);
	}
}
