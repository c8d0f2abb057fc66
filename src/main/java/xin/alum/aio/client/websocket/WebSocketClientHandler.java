/*
 * WebSocket client handler. channelActive starts the handshake, the first inbound message must be
 * the HTTP response that finishes it and completes handshakeFuture, and later frames are counted
 * and logged by type. Binary frames are parsed as Aio.Packet so the delay against the packet's
 * timestamp can be logged. A Timer logs the count on a fixed schedule, and reader-idle events send
 * a ping. When the channel unregisters, the timer is cancelled and WebSocketClient.connect runs
 * one second later.
 */
package xin.alum.aio.client.websocket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.CharsetUtil;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import xin.alum.aio.handler.BaseServerHandler;
import xin.alum.aio.model.Aio;

@ChannelHandler.Sharable
public class WebSocketClientHandler extends BaseServerHandler<Object> {
	
	/**
	 * Static and shared by every instance; it counts messages received after the handshake and is
	 * reset to 0 only after a reconnect call that does not throw.
	 */
	public static int msgCount = 0;

    private final WebSocketClientHandshaker handshaker;
    public Timer timer = new Timer();

    Channel ch;
    
    public WebSocketClientHandler(WebSocketClientHandshaker handshaker) {
        this.handshaker = handshaker;
        // The first report comes 5000 ms after construction and then every 3000 ms on the Timer's
        // own thread. It reads ch, which handlerAdded sets.
        timer.schedule(new TimerTask() {
			@Override
			public void run() {
				logger.info("收到消息数-{},{}",msgCount,ch.isOpen());
			}
        },5000,3000);
    }

    /**
     * Created in handlerAdded, so handshakeFuture() returns null until the handler has been added
     * to a pipeline.
     */
    private ChannelPromise handshakeFuture;

    /**
     * Returns the {@link ChannelFuture} which will be notified when the WebSocket handshake is
     * complete.
     */
    public ChannelFuture handshakeFuture() {
        return handshakeFuture;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        handshakeFuture = ctx.newPromise();
        // Set here too, so the count logging has a channel before the first read.
        ch = ctx.channel();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // Sends the upgrade request; the server's reply arrives as the first message in
        // channelRead0.
        handshaker.handshake(ctx.channel());
    }

    @Override
    @SneakyThrows
    public void channelInactive(ChannelHandlerContext ctx) {
    	logger.info("{} 收到消息：WebSocket Client disconnected!", ctx.channel());
    	
    	super.channelInactive(ctx);
    }
    
    @Override
    @SneakyThrows
    public void channelRead0(ChannelHandlerContext ctx, Object msg) {
        Channel ch = ctx.channel();
        this.ch = ch;
        
        // Before the handshake completes, the message is taken to be the HTTP upgrade response. A
        // rejected handshake fails handshakeFuture, and either way the early return keeps this
        // response out of msgCount.
        if (!handshaker.isHandshakeComplete()) {
            try {
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                logger.info("{} WebSocket Client connected!", ctx.channel());
                handshakeFuture.setSuccess();
            } catch (WebSocketHandshakeException e) {
            	logger.info("{} WebSocket Client failed to connect", ctx.channel());
                handshakeFuture.setFailure(e);
            }
            return;
        }
        // Counted before the type checks, so pong, close, text and binary frames all count.
        msgCount++;

        // After the handshake, another HTTP response is treated as an error, and the thrown
        // exception reaches exceptionCaught.
        if (msg instanceof FullHttpResponse) {
            FullHttpResponse response = (FullHttpResponse) msg;
            throw new IllegalStateException(
                    "Unexpected FullHttpResponse (getStatus=" + response.status() +
                            ", content=" + response.content().toString(CharsetUtil.UTF_8) + ')');
        }

        
			if (msg instanceof TextWebSocketFrame) {
				TextWebSocketFrame tf = (TextWebSocketFrame) msg;
				String message = tf.text();
				// The text is copied out first, and logging then runs as a later task on the
				// channel's executor, using only that string.
				ctx.executor().execute(()-> logger.info("{} 收到消息\n{}", ctx.channel(), message));
			} else if (msg instanceof PongWebSocketFrame) {
				logger.info("{}收到消息：PONG", ctx.channel());
			} else if (msg instanceof CloseWebSocketFrame) {
				logger.info("{}收到消息：WebSocket Closed", ctx.channel());
			    // Closing the channel leads to channelUnregistered, which schedules the reconnect.
			    ch.close();
			} else if(msg instanceof BinaryWebSocketFrame) {
				 BinaryWebSocketFrame bf = (BinaryWebSocketFrame) msg;
				 ByteBuf buffer = bf.content();
				 InputStream inputStream = new ByteBufInputStream(buffer);
				 // The delay is the current time minus the packet's timestamp, taken as epoch
				 // milliseconds; for example, a timestamp of 1000 read at 1025 logs 25.
				 Aio.Packet packet = Aio.Packet.parseFrom(inputStream);
				 long t = System.currentTimeMillis() - packet.getTimestamp();
				 
				 logger.info("{} 收到消息用时{},计数{}", ctx.channel(),t,msgCount);
				 
				 // The full packet is logged only for the first counted message, to keep the
				 // output short.
				 if(msgCount == 1) {
					 logger.info("{} 收到消息：{}}",ctx.channel(),packet.toString());
				 }
				 
			}else if(msg instanceof Aio.Packet) {
				logger.info("{} 收到消息：{}}",ctx.channel(),msg);
			}
        
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Fails the promise if the handshake has not finished, so anything waiting on
        // handshakeFuture sees the cause.
        if (!handshakeFuture.isDone()) {
            handshakeFuture.setFailure(cause);
        }
        super.exceptionCaught(ctx, cause);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        // Only idle-state events are handled here; any other user event is ignored.
        if (!(evt instanceof IdleStateEvent))   return;
        IdleState state = ((IdleStateEvent) evt).state();
        switch (state) {
            case READER_IDLE:
                // Only reader idleness sends a ping, while writer and all-idle states fall to the
                // default case and do nothing.
                ctx.writeAndFlush(new PingWebSocketFrame());
                break;
			default:
				break;
        }
    }
   
    
    /**
     * 连接注销1秒后重新连接
     */
	@Override
	public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
		// Runs one second later on the channel's event loop. It stops the old Timer first so its
		// reports end, then calls connect. Any exception is only logged, and no further retry is
		// scheduled here.
		ctx.channel().eventLoop().schedule(() -> {
			timer.cancel();
			logger.warn("{}断开重连,", ctx.channel());
			try {
				WebSocketClient.connect();
				msgCount = 0;
			} catch (Exception e) {
				logger.error(e);
			}
			
		}, 1L, TimeUnit.SECONDS);

		super.channelUnregistered(ctx);
	}
	
	@Override
	public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
		
		// Only delegates to the superclass; no extra cleanup is done on removal.
		super.handlerRemoved(ctx);
	}
}
