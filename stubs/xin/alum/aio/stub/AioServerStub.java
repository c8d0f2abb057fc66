package xin.alum.aio.stub;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import xin.alum.aio.client.websocket.WebSocketClient;
import xin.alum.aio.config.AioConfig;

/**
 * Stand-in for the server the clients talk to, which cannot be had here: an echo server.
 * Socket side on AioConfig's host and port: drops the 4-byte opening agreement when a
 * connection's first byte is 0 and echoes every other byte. WebSocket side on
 * WebSocketClient.URL: upgrades, answers pings with pongs and echoes text and binary frames.
 */
public class AioServerStub {
	static EventLoopGroup group;

	public static synchronized void main(String[] args) throws InterruptedException {
		if (group != null) {
			return;
		}
		group = new NioEventLoopGroup();
		AioConfig config = new AioConfig();
		serve(false).bind(config.getHost(), config.getPort()).sync();
		serve(true).bind(WebSocketClient.URL.getHost(), WebSocketClient.URL.getPort()).sync();
		System.out.println("stand-in server on " + config.getHost() + ":" + config.getPort() + " and " + WebSocketClient.URL);
	}

	static ServerBootstrap serve(boolean webSocket) {
		return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						if (webSocket) {
							ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
									new WebSocketServerProtocolHandler(WebSocketClient.URL.getPath()));
						}
						ch.pipeline().addLast(new Echo());
					}
				});
	}

	/** Echoes what it reads; of a socket's bytes it first drops the opening agreement. */
	static class Echo extends ChannelInboundHandlerAdapter {
		/** Bytes of the opening still to drop; -1 until the first byte is seen. */
		int skip = -1;

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			if (msg instanceof ByteBuf in && in.isReadable()) {
				if (skip < 0) {
					skip = in.getByte(in.readerIndex()) == 0 ? 4 : 0;
				}
				int n = Math.min(skip, in.readableBytes());
				in.skipBytes(n);
				skip -= n;
			}
			ctx.writeAndFlush(msg);
		}
	}
}
