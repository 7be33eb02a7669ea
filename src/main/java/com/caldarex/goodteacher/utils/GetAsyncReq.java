/*
 * Runs one blocking HTTP request off the main thread and hands the response body back through a
 * Handler. doInBackground chooses a form POST through HttpReq.post, or otherwise builds a query
 * string with GetParamUtil.parseUrl and calls HttpReq.doGet. onPostExecute then wraps the result
 * and the caller's type tag in a Message.
 */
package com.caldarex.goodteacher.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GetAsyncReq extends AsyncTask<String, String, String> {

    private Handler handler = null;
    private Map<String, String> map = null;
    private String url = null;
    private String result = "";
    private Context mContext = null;
    private String type;
    private String reqType;

    /**
     * @param handler   回调
     * @param map       请求参数map
     * @param url       url
     * @param type      结果标识
     * @param reqType   请求类型
     */
    public GetAsyncReq(Handler handler, Map<String, String> map, String url, String type, String reqType) {
        this.handler = handler;
        this.map = map;
        this.url = url;
        this.type = type;
        this.reqType = reqType;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the exact string "POST" selects the form body; any other value, including "post",
        // is sent as a GET, and a null reqType throws here.
        if (reqType.equals("POST")) {
            result = HttpReq.post(url, map);
        } else {
            try {
                // Overwrites the url field with the query-string form, so the log line and the
                // request both see the final address.
                url = GetParamUtil.parseUrl(url, map, "UTF-8");
                Log.i("ddd", "" + url);
                result = HttpReq.doGet(url);
            } catch (UnsupportedEncodingException e) {

            }
        }
        // Null when HttpReq gives up, or still the initial "" if encoding the parameters failed.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // 101 separates these messages from the what 100 messages that HttpReq's async methods
        // send, which may share a Handler.
        msg.what = 101;
        bundle.putString("req_result", result);
        bundle.putString("type", type);
        msg.setData(bundle);
        handler.sendMessage(msg);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
