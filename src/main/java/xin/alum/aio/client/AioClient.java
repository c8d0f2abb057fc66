package xin.alum.aio.client;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AioClient {
    public static void main(String[] args) {
        // Spring is started with this annotated class as its primary source.
        SpringApplication.run(AioClient.class, args);
    }
}
