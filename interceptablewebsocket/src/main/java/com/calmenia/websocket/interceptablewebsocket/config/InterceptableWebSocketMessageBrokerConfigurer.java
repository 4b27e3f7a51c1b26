/*
 * Lets a broker configuration register STOMP endpoints only through the interceptable registry:
 * Spring's callback hands its registry to an overload taking
 * InterceptableWebMvcStompEndpointRegistry, and implementers override that overload, which does
 * nothing by default.
 */
package com.calmenia.websocket.interceptablewebsocket.config;

import com.calmenia.websocket.interceptablewebsocket.extension.InterceptableWebMvcStompEndpointRegistry;

import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * 可被拦截器使用的WebSocketMessageBrokerConfigurer，其好处在于创建的EndPoint能被拦截器拦截
 */
public interface InterceptableWebSocketMessageBrokerConfigurer extends WebSocketMessageBrokerConfigurer {

    @Override
    default void registerStompEndpoints(StompEndpointRegistry registry) {
        // Any other registry type is silently ignored, so endpoints get registered only when the
        // framework passes the interceptable subclass.
        if (registry instanceof InterceptableWebMvcStompEndpointRegistry) {
            // The cast picks the overload at compile time; without it this call would recurse into
            // the same method forever.
            registerStompEndpoints((InterceptableWebMvcStompEndpointRegistry) registry);
        }
    }

    /**
     * 注册端点，其注册的端点能被拦截器拦截到
     *
     * @param registry
     */
    default void registerStompEndpoints(InterceptableWebMvcStompEndpointRegistry registry){

    }
}
