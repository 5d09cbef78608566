package com.autonavi.tbt;

/**
 * Thrown by RequestDispatcher.addRequest when a request cannot be sent.
 */
public class NetException extends Exception {
	public NetException(final Throwable cause) {
		super(cause);
	}
}
