package xin.alum.aio.coder;

import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Drops the 4-byte length in front of a Tlv value.
 */
public class LengthDecoder extends LengthFieldBasedFrameDecoder {
	public LengthDecoder() {
		super(Integer.MAX_VALUE, 0, 4, 0, 4);
	}
}
