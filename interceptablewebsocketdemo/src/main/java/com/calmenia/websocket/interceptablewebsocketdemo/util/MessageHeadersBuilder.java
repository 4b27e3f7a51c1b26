/*
 * Fluent builder over one SimpMessageHeaderAccessor of type MESSAGE: each setter mutates that
 * accessor and returns the builder, and build hands back its headers.
 */
package com.calmenia.websocket.interceptablewebsocketdemo.util;

import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.simp.SimpMessageType;

public class MessageHeadersBuilder {
    private SimpMessageHeaderAccessor headerAccessor = SimpMessageHeaderAccessor.create(SimpMessageType.MESSAGE);

    public MessageHeadersBuilder sessionId(String sessionId) {
        headerAccessor.setSessionId(sessionId);
        return this;
    }

    public MessageHeadersBuilder leaveMutable(boolean leaveMutable) {
        headerAccessor.setLeaveMutable(leaveMutable);
        return this;
    }

    public MessageHeadersBuilder destination(String destination) {
        headerAccessor.setDestination(destination);
        return this;
    }

    /**
     * Unless leaveMutable(true) was called first, Spring seals the accessor here, so any later
     * setter call on this builder throws IllegalStateException.
     */
    public MessageHeaders build() {
        return headerAccessor.getMessageHeaders();
    }
}
