package xin.alum.aio.coder;

import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Frames one Tlv unit (a 1-byte tag, a 4-byte length, the value) and drops the tag.
 */
public class TagDecoder extends LengthFieldBasedFrameDecoder {
	/** The tag SocksEncoder writes before each Packet. */
	public static final byte TAG = 1;

	public TagDecoder() {
		super(Integer.MAX_VALUE, 1, 4, 0, 1);
	}
}
