/*
 * Builds the STOMP endpoint handler mapping around an interceptable registry instead of the stock
 * one, and the enabling annotation imports it in place of the standard broker configuration.
 */
package com.calmenia.websocket.interceptablewebsocket.config;

import com.calmenia.websocket.interceptablewebsocket.extension.InterceptableWebMvcStompEndpointRegistry;

import org.springframework.messaging.support.AbstractSubscribableChannel;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.DelegatingWebSocketMessageBrokerConfiguration;

public class InterceptableWebSocketMessageBrokerConfiguration extends DelegatingWebSocketMessageBrokerConfiguration {

    @Override
    public HandlerMapping stompWebSocketHandlerMapping(WebSocketHandler subProtocolWebSocketHandler, TaskScheduler messageBrokerTaskScheduler, AbstractSubscribableChannel clientInboundChannel) {
        InterceptableWebMvcStompEndpointRegistry registry = new InterceptableWebMvcStompEndpointRegistry(
                decorateWebSocketHandler(subProtocolWebSocketHandler), getTransportRegistration(), messageBrokerTaskScheduler);
        registry.setApplicationContext(getApplicationContext());
        // Configurers must register endpoints and interceptors first, because getHandlerMapping
        // swaps in the interceptable STOMP handler and builds the mapping from what was
        // registered.
        registerStompEndpoints(registry);
        return registry.getHandlerMapping();
    }
}
