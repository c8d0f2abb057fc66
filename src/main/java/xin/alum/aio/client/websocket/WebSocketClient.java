package xin.alum.aio.client.websocket;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoop;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

/**
 * Connects to the server's WebSocket and sends each line read from stdin as a text frame.
 */
public class WebSocketClient {
	public static final URI URL = URI.create("ws://localhost:9091/websocket");
	/** Seconds without a read before WebSocketClientHandler pings. */
	static final int READER_IDLE = 10;

	static final EventLoopGroup group = new NioEventLoopGroup();
	/** The current connection; a reconnect replaces it. */
	static volatile Channel channel;

	public static void main(String[] args) throws Exception {
		connect();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			channel.writeAndFlush(new TextWebSocketFrame(line));
		}
	}

	public static void connect() throws Exception {
		WebSocketClientHandler handler = new WebSocketClientHandler(WebSocketClientHandshakerFactory
				.newHandshaker(URL, WebSocketVersion.V13, null, true, new DefaultHttpHeaders()));
		// A reconnect runs on the old channel's event loop, which must not wait on itself.
		EventLoop loop = group.next();
		Channel ch = new Bootstrap().group(loop.inEventLoop() ? group.next() : loop)
				.channel(NioSocketChannel.class)
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new HttpClientCodec(), new HttpObjectAggregator(65536),
								new IdleStateHandler(READER_IDLE, 0, 0), handler);
					}
				}).connect(URL.getHost(), URL.getPort()).sync().channel();
		handler.handshakeFuture().sync();
		channel = ch;
	}
}
