/*
 * Hook interface for STOMP messages headed to a client, given the header accessor and payload
 * separately; defaults make both methods optional.
 */
package com.calmenia.websocket.interceptablewebsocket.interceptor;

import java.security.Principal;

import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.messaging.StompSubProtocolHandler;

public interface ToClientInterceptor{

    // 返回false就代表该消息不继续处理了
    default boolean preHandle(WebSocketSession session, Principal user, StompHeaderAccessor accessor, Object payload, StompSubProtocolHandler self) {
        // By default every outgoing message is allowed.
        return true;
    }

    /**
     * Default is a no-op, so overriding only this method keeps preHandle passing everything.
     */
    default void postHandle(WebSocketSession session, Principal user, StompHeaderAccessor accessor, Object payload, StompSubProtocolHandler self) {
    }

}
