/*
 * Routes every STOMP frame of an endpoint through ordered chains of interceptors. A replacement
 * STOMP protocol handler runs server-bound and client-bound messages through the registered
 * interceptors before and after the stock handling. getHandlerMapping installs it as the only
 * protocol handler of the underlying sub-protocol WebSocket handler. The error handler and the
 * event publisher are set on this replacement handler, so they take effect only once it is
 * installed.
 */
package com.calmenia.websocket.interceptablewebsocket.extension;

import com.calmenia.websocket.interceptablewebsocket.interceptor.FromClientInterceptor;
import com.calmenia.websocket.interceptablewebsocket.interceptor.ToClientInterceptor;
import com.calmenia.websocket.interceptablewebsocket.util.MessageFromClient;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.web.servlet.handler.AbstractHandlerMapping;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.config.annotation.WebMvcStompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketTransportRegistration;
import org.springframework.web.socket.handler.WebSocketHandlerDecorator;
import org.springframework.web.socket.messaging.StompSubProtocolErrorHandler;
import org.springframework.web.socket.messaging.StompSubProtocolHandler;
import org.springframework.web.socket.messaging.SubProtocolWebSocketHandler;

// 端点的消息经过注册的拦截器
public class InterceptableWebMvcStompEndpointRegistry extends WebMvcStompEndpointRegistry {

    /**
     * Innermost handler behind any decorators; getHandlerMapping overwrites its protocol handler
     * list.
     */
    private final SubProtocolWebSocketHandler subProtocolWebSocketHandler;

    /**
     * Run in the order they were added, for frames coming from the client.
     */
    private final List<FromClientInterceptor> fromClientInterceptors = new ArrayList<>();

    private final List<ToClientInterceptor> toClientInterceptors = new ArrayList<>();

    /**
     * Stock STOMP handling wrapped by both interceptor chains; it is passed to interceptors as the
     * self argument so they can send frames or read its error handler.
     */
    private final StompSubProtocolHandler stompHandler = new StompSubProtocolHandler() {

        @Override
        public void handleMessageFromClient(WebSocketSession session, WebSocketMessage<?> webSocketMessage, MessageChannel outputChannel) {
            // Decoded before super runs, and from a copy, so the stock handler still gets the
            // unread payload.
            MessageFromClient message = new MessageFromClient(webSocketMessage);
            for (FromClientInterceptor interceptor : fromClientInterceptors) {
                // The first preHandle returning false drops the whole WebSocket message: later
                // interceptors, the stock handling and every postHandle are skipped.
                if (!interceptor.preHandle(session, session.getPrincipal(), message, outputChannel, this)) {
                    return;
                }
            }
            super.handleMessageFromClient(session, webSocketMessage, outputChannel);
            // postHandle runs for all interceptors only after the stock handling returned
            // normally; an exception thrown there skips them.
            for (FromClientInterceptor interceptor : fromClientInterceptors) {
                interceptor.postHandle(session, session.getPrincipal(), message, outputChannel, this);
            }
        }

        @Override
        public void handleMessageToClient(WebSocketSession session, Message<?> message) {
            StompHeaderAccessor accessor = StompHeaderAccessor.wrap(message);
            for (ToClientInterceptor interceptor : toClientInterceptors) {
                // A false result keeps the frame from reaching the client; for example, a vetoed
                // CONNECTED frame is never written.
                if (!interceptor.preHandle(session, session.getPrincipal(), accessor, message.getPayload(), this)) {
                    return;
                }
            }
            super.handleMessageToClient(session, message);
            for (ToClientInterceptor interceptor : toClientInterceptors) {
                interceptor.postHandle(session, session.getPrincipal(), accessor, message.getPayload(), this);
            }
        }
    };

    /**
     * The cast throws ClassCastException if the handler, once its decorators are unwrapped, is not
     * a SubProtocolWebSocketHandler.
     */
    public InterceptableWebMvcStompEndpointRegistry(WebSocketHandler webSocketHandler, WebSocketTransportRegistration transportRegistration, TaskScheduler defaultSockJsTaskScheduler) {
        super(webSocketHandler, transportRegistration, defaultSockJsTaskScheduler);
        subProtocolWebSocketHandler = (SubProtocolWebSocketHandler) WebSocketHandlerDecorator.unwrap(webSocketHandler);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // Only the replacement handler receives the context, as its event publisher; the parent
        // implementation is not called.
        stompHandler.setApplicationEventPublisher(applicationContext);
    }

    @Override
    public InterceptableWebMvcStompEndpointRegistry setErrorHandler(StompSubProtocolErrorHandler errorHandler) {
        // Set on the replacement handler, which is the one handling frames once getHandlerMapping
        // has run.
        stompHandler.setErrorHandler(errorHandler);
        return this;
    }

    public InterceptableWebMvcStompEndpointRegistry addFromClientInterceptor(FromClientInterceptor interceptor) {
        fromClientInterceptors.add(interceptor);
        return this;
    }

    public InterceptableWebMvcStompEndpointRegistry addToClientInterceptor(ToClientInterceptor interceptor) {
        toClientInterceptors.add(interceptor);
        return this;
    }

    /**
     * Must run after endpoints are registered; setting a single-element list drops any other
     * protocol handlers configured on the sub-protocol handler.
     */
    @Override
    public AbstractHandlerMapping getHandlerMapping() {
        // 替换父类私有的StompSubProtocolHandler
        subProtocolWebSocketHandler.setProtocolHandlers(List.of(stompHandler));
        return super.getHandlerMapping();
    }
}
