/*
 * Asks the server about app versions through a caller-named method and turns the reply data into a
 * Version object; server codes add no extra message.
 */
package com.mivonia.base.remote;

import android.content.Context;

import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;

/**
 * 版本服务
 */
public class VersionApi extends ApiClient {
    public VersionApi(Context context) {
        super(context);
    }

    /**
     * 检查版本
     */
    public ResultDesc checkVersion(Version version, String methodName) {
        ResultDesc res;
        try {
            res = request(methodName, version);
            if (res.isSuccess() && res.getData() != null) {
                // The data is turned into text and parsed as a Version; a null result marks the
                // reply failed and is returned as it stands.
                Version result = gson.fromJson(res.getData().toString(), Version.class);
                if (result == null) {
                    res.setSuccess(false);
                    return res;
                }
                res.setData(result);
                res.setSuccess(true);
            }
        } catch (Exception e) {
            // request already handles network errors itself, so this mainly catches parse
            // failures; the new result holds only a message.
            res = new ResultDesc();
            res.setDesc(getErrorMessage(e));
        }
        return res;
    }

    @Override
    public String getMessageByCode(String code) {
        // An empty string keeps the server's own description.
        return "";
    }
}
