/*
 * Drives the coders on EmbeddedChannels. It checks that SocksEncoder forwards a plain ByteBuf,
 * that JsonDecoder rebuilds objects split across reads, and that the Tlv output of SocksEncoder is
 * framed back into Packets by TagDecoder, LengthDecoder and ProtoDecoder.
 */
package xin.alum.aio.coder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.CharsetUtil;

import org.junit.jupiter.api.Test;

import xin.alum.aio.constant.AioAttr;
import xin.alum.aio.model.Aio;
import xin.alum.aio.model.Events;

class CoderTest {
	/**
	 * SocksEncoder switches on the AGREEMENT attribute, so each encoder channel sets it before
	 * anything is written.
	 */
	static EmbeddedChannel encoder(Aio.Agreement agreement) {
		EmbeddedChannel ch = new EmbeddedChannel(new SocksEncoder());
		ch.attr(AioAttr.AGREEMENT).set(agreement);
		return ch;
	}

	@Test
	void openingByteBufPassesEncoderUntouched() {
		EmbeddedChannel ch = encoder(Aio.Agreement.Json);
		ByteBuf opening = Unpooled.buffer().writeInt(1);
		ch.writeOutbound(opening);
		// assertSame shows that the very same buffer instance was forwarded.
		assertSame(opening, ch.readOutbound());
	}

	@Test
	void jsonObjectsSplitAndJoinedAcrossReadsComeOutWhole() {
		EmbeddedChannel ch = new EmbeddedChannel(new JsonDecoder());
		// The brace inside the string value must not end the first object, and the second object
		// is cut partway through.
		ch.writeInbound(Unpooled.copiedBuffer("{\"a\":\"}\"}{\"b\":", CharsetUtil.UTF_8));
		ch.writeInbound(Unpooled.copiedBuffer("{}}", CharsetUtil.UTF_8));
		assertEquals("{\"a\":\"}\"}", ch.readInbound());
		assertEquals("{\"b\":{}}", ch.readInbound());
	}

	@Test
	void tlvFramesSplitAndJoinedAcrossReadsGiveOnePacketEach() {
		EmbeddedChannel out = encoder(Aio.Agreement.Tlv);
		ByteBuf wire = Unpooled.buffer();
		for (String key : new String[] { "one", "two" }) {
			Events events = new Events();
			events.setKey(key);
			out.writeOutbound(events);
			ByteBuf frame = out.readOutbound();
			// Appending each frame (tag, 4-byte length, protobuf bytes) builds one continuous
			// stream of two units.
			wire.writeBytes(frame);
			frame.release();
		}
		EmbeddedChannel in = new EmbeddedChannel(new TagDecoder(), new LengthDecoder(), new ProtoDecoder());
		// The first read holds the first frame and part of the second, the second read the rest.
		in.writeInbound(wire.readRetainedSlice(wire.readableBytes() - 3));
		// The retained slice keeps wire readable, so this second write carries the last 3 bytes.
		in.writeInbound(wire);
		// Each Packet comes out whole and in order despite the split.
		assertEquals("one", ((Aio.Packet) in.readInbound()).getKey());
		assertEquals("two", ((Aio.Packet) in.readInbound()).getKey());
	}
}
