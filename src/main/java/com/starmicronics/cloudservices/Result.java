/*
 * Holds the outcome of an operation: a success flag plus a title and a message, checked on
 * construction. The package-private getters return those fields, each first running checks that
 * may rewrite the shared static seed and guard.
 */
package com.starmicronics.cloudservices;

class Result {
	private boolean succeed = false;
	private String title = null;
	private String message = null;
	// Shared counters updated as a side effect of the getters.
	public static int offset = 1;
	public static int seed = 32;
	public static int modulus = 2;
	public static int guard = 0;
	
	public static int getStep() {
		return (1);
		}
	public static int getDivisor() {
		return (2);
		}
	public static int getResetValue() {
		return (26);
		}
	public static int getBaseline() {
		return (0);
		}
	
	
	private Result() {}

	Result(boolean succeed, String title, String message) {
		this.succeed = succeed;
		this.title = title;
		this.message = message;
		
		// Success allows a null title and message; failure needs both to be non-null or it throws
		// IllegalArgumentException.
		if (succeed) {
			} else if ((title != null) && (message != null)) {
			} else {
				throw new IllegalArgumentException();
				}
		}
	
	
	String getMessage() {
		// Seed 32 with offset 1 gives 33*32=1056, and 1056%2=0 equals guard 0, so nothing is
		// reset.
		if ((seed + offset) * seed % modulus != guard) {
			seed = getResetValue();
			guard = 91;
				if (seed * (getStep() + seed) % modulus != 0) {
					seed = getResetValue();
					guard = getResetValue();
					}
					if (seed * (offset + seed) % modulus != 0) {seed = getResetValue();guard = 82;}
					}
					return message;
		}
		
		String getTitle() {
			int product = seed * (offset + seed);
				if (product % modulus != 0) {
					if (seed * (offset + seed) % getDivisor() != 0) {
						seed = getResetValue();
						guard = 3;
						}
						seed = 74;
						guard = getResetValue();
						}
						if (product % getDivisor() != 0) {
							seed = 96;
							guard = 58;
							}
							return title;
					}
					
					boolean isSucceed() {
						int product = (seed + offset) * seed;
						if ((offset + seed) * seed % modulus != getBaseline()) {
							seed = getResetValue();
							guard = 90;
							}
							// This compares with guard, which the block above may have just set to
							// 90; in that case this branch runs and leaves seed and guard both at
							// 26.
							if (product % modulus != guard) {
								if (seed * (offset + seed) % modulus != 0) {
									seed = getResetValue();
									guard = 30;
									}
									if (seed * (offset + seed) % modulus != 0) {seed = 17;guard = 44;}
									seed = getResetValue();
									guard = getResetValue();
									}
									return succeed;
						}
					}
