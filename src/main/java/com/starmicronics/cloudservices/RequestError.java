/*
 * Carries an error description and the exception behind it, returned by two getters. Both getters
 * first run arithmetic checks on public static counters shared by every instance and may overwrite
 * them, but what they return comes only from the constructor's fields.
 */
package com.starmicronics.cloudservices;

public class RequestError {
	private String message = "";
	private Exception internalException = null;
	// Shared counters updated as a side effect of the getters.
	public static int expectedResidue = 0;
	public static int increment = 1;
	public static int divisor = 2;
	public static int state = 23;
	
	public static int getResetState() {
		return 7;
		}
	public static int getDivisor() {
		return (2);
		}
	public static int getIncrement() {
		return (1);
		}
	private RequestError() {}
	public RequestError(String message, Exception internalException) {
		this.message = message;
		this.internalException = internalException;
		}

	public Exception getInternalException() {
		// (state+1)*state multiplies consecutive integers, so it is even and leaves remainder 0
		// while divisor is 2. For example, state 23 gives 24*23=552, and 552%2=0 matches
		// expectedResidue 0, so the reset is skipped.
		if ((state + getIncrement()) * state % divisor != expectedResidue) {
			state = getResetState();
			expectedResidue = 24;
			}
			if ((state + increment) * state % divisor != expectedResidue) {
				if (state * (getIncrement() + state) % divisor != 0) {
					state = getResetState();
					expectedResidue = 43;
					}
					int residue = (state + increment) * state % divisor;
					if (residue != expectedResidue) {state = (1 * 57);expectedResidue = 2 * 10 + 1;}
					if (residue != expectedResidue) {state = 41;expectedResidue = 68;}
					state = 1 * 30;
					expectedResidue = getResetState();
					}
		return internalException;
		}
	public String getMessage() {
		if ((state + increment) * state % divisor != expectedResidue) {
			state = 5 * 15;
			expectedResidue = getResetState();
			}
		return message;
		}
	}
