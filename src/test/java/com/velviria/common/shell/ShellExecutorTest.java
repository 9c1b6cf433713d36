/*
 * Tests for ShellExecutor run against the su shell set up for tests. They check that chmod takes
 * effect through the root shell, and that a command sent to a shell that stopped reading still
 * returns. They also check that pm reports the new component state.
 */
package com.velviria.common.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.security.androidhider.AppHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

@RunWith(RobolectricTestRunner.class)
public class ShellExecutorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void endShell() {
		ShellExecutor.exit();
	}

	@Test
	public void chmodRunsInTheSuShell() throws Exception {
		File file = temp.newFile("x");
		ShellExecutor shell = ShellExecutor.getInstance();
		shell.startSuShellProcess();
		assertTrue(shell.isRootMode());
		shell.chmod("751", file.getPath());
		// Mode 751 gives rwx for the owner, r-x for the group and --x for others.
		assertEquals("rwxr-x--x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
	}

	@Test
	public void aCommandToAShellThatStoppedReadingReturns() throws Exception {
		File file = temp.newFile("x");
		// this su answers the first command, then closes its input
		AppHost.withSu("#!/bin/sh\nread line\nexec 0<&-\necho \"executed su command.\"\n", () -> {
			try {
				ShellExecutor.getInstance().startSuShellProcess();
				// The command runs on a daemon thread with a 10-second join, so a hang fails the
				// assert instead of blocking the run or the JVM exit.
				Thread command = new Thread(() -> ShellExecutor.getInstance().chmod("751", file.getPath()));
				command.setDaemon(true);
				command.start();
				command.join(10000);
				assertFalse("the command still waits", command.isAlive());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void pmAnswersThroughTheShell() throws Exception {
		ShellExecutor shell = ShellExecutor.getInstance();
		shell.startSuShellProcess();
		// pm(false, ...) disables a.b/a.b.C, and the shell output reports the state as disabled.
		ShellResult result = shell.pm(false, "a.b", "a.b.C");
		assertTrue(result.getStandardResult(), result.getStandardResult().contains("Component {a.b/a.b.C} new state: disabled"));
	}
}
