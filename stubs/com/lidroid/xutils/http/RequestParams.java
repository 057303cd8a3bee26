// Stand-in for the xUtils request parameters: an ordered list of form fields for the request body.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    /** Adds a body field; names may repeat, and a null name or value is sent as "". */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] {name == null ? "" : name, value == null ? "" : value});
    }

    /** The fields in order, form-encoded in UTF-8 ("a=1&b=2"). Used by HttpUtils. */
    public String toFormBody() {
        StringBuilder body = new StringBuilder();
        for (String[] param : bodyParams) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(param[0])).append('=').append(encode(param[1]));
        }
        return body.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
