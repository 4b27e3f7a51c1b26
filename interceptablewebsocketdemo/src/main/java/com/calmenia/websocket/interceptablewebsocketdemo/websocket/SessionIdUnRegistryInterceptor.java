/*
 * Removes a session's id once a DISCONNECT frame from that session has gone through the STOMP
 * handler.
 */
package com.calmenia.websocket.interceptablewebsocketdemo.websocket;

import com.calmenia.websocket.interceptablewebsocket.interceptor.FromClientInterceptor;
import com.calmenia.websocket.interceptablewebsocket.util.MessageFromClient;

import java.security.Principal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.messaging.StompSubProtocolHandler;

public class SessionIdUnRegistryInterceptor implements FromClientInterceptor {

    @Autowired
    private SessionIdRegistry sessionIdRegistry;

    @Override
    public void postHandle(WebSocketSession session, Principal user, MessageFromClient originalClientMessage, MessageChannel outputChannel, StompSubProtocolHandler self) {
        // Checked in postHandle, so the id stays if a preHandle vetoed the message or the stock
        // handling threw. Removing an absent id does nothing, and a message holding both SEND and
        // DISCONNECT frames counts as a disconnect.
        if (originalClientMessage.getMessages().stream().anyMatch(message -> StompCommand.DISCONNECT.equals(StompHeaderAccessor.wrap(message).getCommand()))) {
            sessionIdRegistry.remove(session.getId());
        }
    }
}
