/*
 * Splits input at line ends with no length limit and hands each line on as a UTF-8 String.
 */
package xin.alum.aio.coder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.util.CharsetUtil;

/**
 * Hands on one String a line.
 */
public class TextDecoder extends LineBasedFrameDecoder {
	public TextDecoder() {
		super(Integer.MAX_VALUE);
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, ByteBuf buffer) throws Exception {
		ByteBuf line = (ByteBuf) super.decode(ctx, buffer);
		if (line == null) {
			return null;
		}
		try {
			return line.toString(CharsetUtil.UTF_8);
		} finally {
			// The String no longer needs the frame, so the frame is released here even when
			// conversion throws.
			line.release();
		}
	}
}
