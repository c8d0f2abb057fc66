/*
 * Runs each socket client end to end against the AioServerStub echo server. Its stdin is fed
 * through a pipe, and echoes are counted through SocksClientHandler.count. Each test types lines
 * in step with the echoes and then checks captured stdout for the echoed content.
 */
package xin.alum.aio.client.socks;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.assertj.core.api.Assertions.assertThat;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.function.Executable;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import xin.alum.aio.stub.AioServerStub;

@ExtendWith(OutputCaptureExtension.class)
class SocksClientTest {
	/**
	 * AioServerStub.main returns early once its group exists, so the server starts once for all
	 * tests.
	 */
	@BeforeAll
	static void server() throws Exception {
		AioServerStub.main(null);
	}

	/**
	 * Runs a client's main, typing each line once every echo before it has come back, and
	 * waits for it to end; stdin is closed, after the last echo, only when the lines do not end
	 * with "bye".
	 */
	static void type(Executable main, int greetings, String... lines) throws Exception {
		// count is shared by all tests, so every target is relative to its value at this point.
		int start = SocksClientHandler.count;
		PipedOutputStream keys = new PipedOutputStream();
		System.setIn(new PipedInputStream(keys));
		Thread client = new Thread(() -> {
			try {
				main.execute();
			} catch (Throwable e) {
				// Executable may throw any Throwable, which a Runnable cannot, so it is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		});
		client.start();
		// greetings is the number of echoes due before the first line. In the Text test it is -1:
		// "0" and "hello" go out at once, and "bye" waits for the echo of "hello".
		int echoes = start + greetings;
		for (String line : lines) {
			awaitEchoes(echoes++);
			keys.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			keys.flush();
		}
		// A final "bye" lets the client end by itself; otherwise closing the pipe gives it end of
		// input.
		if (!"bye".equals(lines[lines.length - 1])) {
			awaitEchoes(echoes);
			keys.close();
		}
		// The join waits at most ten seconds, and the assertion fails if the client is still
		// running.
		client.join(10000);
		assertFalse(client.isAlive());
	}

	static void awaitEchoes(int count) {
		// Awaitility polls until the count is reached or until its default timeout fails the test.
		await().until(() -> SocksClientHandler.count >= count);
	}

	@Test
	void textClientEchoesEachLineUntilBye(CapturedOutput output) throws Exception {
		// "0" picks Text; its line brings no echo.
		type(() -> SocksClient.main(null), -1, "0", "hello", "bye");
		assertThat(output.getOut()).contains("{\"msg\":\"hello\"}");
	}

	@Test
	void jsonClientEchoesEachLineUntilEndOfInput(CapturedOutput output) throws Exception {
		type(() -> SocksJsonClient.main(null), 0, "hi json");
		assertThat(output.getOut()).contains("{\"msg\":\"hi json\"}");
	}

	@Test
	void protoClientHandshakeAndLinesComeBackAsPackets(CapturedOutput output) throws Exception {
		type(() -> SocksProtoClient.main(null), 1, "proto line", "bye");
		assertThat(output.getOut()).contains("event: \"Handshake\"", "xin.alum.aio.model.Login", "proto line");
	}

	@Test
	void tlvClientLinesComeBackAsPackets(CapturedOutput output) throws Exception {
		type(() -> SocksTlvClient.main(null), 0, "tlv line", "bye");
		assertThat(output.getOut()).contains("key: \"key-", "tlv line");
	}
}
