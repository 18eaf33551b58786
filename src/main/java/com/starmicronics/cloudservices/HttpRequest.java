/*
 * Carries one cloud-service request: its type, method, URL parts, headers, body and query
 * parameters. getUrl assembles the URL with Uri.Builder, and the other getters hand the stored
 * values to the sender as they are. The fields are final, but the maps are kept by reference, so a
 * caller's later changes to them show through.
 */
package com.starmicronics.cloudservices;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the cloud service, as RegistrationDialogFragment builds it and sends it in
 * request(): the URL is put together from scheme, authority, path and query parameters.
 */
class HttpRequest {

    enum Method {
        GET, POST
    }

    /**
     * The request type is only stored and returned here; nothing in this class branches on it.
     */
    enum RequestType {
        Login, Connect, CreateAndConnect
    }

    private final RequestType requestType;
    private final Method method;
    private final String scheme;
    private final String authority;
    private final String path;
    private final Map<String, String> headers;
    private final Object body;
    /**
     * queries must not be null, because getUrl iterates it; an empty map gives a URL without a
     * query part.
     */
    private final Map<String, String> queries;

    HttpRequest(RequestType requestType, Method method, String scheme, String authority, String path,
                HashMap<String, String> headers, Object body, HashMap<String, String> queries) {
        this.requestType = requestType;
        this.method = method;
        this.scheme = scheme;
        this.authority = authority;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.queries = queries;
    }

    String getUrl() {
        // encodedAuthority takes the authority as already encoded, for example "host:8443"
        // unchanged. path() keeps '/' but encodes other characters as needed.
        Uri.Builder builder = new Uri.Builder().scheme(scheme).encodedAuthority(authority).path(path);
        for (Map.Entry<String, String> query : queries.entrySet()) {
            // appendQueryParameter encodes both key and value, so a=1 and b="x y" become
            // "a=1&b=x%20y". Because the map is a HashMap, the parameter order is not defined.
            builder.appendQueryParameter(query.getKey(), query.getValue());
        }
        return builder.build().toString();
    }

    RequestType getRequestType() {
        return requestType;
    }

    Method getMethod() {
        return method;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    Object getBody() {
        return body;
    }
}
