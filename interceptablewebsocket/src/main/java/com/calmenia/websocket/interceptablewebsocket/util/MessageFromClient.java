/*
 * Decodes the STOMP frames of one client WebSocket message without consuming its payload, so
 * interceptors can inspect commands and headers before the stock handler parses it.
 */
package com.calmenia.websocket.interceptablewebsocket.util;

import java.nio.ByteBuffer;
import java.util.List;

import org.springframework.messaging.Message;
import org.springframework.messaging.simp.stomp.StompDecoder;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketMessage;

public class MessageFromClient {

    private final List<Message<byte[]>> messages;

    public MessageFromClient(WebSocketMessage<?> webSocketMessage) {
        // 解码副本，原缓冲区留给StompSubProtocolHandler
        ByteBuffer buffer = webSocketMessage instanceof TextMessage textMessage
                ? ByteBuffer.wrap(textMessage.asBytes())
                : ((ByteBuffer) webSocketMessage.getPayload()).duplicate();
        // One WebSocket message may hold several frames, so the list keeps them all in order.
        messages = new StompDecoder().decode(buffer);
    }

    public List<Message<byte[]>> getMessages() {
        return messages;
    }
}
