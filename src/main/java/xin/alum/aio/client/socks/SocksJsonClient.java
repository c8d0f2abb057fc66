/*
 * Starts SocksClient.run with the Json agreement fixed, skipping the console prompt; other
 * AioConfig settings keep their defaults.
 */
package xin.alum.aio.client.socks;

import xin.alum.aio.config.AioConfig;
import xin.alum.aio.model.Aio;

public class SocksJsonClient {
	public static void main(String[] args) throws Exception {
    	
    	AioConfig aioConfig = new AioConfig();
    	aioConfig.setAgreement(Aio.Agreement.Json);
	
        SocksClient.run(aioConfig);
    }
}
