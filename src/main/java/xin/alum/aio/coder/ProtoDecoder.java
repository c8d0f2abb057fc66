package xin.alum.aio.coder;

import io.netty.handler.codec.protobuf.ProtobufDecoder;
import xin.alum.aio.model.Aio;

/**
 * Parses each ByteBuf it gets as one Aio.Packet.
 */
public class ProtoDecoder extends ProtobufDecoder {
	public ProtoDecoder() {
		super(Aio.Packet.getDefaultInstance());
	}
}
