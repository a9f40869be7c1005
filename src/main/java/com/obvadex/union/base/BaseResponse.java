/*
 * Parses a server reply once, in the constructor, and exposes its status, message and data object.
 */
package com.obvadex.union.base;

import org.json.JSONObject;

/**
 * 服务器应答：{"code":0,"msg":"","data":{...}}，code 为 0 即成功。
 */
public class BaseResponse {
    /**
     * Starts at -1, so a reply without a code, or one that fails to parse, reads as a failure.
     */
    private int code = -1;
    private String respMsg = "";
    protected JSONObject data = new JSONObject();

    public BaseResponse(String json) {
        try {
            JSONObject job = new JSONObject(json);
            code = job.optInt("code", -1);
            respMsg = job.optString("msg", "");
            // A missing data value, or one that is not an object, keeps the empty object, so
            // subclass getters find an object rather than null.
            JSONObject d = job.optJSONObject("data");
            if (d != null) {
                data = d;
            }
        } catch (Exception e) {
            // Text that is not JSON stays a failure.
            respMsg = "服务器应答无效";
        }
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public JSONObject getData() {
        return data;
    }
}
