/*
 * Last handler in the client pipeline: it does nothing on activation and logs each decoded message
 * with a running count.
 */
package xin.alum.aio.client.socks;

import io.netty.channel.ChannelHandlerContext;

import xin.alum.aio.handler.BaseServerHandler;

public class SocksClientHandler extends BaseServerHandler<Object> {
	/**
	 * Static, so the count is shared by every handler instance in the process.
	 */
	static int count = 0;
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
    	count ++;
        logger.info("{}发来消息{}\n{}", ctx.channel(), count, msg.toString());
    }
}
