/*
 * Keeps one su shell process open and feeds it commands as text lines. startSuShellProcess finds
 * an su binary, launches it and checks its first output for a password prompt or rejection. Only
 * after it succeeds are the writer and both readers set, so executeCommand, chmod and pm must
 * follow it. exit closes the streams, kills the process and drops the shared instance.
 */
package com.velviria.common.shell;

import android.util.Log;

import com.velviria.common.shell.exception.OpenSuModeFailureException;
import com.velviria.common.shell.exception.SuNotAvailableException;
import com.velviria.common.utils.IOUtils;
import com.velviria.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellExecutor {

	public final static String TAG = "ShellExecutor";

	private static ShellExecutor instance;

	/**
	 * Set by startSuShellProcess; the three streams below come from it and stay open across
	 * commands, so output left unread by one command can show up in the next.
	 */
	private Process shellProcess;

	private OutputStream shellOut;

	private InputStream shellStandardIn;

	private InputStream shellErrorIn;

	/**
	 * Path of the su binary chosen by checkSuAvailable; after a failed search it holds the last
	 * path tried.
	 */
	private String suPath;

	private boolean isOpened = false;
	
	private boolean rootMode = false;

	private ShellExecutor() {

	}

	public static ShellExecutor getInstance() {
		if (instance == null) {
			instance = new ShellExecutor();
		}
		return instance;
	}

	/**
	 * @return whether su is existed in the system.
	 */
	private boolean checkSuAvailable() {

		boolean isAvailable = false;

		// Tries three fixed locations in order and stops at the first that exists, leaving suPath
		// pointing at it.
		suPath = "/system/bin/su";
		File suFile = new File(suPath);
		if (suFile.exists()) {
			isAvailable = true;
		} else {
			suPath = "/system/xbin/su";
			suFile = new File(suPath);
			if (suFile.exists()) {
				isAvailable = true;
			} else {
				suPath = "/data/bin/su";
				suFile = new File(suPath);
				if (suFile.exists()) {
					isAvailable = true;
				} else {
					isAvailable = false;
				}
			}
		}

		return isAvailable;
	}

	public void startSuShellProcess() throws SuNotAvailableException,
			OpenSuModeFailureException {

		Log.i(TAG, "startSuShellProcess()");

		boolean isAvailable = checkSuAvailable();
		if (!isAvailable) {
			throw new SuNotAvailableException(
					"su is not found in the system.");
		}

		try {
			Log.i(TAG, "exec(su)");
			// Launches su as a long-lived process; commands are later written to its stdin rather
			// than passed as arguments.
			shellProcess = Runtime.getRuntime().exec(suPath + "\n");
			
			shellOut = shellProcess.getOutputStream();
			Log.i(TAG, "shellProcess.getOutputStream():" + shellOut);
			shellOut.write("echo \"executed su command.\"\n".getBytes());
			shellOut.flush();

			shellStandardIn = shellProcess.getInputStream();
			Log.i(TAG, "shellProcess.getInputStream():" + shellStandardIn);

			shellErrorIn = shellProcess.getErrorStream();
			Log.i(TAG, "shellProcess.getErrorStream():" + shellErrorIn);

			// Runs once: empty output breaks out, while a Password: prompt means su wants
			// credentials, so the process is destroyed and startup fails.
			do {
				String content = IOUtils.read2String(shellStandardIn);
				Log.i(TAG, "first read in shellStandardIn:" + content);
				if (content == null || content.trim().equals("")) {
					break;
				} else if (content.contains("Password:")) {
					shellProcess.destroy();
					throw new OpenSuModeFailureException(
							"opening su mode is failure. reason: permission deny");
				}
			} while (false);

			// Stderr is read only if bytes are already waiting; text containing rejected or
			// incorrect is treated as a denied su request.
			int length = shellErrorIn.available();
			if (length > 0) {
				String content = IOUtils.read2String(shellErrorIn);

				if (content != null && !content.trim().equals("")
						&& (content.contains("rejected")
								|| content.contains("incorrect"))) {
					shellProcess.destroy();
					throw new OpenSuModeFailureException(
							"opening su mode is failure. reason: permission deny");
				}

				Log.i(TAG, "first read in shellErrorIn:" + content);
			}
			
			rootMode = true;
			isOpened = true;
		} catch (IOException e) {
			// Any I/O failure while launching or talking to su surfaces as
			// OpenSuModeFailureException, leaving isOpened and rootMode false.
			e.printStackTrace();
			throw new OpenSuModeFailureException(
					"opening su mode is failure. reason: unknown");
		}
	}

	/**
	 * change permission of file/folder.
	 * 
	 * @param permission
	 *            644,755,777...
	 * @param filePath
	 * @return the permission result
	 */
	public ShellResult chmod(String permission, String filePath) {
		// The pieces chmod, permission and path are passed with " " as the separator to form one
		// command line.
		return executeCommand(StringUtils.uniteStringBySplitor(
				ShellCommand.CHMOD, permission, filePath, " "));
	}

	/**
	 * package manager, enable/disable component
	 * 
	 * @param enable
	 *            whether to set the component enabled
	 * @param packageName
	 *            the component's pkg name
	 * @param className
	 *            the component's class name
	 */
	public ShellResult pm(boolean enable, String packageName, String className) {
		// The parts are pm, a space, enable or disable, a space plus the package, and / plus the
		// class, so true, a.b and C give the parts of pm enable a.b/C.
		return executeCommand(StringUtils.uniteString(ShellCommand.PM, " ",
				(enable ? ShellCommand.PM_ENABLE : ShellCommand.PM_DISABLE),
				" " + packageName, "/" + className));
	}

	/**
	 * Execute the shell command, return the result in the ShellResult.
	 * 
	 * NOTICE: when this method finished, you MUST KNOW whether there is the
	 * remain FEEDBACK in your shellResult. If there is, you'd better to collect
	 * it first before exec another shell command, or it may influence your next
	 * command execute result.
	 */
	public ShellResult executeCommand(String cmd) {

		Log.i(TAG, "start executeCommand:" + cmd);

		ShellResult shellResult = new ShellResult();

		try {

			// exec the cmd
			cmd += "\n";
			// Requires startSuShellProcess to have set shellOut; the appended newline makes the
			// shell run the line.
			shellOut.write(cmd.getBytes());

			// A trailing empty echo makes the shell write at least a newline to stdout, so the
			// wait loop below ends even for commands that print nothing.
			shellOut.write("echo \"\"\n".getBytes());
			shellOut.flush();

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "exception in cmd:" + cmd);
			// On a write failure the returned result has both fields null.
			return shellResult;
		}

		// process the result
		try {

			// busy-wait until either stream has output
			int standareAvailable = shellStandardIn.available();
			int errorAvailable = shellErrorIn.available();
			// Spins until either stream reports waiting bytes; nothing is read yet.
			while (standareAvailable <= 0 && errorAvailable <= 0) {
				standareAvailable = shellStandardIn.available();
				errorAvailable = shellErrorIn.available();
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (standareAvailable > 0) {
				String content = IOUtils.read2String(shellStandardIn);
				if (shellResult != null) {
					shellResult.setStandardResult(content);
				}
				Log.i(TAG, "[read from shellStandardIn ---- " + content + "]");
			}

			if (errorAvailable > 0) {
				String content = IOUtils.read2String(shellErrorIn);
				if (shellResult != null) {
					shellResult.setErrorResult(content);
				}
				Log.i(TAG, "[read from shellErrorIn ---- " + content + "]");

				// Stdout is checked again after stderr, since its output may arrive during the
				// stderr read; a second read replaces the earlier standard result.
				if (shellStandardIn.available() > 0) {
					content = IOUtils.read2String(shellStandardIn);
					if (shellResult != null) {
						shellResult.setStandardResult(content);
					}
					Log.i(TAG, "[read from shellStandardIn ---- " + content
							+ "]");
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "exception running cmd:" + cmd);
		}

		Log.i(TAG, "end executeCommand:" + cmd);

		return shellResult;
	}

	/**
	 * Closes each stream and destroys the process, printing close failures and going on, then
	 * clears the instance so the next getInstance builds a fresh executor that needs
	 * startSuShellProcess again.
	 */
	public static void exit() {
		if (instance != null) {
			if (instance.shellOut != null) {
				try {
					instance.shellOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (instance.shellStandardIn != null) {
				try {
					instance.shellStandardIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (instance.shellErrorIn != null) {
				try {
					instance.shellErrorIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (instance.shellProcess != null) {
				instance.shellProcess.destroy();
			}

			instance.isOpened = false;

			instance = null;
		}
	}

	public boolean isRootMode() {
		return rootMode;
	}

	public boolean isOpened() {
		return isOpened;
	}

}
