/*
 * Builds an Aio.Packet from an Events, wrapping its data in Any when data is set. It then writes
 * the packet in the form the channel's AGREEMENT attribute picks: JSON with a trailing newline for
 * Text, bare JSON for Json, or protobuf bytes. Tlv puts a tag byte and a length before those
 * bytes.
 */
package xin.alum.aio.coder;

import com.google.protobuf.Any;
import com.google.protobuf.TypeRegistry;
import com.google.protobuf.util.JsonFormat;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.CharsetUtil;
import xin.alum.aio.constant.AioAttr;
import xin.alum.aio.model.Aio;
import xin.alum.aio.model.Events;

/**
 * Encodes an Events as its Packet by the channel's 数据通信协议; any other message, such as the
 * opening ByteBuf, passes unchanged.
 */
public class SocksEncoder extends MessageToByteEncoder<Events> {
	/**
	 * Registering every message type in Aio lets the printer render whatever the packed Any holds.
	 */
	private static final JsonFormat.Printer JSON = JsonFormat.printer()
			.usingTypeRegistry(TypeRegistry.newBuilder().add(Aio.getDescriptor().getMessageTypes()).build())
			.omittingInsignificantWhitespace();

	@Override
	protected void encode(ChannelHandlerContext ctx, Events msg, ByteBuf out) throws Exception {
		Aio.Packet.Builder builder = Aio.Packet.newBuilder().setEvent(msg.getEvent()).setKey(msg.getKey())
				.setTimestamp(msg.getTimestamp());
		if (msg.getData() != null) {
			builder.setData(Any.pack(msg.getData()));
		}
		Aio.Packet packet = builder.build();
		// The attribute must be set before an Events is written, because switching on a null enum
		// throws NullPointerException.
		switch (ctx.channel().attr(AioAttr.AGREEMENT).get()) {
		case Text:
			out.writeCharSequence(JSON.print(packet) + "\n", CharsetUtil.UTF_8);
			break;
		case Json:
			out.writeCharSequence(JSON.print(packet), CharsetUtil.UTF_8);
			break;
		case Tlv:
			// The length is the serialized packet size, so LengthDecoder on the reading side can
			// cut exactly the value.
			out.writeByte(TagDecoder.TAG).writeInt(packet.getSerializedSize());
			// The value follows, as Binary and ProtoBuf send it.
		default:
			out.writeBytes(packet.toByteArray());
		}
	}
}
