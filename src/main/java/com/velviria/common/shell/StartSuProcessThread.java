/*
 * Runs startSuShellProcess off the calling thread and reports the outcome to a Handler as one
 * empty message: 100 on success, -100 when no su binary exists, -99 when su starts but is refused
 * or fails.
 */
package com.velviria.common.shell;

import android.os.Handler;

import com.velviria.common.shell.exception.OpenSuModeFailureException;
import com.velviria.common.shell.exception.SuNotAvailableException;

public class StartSuProcessThread extends Thread {

	public static final int MESSAGE_SU_NOT_AVAILABLE = -100;
	public static final int MESSAGE_SU_START_FAILURE = -99;

	public static final int MESSAGE_SU_START_SUCCESS = 100;

	private ShellExecutor shellExecutor;

	private Handler callback;

	public StartSuProcessThread(ShellExecutor shellExecutor, Handler callback) {
		this.shellExecutor = shellExecutor;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// Only the two startup exceptions are caught, each mapped to its own message code.
			shellExecutor.startSuShellProcess();

			callback.sendEmptyMessage(MESSAGE_SU_START_SUCCESS);
		} catch (SuNotAvailableException e) {
			e.printStackTrace();

			callback.sendEmptyMessage(MESSAGE_SU_NOT_AVAILABLE);
		} catch (OpenSuModeFailureException e) {
			e.printStackTrace();

			callback.sendEmptyMessage(MESSAGE_SU_START_FAILURE);
		}
	}
}
