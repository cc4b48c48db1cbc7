// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this project: the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Only GET and POST exist here; xUtils also defines PUT, DELETE, HEAD and others.
     */
    public enum HttpMethod {
        GET, POST
    }
}
