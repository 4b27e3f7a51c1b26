/*
 * Rejects any client SEND to a destination under /topic/ and answers with a STOMP error frame
 * instead of passing the message on. Other commands and destinations, such as /app/x or a bare
 * /topic, pass.
 */
package com.calmenia.websocket.interceptablewebsocketdemo.websocket;

import com.calmenia.websocket.interceptablewebsocket.interceptor.FromClientInterceptor;
import com.calmenia.websocket.interceptablewebsocket.util.MessageFromClient;

import java.security.Principal;

import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.messaging.StompSubProtocolHandler;

// 只有服务端能向/topic发布
public class AccessDecisionFromClientInterceptor implements FromClientInterceptor {

    @Override
    public boolean preHandle(WebSocketSession session, Principal user, MessageFromClient originalClientMessage, MessageChannel outputChannel, StompSubProtocolHandler self) {
        // Every frame in the message is checked; one denied frame drops the whole message,
        // including any allowed frames in it.
        for (Message<byte[]> message : originalClientMessage.getMessages()) {
            StompHeaderAccessor accessor = StompHeaderAccessor.wrap(message);
            String destination = accessor.getDestination();
            if (StompCommand.SEND.equals(accessor.getCommand()) && destination != null && destination.startsWith("/topic/")) {
                // The error goes out through the interceptable handler, so client-bound
                // interceptors see it too.
                self.handleMessageToClient(session, self.getErrorHandler().handleClientMessageProcessingError(message, new SecurityException("Access is denied")));
                return false;
            }
        }
        return true;
    }
}
