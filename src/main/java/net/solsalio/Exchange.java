package net.solsalio;

import response.Response;
import response.ResponseBuilder;

import request.Request;

import stream.Sink;
import stream.Source;

public interface Exchange {
    void sendRequest(Request request);

    Source openResponseBody(Response response);

    long contentLength(Response response);

    void cancel();

    void flushRequest();

    void finishRequest();

    ResponseBuilder readResponseHeaders(boolean expectContinue);

    /**
     * Returns the connection carrying this exchange.
     */
    okhttp3.internal.connection.a_2 getConnection();

    /**
     * contentLength is the declared body size of the request.
     */
    Sink createRequestBody(Request request, long contentLength);
}
