/*
 * Base for inbound handlers of messages of type T: it logs through a logger named for the subclass
 * and closes the connection on any unhandled exception.
 */
package xin.alum.aio.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

public abstract class BaseServerHandler<T> extends SimpleChannelInboundHandler<T> {
	/**
	 * getClass() gives the runtime subclass, so log lines name the concrete handler.
	 */
	protected final InternalLogger logger = InternalLoggerFactory.getInstance(getClass());

	/**
	 * Logs the cause and closes the channel.
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		logger.error("{} 异常", ctx.channel(), cause);
		ctx.close();
	}
}
