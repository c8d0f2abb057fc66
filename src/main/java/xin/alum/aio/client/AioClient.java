package xin.alum.aio.client;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import xin.alum.aio.client.socks.SocksClient;

@SpringBootApplication
public class AioClient {
    public static void main(String[] args) {
        // Spring is started with this annotated class as its primary source.
        SpringApplication.run(AioClient.class, args);
    }
}
