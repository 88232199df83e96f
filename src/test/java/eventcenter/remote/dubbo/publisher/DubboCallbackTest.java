/*
 * Checks that DubboCallback writes a return value to standard out and an exception with its stack
 * trace to standard error, by redirecting both streams into byte buffers.
 */
package eventcenter.remote.dubbo.publisher;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class DubboCallbackTest {

	/**
	 * The original streams are kept so restore can put them back after every test, even when an
	 * assertion fails.
	 */
	private final PrintStream out = System.out;

	private final PrintStream err = System.err;

	@After
	public void restore() {
		System.setOut(out);
		System.setErr(err);
	}

	@Test
	public void printsResultToOutAndExceptionToErr() {
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(outBytes, true));
		System.setErr(new PrintStream(errBytes, true));

		DubboCallback callback = new DubboCallback();
		callback.OnReturn("the result");
		callback.OnThrow(new IllegalStateException("the failure"));

		assertTrue(outBytes.toString().contains("the result"));
		assertTrue(errBytes.toString().contains("java.lang.IllegalStateException: the failure"));
		// A tab-prefixed "at" line shows the stack trace was printed, not just the message.
		assertTrue(errBytes.toString().contains("\tat "));
	}

}
