package com.belnotro.cms;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HttpApiStringRequest extends StringRequest {
    private ServerAddress3 m_address=null;
    private String m_request=null;

    public HttpApiStringRequest(int method, ServerAddress3 address, String url, String request,Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        // url is appended straight after the port, so it must start with "/".
        super(method, "http://"+address.address+":"+address.port+url, listener, errorListener);
        m_address=address;
        m_request=request;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        String credentials = m_address.login+":"+m_address.password;
        // Flag 0 is Base64.DEFAULT, whose output ends with a newline.
        String encoded=Base64.encodeToString(credentials.getBytes(), 0);
        // drop the trailing newline added by the encoder
        String auth = "Basic " + encoded.substring(0, encoded.length()-1);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", auth);
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;

        // Returning null for an empty string makes Volley send the request without a body.
        if (!m_request.isEmpty()) {
            try {
                body = m_request.getBytes(getParamsEncoding());
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
            }
        }

        return body;
    }

    @Override
    public String getBodyContentType() {
        return "application/xml; charset=" + getParamsEncoding();
    }

}
