// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this project: form parameters of a
// request; toString() gives them URL-encoded (UTF-8), as HttpUtils sends them.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value });
    }

    @Override
    public String toString() {
        StringBuilder form = new StringBuilder();
        try {
            for (String[] p : bodyParams) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8"))
                        .append('=').append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
