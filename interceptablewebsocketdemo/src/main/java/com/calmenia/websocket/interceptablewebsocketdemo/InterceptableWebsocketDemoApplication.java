/*
 * Boots the Spring application; its component scan covers the config package, so the WebSocket
 * configuration there is loaded.
 */
package com.calmenia.websocket.interceptablewebsocketdemo;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class InterceptableWebsocketDemoApplication {
    public static void main(String[] args) {
        SpringApplication.run(InterceptableWebsocketDemoApplication.class, args);
    }
}
