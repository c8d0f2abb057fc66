/*
 * Starts the echo server, connects WebSocketClient and sends two text frames. After each frame it
 * checks that the echo reached stdout and that WebSocketClientHandler.msgCount rose by one.
 */
package xin.alum.aio.client.websocket;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import xin.alum.aio.stub.AioServerStub;

@ExtendWith(OutputCaptureExtension.class)
class WebSocketClientTest {
	@Test
	void eachEchoedFrameIsShownAndCountedButNotTheUpgradeReply(CapturedOutput output) throws Exception {
		AioServerStub.main(null);
		WebSocketClient.connect();
		WebSocketClient.channel.writeAndFlush(new TextWebSocketFrame("hello ws"));
		await().until(() -> output.getOut().contains("hello ws"));
		// Exact counts hold only if no other code in this JVM has counted frames, since msgCount
		// is read from the class.
		assertEquals(1, WebSocketClientHandler.msgCount);
		WebSocketClient.channel.writeAndFlush(new TextWebSocketFrame("second frame"));
		await().until(() -> output.getOut().contains("second frame"));
		assertEquals(2, WebSocketClientHandler.msgCount);
	}
}
