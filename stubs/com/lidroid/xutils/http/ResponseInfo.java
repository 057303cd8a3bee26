// Stand-in for the xUtils HTTP response holder: carries the response body in `result`.
package com.lidroid.xutils.http;

/**
 * Only the body is kept; the real holder also carries the status code and headers.
 */
public class ResponseInfo<T> {
    public T result;
}
