/*
 * Passes if AioClient's main, run with no arguments, returns without throwing.
 */
package xin.alum.aio.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class AioClientTest {
	@Test
	void startsSpringAndEnds() {
		assertDoesNotThrow(() -> AioClient.main(new String[0]));
	}
}
