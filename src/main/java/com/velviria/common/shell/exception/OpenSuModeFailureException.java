/*
 * Thrown when an su binary exists but starting the root shell fails, because a password prompt or
 * rejection appears or I/O breaks.
 */
package com.velviria.common.shell.exception;

public class OpenSuModeFailureException extends Exception {

	public OpenSuModeFailureException() {
		super();
	}

	public OpenSuModeFailureException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public OpenSuModeFailureException(String detailMessage) {
		super(detailMessage);
	}

	public OpenSuModeFailureException(Throwable throwable) {
		super(throwable);
	}	
	
}
