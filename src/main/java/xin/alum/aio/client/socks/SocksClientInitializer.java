/*
 * Builds each client channel's pipeline from AioConfig. The agreement is stored as a channel
 * attribute, TLS is added first when an SslContext was given, then the decoders for that
 * agreement, then SocksEncoder and SocksClientHandler. Inbound bytes pass through TLS and the
 * decoders to the handler, and outbound Events go through SocksEncoder and then TLS.
 */
package xin.alum.aio.client.socks;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;

import xin.alum.aio.coder.JsonDecoder;
import xin.alum.aio.coder.LengthDecoder;
import xin.alum.aio.coder.ProtoDecoder;
import xin.alum.aio.coder.SocksEncoder;
import xin.alum.aio.coder.TagDecoder;
import xin.alum.aio.coder.TextDecoder;
import xin.alum.aio.config.AioConfig;
import xin.alum.aio.constant.AioAttr;

public class SocksClientInitializer extends ChannelInitializer<SocketChannel> {

	private final SslContext sslCtx;
	private AioConfig aioConfig;

	public SocksClientInitializer(SslContext sslCtx, AioConfig clientProperties) {
		this.sslCtx = sslCtx;
		this.aioConfig = clientProperties;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		ChannelPipeline pipeline = ch.pipeline();
		// 设置数据通信协议属性
		ch.attr(AioAttr.AGREEMENT).set(aioConfig.getAgreement());
		// SSL验证
		if (sslCtx != null) {
			// Added before any decoder so that it decrypts the raw bytes before they are parsed.
			pipeline.addLast(sslCtx.newHandler(ch.alloc()));
		}
		// 根据数据通信协议对接入数据解包
		switch (aioConfig.getAgreement()) {
		case Text:
			pipeline.addLast(new TextDecoder());
			break;
		case Json:
			pipeline.addLast(new JsonDecoder());
			break;
		case Binary:
		case ProtoBuf:
			ch.pipeline().addLast(new ProtoDecoder());
			break;
		case Tlv:
			ch.pipeline().addLast(new TagDecoder());
			ch.pipeline().addLast(new LengthDecoder());
			ch.pipeline().addLast(new ProtoDecoder());
			break;
		default:

		}

		ch.pipeline().addLast(new SocksEncoder());
		pipeline.addLast(new SocksClientHandler());
	}
}
