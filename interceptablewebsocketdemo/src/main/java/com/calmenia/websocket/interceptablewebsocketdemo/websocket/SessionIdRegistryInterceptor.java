/*
 * Records a session's id when the server acknowledges its CONNECT, and never blocks any outgoing
 * frame.
 */
package com.calmenia.websocket.interceptablewebsocketdemo.websocket;

import com.calmenia.websocket.interceptablewebsocket.interceptor.ToClientInterceptor;

import java.security.Principal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessageType;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.messaging.StompSubProtocolHandler;

public class SessionIdRegistryInterceptor implements ToClientInterceptor {

    @Autowired
    private SessionIdRegistry sessionIdRegistry;

    @Override
    public boolean preHandle(WebSocketSession session, Principal user, StompHeaderAccessor accessor, Object payload, StompSubProtocolHandler self) {
        // Added in preHandle, before the CONNECTED frame is written, so the id is present by the
        // time the client sees the acknowledgement; adding the same id twice keeps one entry.
        if (SimpMessageType.CONNECT_ACK.equals(accessor.getMessageType())) {
            sessionIdRegistry.add(session.getId());
        }
        return true;
    }
}
