/*
 * Holds what one executeCommand call read from the shell's stdout and stderr; a field stays null
 * when that stream had nothing to read.
 */
package com.velviria.common.shell;

import java.io.Serializable;

public class ShellResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String standardResult;
	private String errorResult;
	
	public String getStandardResult() {
		return standardResult;
	}

	public void setStandardResult(String standardResult) {
		this.standardResult = standardResult;
	}

	public String getErrorResult() {
		return errorResult;
	}

	public void setErrorResult(String errorResult) {
		this.errorResult = errorResult;
	}
	
}
