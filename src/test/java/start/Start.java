/*
 * Runs StartRun through JUnit, prints each failure with its trace, and exits with 0 on success or
 * 1 otherwise, so a build step can check the result.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric from its launcher with the stand-in server (StartRun),
 * writing a screenshot of each screen to target/screens/. Run: mvn -q test-compile exec:exec@start
 */
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTestHeader() + ": " + f.getTrace());
		}
		// The folder comes from the start.screens system property and prints as null when that
		// property is unset.
		System.out.println(result.wasSuccessful() ? "start: done, screens in " + System.getProperty("start.screens")
				: "start: failed");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
