package com.velviria.common.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		assertEquals("rwxr-x--x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
	}

	@Test
	public void pmAnswersThroughTheShell() throws Exception {
		ShellExecutor shell = ShellExecutor.getInstance();
		shell.startSuShellProcess();
		ShellResult result = shell.pm(false, "a.b", "a.b.C");
		assertTrue(result.getStandardResult(), result.getStandardResult().contains("Component {a.b/a.b.C} new state: disabled"));
	}
}
