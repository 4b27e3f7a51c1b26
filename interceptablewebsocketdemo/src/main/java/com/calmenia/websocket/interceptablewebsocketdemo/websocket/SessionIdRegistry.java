package com.calmenia.websocket.interceptablewebsocketdemo.websocket;

import java.util.concurrent.ConcurrentSkipListSet;

// 已连接的会话id
public class SessionIdRegistry extends ConcurrentSkipListSet<String> {
}
