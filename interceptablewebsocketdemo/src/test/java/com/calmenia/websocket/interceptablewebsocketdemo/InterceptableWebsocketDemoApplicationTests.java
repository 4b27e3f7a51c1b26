/*
 * Drives the demo end to end over a raw WebSocket. It connects with STOMP, receives a server push
 * on a per-session user destination, disconnects and checks that the session registry empties. It
 * then shows that a client SEND to /topic/ is denied with an error frame. Each connection writes
 * the frames it receives into its own queue.
 */
package com.calmenia.websocket.interceptablewebsocketdemo;

import com.calmenia.websocket.interceptablewebsocketdemo.util.MessageHeadersBuilder;
import com.calmenia.websocket.interceptablewebsocketdemo.websocket.SessionIdRegistry;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class InterceptableWebsocketDemoApplicationTests {

    @LocalServerPort
    int port;

    @Autowired
    SessionIdRegistry sessionIdRegistry;

    @Autowired
    SimpMessagingTemplate messagingTemplate;

    BlockingQueue<String> frames;

    @Test
    void connectPushDisconnectAndDeniedSend() throws Exception {
        WebSocketSession session = connect();
        // Only one session is connected, and the registry already holds its id because the id is
        // added before CONNECTED is sent.
        String sessionId = sessionIdRegistry.first();
        send(session, "SUBSCRIBE\nid:0\ndestination:/user/topic/a");
        String frame = null;
        // SUBSCRIBE is handled asynchronously, so the push is repeated every 200 ms, up to 50
        // times, until the subscription exists and a frame arrives.
        for (int i = 0; i < 50 && frame == null; i++) {
            // The session id serves as the user, with the sessionId header set so the user
            // destination can resolve to this session.
            messagingTemplate.convertAndSendToUser(sessionId, "/topic/a", "hello", new MessageHeadersBuilder().sessionId(sessionId).leaveMutable(true).build());
            frame = frames.poll(200, TimeUnit.MILLISECONDS);
        }
        // A MESSAGE frame ends with a blank line, then the body, then a NUL.
        assertTrue(frame.endsWith("\n\nhello\0"), frame);

        send(session, "DISCONNECT");
        // Removal happens after DISCONNECT is processed on the server, so the registry is polled
        // for up to five seconds.
        for (int i = 0; i < 50 && !sessionIdRegistry.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(sessionIdRegistry.isEmpty());

        send(connect(), "SEND\ndestination:/topic/a");
        assertTrue(frames.poll(5, TimeUnit.SECONDS).contains("message:Access is denied"));
    }

    WebSocketSession connect() throws Exception {
        // The handler keeps its own queue while frames is repointed, so after the second connect
        // the test reads only the new session's frames.
        BlockingQueue<String> queue = frames = new LinkedBlockingQueue<>();
        WebSocketSession session = new StandardWebSocketClient().execute(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession session, TextMessage message) {
                queue.add(message.getPayload());
            }
        }, "ws://localhost:" + port + "/endpoint/websocket").get();
        send(session, "CONNECT\naccept-version:1.2");
        assertTrue(frames.poll(5, TimeUnit.SECONDS).startsWith("CONNECTED"));
        return session;
    }

    void send(WebSocketSession session, String frame) throws Exception {
        // The suffix ends the last header line, adds the blank line and an empty body, and the NUL
        // closes the frame; for example, DISCONNECT becomes DISCONNECT\n\n\0.
        session.sendMessage(new TextMessage(frame + "\n\n\0"));
    }
}
