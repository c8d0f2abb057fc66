/*
 * Turns each JSON object that JsonObjectDecoder frames into a UTF-8 String and releases the framed
 * buffer.
 */
package xin.alum.aio.coder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.json.JsonObjectDecoder;
import io.netty.util.CharsetUtil;

import java.util.List;

/**
 * Hands on one String a JSON object.
 */
public class JsonDecoder extends JsonObjectDecoder {
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		// Only entries added by this call are converted, so anything already in out stays as it
		// is.
		int first = out.size();
		super.decode(ctx, in, out);
		for (int i = first; i < out.size(); i++) {
			ByteBuf object = (ByteBuf) out.get(i);
			out.set(i, object.toString(CharsetUtil.UTF_8));
			object.release();
		}
	}
}
