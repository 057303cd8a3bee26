// Stand-in for the xUtils HTTP request class: only its nested HttpMethod enum is used by the app.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    /**
     * Only POST is defined; the real enum also has GET, PUT, DELETE and other methods.
     */
    public enum HttpMethod {
        POST
    }
}
