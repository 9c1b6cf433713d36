/*
 * Thrown by startSuShellProcess when none of the checked su paths exists, before any process is
 * started.
 */
package com.velviria.common.shell.exception;

public class SuNotAvailableException extends Exception {

	public SuNotAvailableException() {
		super();
	}

	public SuNotAvailableException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SuNotAvailableException(String detailMessage) {
		super(detailMessage);
	}

	public SuNotAvailableException(Throwable throwable) {
		super(throwable);
	}

}
