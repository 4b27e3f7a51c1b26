/*
 * Sets up STOMP messaging over a SockJS endpoint at "/endpoint", with an in-memory broker for
 * "/topic" destinations and "/app" as the prefix for application-handled messages. The interceptor
 * and registry objects are declared as beans and then attached to the endpoint registry. Two
 * interceptors go on the inbound from-client side and one on the outbound to-client side. The HTTP
 * handshake interceptor copies HTTP session attributes into the WebSocket session before any STOMP
 * frame arrives.
 */
package com.calmenia.websocket.interceptablewebsocketdemo.config;

import com.calmenia.websocket.interceptablewebsocket.annotation.EnableInterceptableWebSocketMessageBroker;
import com.calmenia.websocket.interceptablewebsocket.config.InterceptableWebSocketMessageBrokerConfigurer;
import com.calmenia.websocket.interceptablewebsocket.extension.InterceptableWebMvcStompEndpointRegistry;
import com.calmenia.websocket.interceptablewebsocketdemo.websocket.AccessDecisionFromClientInterceptor;
import com.calmenia.websocket.interceptablewebsocketdemo.websocket.SessionIdRegistry;
import com.calmenia.websocket.interceptablewebsocketdemo.websocket.SessionIdRegistryInterceptor;
import com.calmenia.websocket.interceptablewebsocketdemo.websocket.SessionIdUnRegistryInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.messaging.StompSubProtocolErrorHandler;
import org.springframework.web.socket.server.support.HttpSessionHandshakeInterceptor;

@Configuration
@EnableInterceptableWebSocketMessageBroker
public class InterceptableSecurityWebSocketConfig implements InterceptableWebSocketMessageBrokerConfigurer {

    @Bean
    public StompSubProtocolErrorHandler stompSubProtocolErrorHandler() {
        return new StompSubProtocolErrorHandler();
    }

    @Bean
    public AccessDecisionFromClientInterceptor accessDecisionFromClientInterceptor() {
        return new AccessDecisionFromClientInterceptor();
    }

    @Bean
    public SessionIdRegistry sessionIdRegistry() {
        return new SessionIdRegistry();
    }

    @Bean
    public SessionIdRegistryInterceptor sessionIdRegistryInterceptor() {
        return new SessionIdRegistryInterceptor();
    }

    @Bean
    public SessionIdUnRegistryInterceptor sessionIdUnRegistryInterceptor() {
        return new SessionIdUnRegistryInterceptor();
    }

    @Override
    public void registerStompEndpoints(InterceptableWebMvcStompEndpointRegistry registry) {
        // The handshake interceptor runs during the HTTP upgrade, so HTTP session attributes are
        // available to later STOMP processing; withSockJS adds fallback transports for clients
        // without native WebSocket.
        registry.addEndpoint("/endpoint").addInterceptors(new HttpSessionHandshakeInterceptor()).withSockJS();

        registry.setErrorHandler(stompSubProtocolErrorHandler());

        // add fromClient interceptor
        registry.addFromClientInterceptor(accessDecisionFromClientInterceptor())
                // add to remove the sessionId from registry
                .addFromClientInterceptor(sessionIdUnRegistryInterceptor())
                // add toClient interceptor
                .addToClientInterceptor(sessionIdRegistryInterceptor());
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // Messages sent to "/topic/..." go to the in-memory broker and fan out to its subscribers,
        // while "/app/..." frames are routed to @MessageMapping handler methods with the prefix
        // removed.
        registry.enableSimpleBroker("/topic");
        registry.setApplicationDestinationPrefixes("/app");
    }
}
