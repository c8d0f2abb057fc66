/*
 * Interactive console client that asks for a protocol digit, stores it in an AioConfig and hands
 * off to run, which connects through a Netty pipeline built by SocksClientInitializer. After
 * connecting, run sends one opening message: a protobuf Login handshake for ProtoBuf, or a 4-byte
 * int holding the agreement number for any other protocol. It then turns each stdin line into an
 * Events message through write, stopping at end of input or after "bye" is sent. The event loop
 * group is shut down in the finally block however the session ends.
 */
package xin.alum.aio.client.socks;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import lombok.SneakyThrows;
import xin.alum.aio.client.websocket.WebSocketClient;
import xin.alum.aio.config.AioConfig;
import xin.alum.aio.model.Aio;
import xin.alum.aio.model.Events;

/**
 * Connects to the server with the chosen agreement and sends each line read
 * from stdin until "bye" is typed.
 */
public class SocksClient {
	/**
	 * Logs under the WebSocketClient class name, so the send results from write appear under that
	 * logger.
	 */
	static final InternalLogger logger = InternalLoggerFactory.getInstance(WebSocketClient.class);
	
    public static void main(String[] args) throws Exception {
    	
    	System.out.println("数据通信协议选择：");
    	System.out.println("    0-Text");
    	System.out.println("    1-Json");
    	System.out.println("    2-Binary");
    	System.out.println("    3-ProtoBuf");
    	System.out.println("    4-Tlv");
		System.out.print("请输入数据通信协议(0-4)：");
		// Only the first byte is read, and 48 is subtracted to turn an ASCII digit into its value,
		// so typing "3" gives 3; a non-digit gives a number outside 0-4.
		int agreement = System.in.read() - 48;
		// Skips the rest of that line, so its Enter is not read as an empty line to send.
		for (int c = 0; c != '\n' && c != -1; c = System.in.read());
		
		AioConfig aioConfig = new AioConfig();
		// Protobuf's generated forNumber returns null for a number with no matching value, and
		// that null is what gets stored as the agreement.
		Aio.Agreement agreementEnum = Aio.Agreement.forNumber(agreement);
    	aioConfig.setAgreement(agreementEnum);
	
        run(aioConfig);
        
    }

	@SneakyThrows
	public static void run(AioConfig clientProperties) {
		// Configure SSL.
        final SslContext sslCtx;
        // With SSL on, a client SslContext with default settings is built; the initializer adds
        // its handler only when this is non-null.
        if (clientProperties.isSsl()) {
            sslCtx = SslContextBuilder.forClient().build();
        } else {
            sslCtx = null;
        }

        // Configure the client.
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(group)
             .channel(NioSocketChannel.class)
             .handler(new SocksClientInitializer(sslCtx, clientProperties));

            // Start the client.
            Channel ch = b.connect(clientProperties.getHost(), clientProperties.getPort()).sync().channel();

            // Read commands from the stdin.
            ChannelFuture lastWriteFuture = null;
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            int agreement = clientProperties.getAgreement().getNumber();
            
            // The Login token is "Token" plus the channel's short id, and the Login carries the
            // same agreement as the config.
            if(agreement == Aio.Agreement.ProtoBuf_VALUE) {
            	Events events = new Events("Handshake");
            	
            	Aio.Login.Builder login = Aio.Login.newBuilder();
            	login.setToken("Token" + ch.id().asShortText());
            	login.setAgreement(Aio.Agreement.forNumber(agreement));
            	events.setData(login.build());
            	ch.writeAndFlush(events).addListener(l ->{
            		System.err.println(l.isSuccess());
            	});
            }else {
            	// Netty's writeInt puts the agreement number as four big-endian bytes, the only
            	// content of this first message.
            	ByteBuf byteBuf = ch.alloc().buffer();
            	byteBuf.writeInt(agreement);
            	ch.writeAndFlush(byteBuf).addListener(l ->{
            		System.err.println(l.isSuccess());
            	});
            }
            // The loop ends when readLine returns null at end of input, or right after "bye" has
            // been written.
            for (;;) {
            	String line = in.readLine();
            	
            	if (line == null) {
            		break;
            	}

                // Sends the received line to the server.
            	lastWriteFuture = write(ch, line, clientProperties);
            	
            	// This second listener prints the result to stderr, in addition to the logging
            	// listener that write already attached.
            	lastWriteFuture.addListener(future ->{
            		System.err.println("消息发送："+future.isSuccess());
            	});

                // If user typed the 'bye' command, close the connection.
                if ("bye".equals(line.toLowerCase())) {
                    // The "bye" line is written before the close, and the match ignores case
                    // because the line is lowercased first.
                    ch.close();
                    break;
                }
            }

            // Wait until all messages are flushed before closing the channel.
            if (lastWriteFuture != null) {
                // Only the last write is awaited, so the final message is flushed before the group
                // shuts down.
                lastWriteFuture.sync();
            }
        } finally {
            // The connection is closed automatically on shutdown.
            group.shutdownGracefully();
        }
	}

	/**
	 * Wraps one line in an Events keyed by the channel's short id and stamped with the current
	 * time in milliseconds, with the text stored under the "msg" attribute of an Aio.Data. An
	 * empty line is replaced by a fixed text. Encoding happens in SocksEncoder in the pipeline.
	 */
	private static ChannelFuture write(Channel ch, String msg, AioConfig clientProperties) {
		if(msg.length() == 0)
			msg = "测试";
		
		Events events = new Events();
		events.setKey("key-" + ch.id().asShortText()); // 自定义标签
		events.setTimestamp(System.currentTimeMillis());
		
		Aio.Data.Builder b = Aio.Data.newBuilder();
		b.putAttrs("msg", msg);
		
		events.setData(b.build());
		
		return ch.writeAndFlush(events).addListener(l ->{
    		logger.warn("发送：{}", l.isSuccess());
    	});
	}
}
