/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ik.flightherolib.utils.UserPreferences;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A websocket to a server, opened with the headers (and so the session token) of its
 * BehaviorMediator. Frames are JSON objects {"destination": "...", "data": {...}}: each one received
 * goes to onMessage(Message); sendMessage(data) sends data to the destination "send_message".
 */
public class WebSocketDecorator extends WebSocketListener {
    public static final String SEND_DESTINATION = "send_message";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** One frame: where it goes and what it carries. */
    public static class Message {
        private final String destination;
        private final JsonNode data;

        public Message(String destination, JsonNode data) {
            this.destination = destination;
            this.data = data;
        }

        public String getDestination() {
            return destination;
        }

        public JsonNode getData() {
            return data;
        }
    }

    private final String url;
    private final BehaviorMediator mediator;
    private WebSocket webSocket;

    public WebSocketDecorator(String url, BehaviorMediator mediator) {
        this.url = url;
        this.mediator = mediator;
    }

    public synchronized void connect() {
        if (webSocket != null) {
            return;
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(UserPreferences.route(url));
        if (mediator != null) {
            for (Map.Entry<String, String> header : mediator.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        webSocket = ApiHelper.getClient().newWebSocket(builder.build(), this);
    }

    public synchronized void close() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    public synchronized boolean isConnected() {
        return webSocket != null;
    }

    /** False when no socket is open or the frame could not be queued. */
    public boolean sendMessage(JsonNode data) {
        return send(SEND_DESTINATION, data);
    }

    public synchronized boolean send(String destination, JsonNode data) {
        if (webSocket == null) {
            return false;
        }
        ObjectNode frame = MAPPER.createObjectNode();
        frame.put("destination", destination);
        frame.set("data", data);
        return webSocket.send(frame.toString());
    }

    /** Called on the socket's thread for each frame received. */
    public void onMessage(Message message) {
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JsonNode frame = MAPPER.readTree(text);
            onMessage(new Message(frame.path("destination").asText(), frame.path("data")));
        } catch (IOException ignored) {
            // not a frame of this protocol
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        forget(webSocket);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        forget(webSocket);
    }

    private synchronized void forget(WebSocket socket) {
        if (this.webSocket == socket) {
            this.webSocket = null;
        }
    }
}
