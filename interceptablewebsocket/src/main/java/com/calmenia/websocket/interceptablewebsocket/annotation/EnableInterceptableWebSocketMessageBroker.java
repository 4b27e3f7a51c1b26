package com.calmenia.websocket.interceptablewebsocket.annotation;

import com.calmenia.websocket.interceptablewebsocket.config.InterceptableWebSocketMessageBrokerConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

// 代替@EnableWebSocketMessageBroker
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(InterceptableWebSocketMessageBrokerConfiguration.class)
public @interface EnableInterceptableWebSocketMessageBroker {
}
