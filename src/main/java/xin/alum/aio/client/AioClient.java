package xin.alum.aio.client;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import xin.alum.aio.client.socks.SocksClient;

@SpringBootApplication
public class AioClient {
    public static void main(String[] args) {
        // Spring is started with SocksClient as its primary source.
        SpringApplication.run(SocksClient.class, args);
    }
}
