/*
 * Builds canned 200 OK HTTP/1.1 OkHttp responses bound to a given request. One has a text body
 * saying the user exists and the other one saying the user does not. StringResponseBody keeps that
 * text in an okio Buffer and serves a copy for each read.
 */
package com.ik.flightherolib.utils;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Builds fixed {@link Response}s for user existence checks.
 */
public class Generator {
    public static Response generateCheckUserExist(Request request) {
        return new Response.Builder()
                .code(200).message("OK")
                .body(new StringResponseBody("{ result: exist}", "text/html; charset=utf-8"))
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .build();
    }

    public static Response generateCheckUserNotExist(Request request) {
        return new Response.Builder()
                .code(200).message("OK")
                .body(new StringResponseBody("{ result: not exist}", "text/html; charset=utf-8"))
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .build();
    }

    public static final class StringResponseBody extends ResponseBody {
        public final Buffer buffer;
        public final String mediaType;

        public StringResponseBody(String body, String mediaType) {
            // The text is encoded as UTF-8 once, at construction.
            this.buffer = new Buffer().writeUtf8(body);
            this.mediaType = mediaType;
        }

        @Override
        public MediaType contentType() {
            return mediaType == null ? null : MediaType.parse(mediaType);
        }

        @Override
        public long contentLength() {
            // The length is the UTF-8 byte count held in the buffer, not the character count.
            return buffer.size();
        }

        @Override
        public BufferedSource source() {
            // Each call returns a clone, so reading the body does not drain the stored text and
            // the body can be read more than once.
            return buffer.clone();
        }
    }
}
