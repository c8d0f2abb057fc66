/*
 * Holds the channel attribute key that the coders read to pick the agreement.
 */
package xin.alum.aio.constant;

import io.netty.util.AttributeKey;
import xin.alum.aio.model.Aio;

public class AioAttr {
	/** 数据通信协议 of the channel */
	public static final AttributeKey<Aio.Agreement> AGREEMENT = AttributeKey.valueOf("AGREEMENT");
}
