package xin.alum.aio.config;

import lombok.Getter;
import lombok.Setter;
import xin.alum.aio.model.Aio;

/**
 * Where and how the socket client connects.
 */
@Getter
public class AioConfig {
	private String host = "localhost";
	private int port = 9090;
	private boolean ssl = false;
	/** 数据通信协议 */
	@Setter
	private Aio.Agreement agreement;
}
