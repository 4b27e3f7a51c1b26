/*
 * Hook interface for messages coming from a client over a STOMP WebSocket session; both methods
 * have defaults, so implementers override only what they need.
 */
package com.calmenia.websocket.interceptablewebsocket.interceptor;

import com.calmenia.websocket.interceptablewebsocket.util.MessageFromClient;

import java.security.Principal;

import org.springframework.messaging.MessageChannel;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.messaging.StompSubProtocolHandler;

public interface FromClientInterceptor {

    // 返回false就代表该消息不继续处理了
    default boolean preHandle(WebSocketSession session, Principal user, MessageFromClient originalClientMessage, MessageChannel outputChannel, StompSubProtocolHandler self) {
        // By default every incoming message is let through.
        return true;
    }

    /**
     * Gets the same session, user, client message, output channel and handler as preHandle; the
     * default does nothing.
     */
    default void postHandle(WebSocketSession session, Principal user, MessageFromClient originalClientMessage, MessageChannel outputChannel, StompSubProtocolHandler self) {
    }
}
