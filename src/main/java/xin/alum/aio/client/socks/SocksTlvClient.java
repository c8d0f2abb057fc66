/*
 * Starts SocksClient.run with the Tlv agreement fixed, so incoming data passes through the tag,
 * length and protobuf decoders.
 */
package xin.alum.aio.client.socks;

import xin.alum.aio.config.AioConfig;
import xin.alum.aio.model.Aio;

public class SocksTlvClient {
	public static void main(String[] args) throws Exception {
    	
    	AioConfig aioConfig = new AioConfig();
    	aioConfig.setAgreement(Aio.Agreement.Tlv);
	
        SocksClient.run(aioConfig);
    }
}
