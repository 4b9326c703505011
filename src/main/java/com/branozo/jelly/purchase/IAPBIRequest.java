/*
 * Sends one BI record as a Volley POST to the address returned by DeviceManager.nativeGateway().
 * getBody encodes the JSON string with CodecUtils.en_deCodeV2(..., true) and then compresses it.
 * parseNetworkResponse reverses this with decompressv2 and en_deCodeV2(..., false), then reads the
 * reply's error field. The listener receives true or false, and any exception goes to the error
 * listener.
 */
package com.branozo.jelly.purchase;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.branozo.client.jni.DeviceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IAPBIRequest extends Request<Boolean> {

    private static final String TAG = "IAPBIRequest";

    private final Response.Listener<Boolean> mListener;
    private final String PROTOCOL_VER = "cpv";
    private final String mJson;

    public IAPBIRequest(String bi, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, DeviceManager.nativeGateway(), errorListener);
        mListener = listener;
        mJson = bi;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The protocol header cpv is 2.0. The encoding headers announce a gzip body and accept
        // gzip or deflate replies.
        headers.put(PROTOCOL_VER, "2.0");
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Content-Encoding", "gzip");
        return headers;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        try{
            byte[] decompressed = CodecUtils.decompressv2(response.data);
            byte[] decoded = CodecUtils.en_deCodeV2(decompressed, false);
            String jsonString = new String(decoded, HttpHeaderParser.parseCharset(response.headers));
            Log.i(TAG, "jsonStr:" + jsonString);
            JSONObject json = new JSONObject(jsonString);
            // optInt returns 0 when error is absent, so a reply without that field counts as
            // success. A nonzero code still gives a successful Volley response, but one carrying
            // false.
            int code = json.optInt("error");
            if (code == 0){
                return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
            }
            else{
                Log.i(TAG, "server error:" + json.optString("errorMsg"));
                return Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
            }
        }catch (Exception e){
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(Boolean response) {
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        byte[] encoded = CodecUtils.en_deCodeV2(mJson.getBytes(), true);
        try{
            return CodecUtils.compress(encoded);
        }catch (IOException e){
            e.printStackTrace();
        }
        return encoded;
    }
}
