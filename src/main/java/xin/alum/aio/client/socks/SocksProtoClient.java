/*
 * Starts SocksClient.run with the ProtoBuf agreement fixed, so the connection opens with the Login
 * handshake instead of the raw agreement number.
 */
package xin.alum.aio.client.socks;

import xin.alum.aio.config.AioConfig;
import xin.alum.aio.model.Aio;

public class SocksProtoClient {
	public static void main(String[] args) throws Exception {
    	
    	AioConfig aioClientProperties = new AioConfig();
    	aioClientProperties.setAgreement(Aio.Agreement.ProtoBuf);
	
        SocksClient.run(aioClientProperties);
        
    }
	

}
