/*
 * Checks the app version synchronously. checkVersion sends the given Version through request and,
 * on success, replaces the data with a Version parsed by Gson.
 */
package com.PelbeVan.print.service2;

import android.content.Context;

import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;

/**
 * 版本服务
 */

public class VersionService extends BaseService {

    /**
     * 创建版本服务实例。
     *
     * @param context Android上下文。
     */
    public VersionService(Context context) {
        super(context);
    }

    /**
     * 检查版本。
     *
     * @param version 版本。
     * @return 如果检查成功，则返回带有版本信息的结果说明，否则返回一个失败的结果说明。
     *       - {@link ResultDesc#getData()} 将会返回查询到的版本，
     *              其类型为 {@link Version}。
     */
    public ResultDesc checkVersion(Version version) {
        final String versionCheckPath = "versionCheck";

        ResultDesc result = request(versionCheckPath, version);
        try {
            if (result.isSuccess()) {
                // Null data leaves the result successful with nothing in data, so callers must
                // check getData for null.
                if (result.getData() != null) {
                    String jsonString = result.getData().toString();
                    Version resultVersion = gson.fromJson(jsonString, Version.class);
                    if (resultVersion != null) {
                        result.setData(resultVersion);
                        result.setSuccess(true);
                    } else {
                        // Gson yields null for empty input, which is treated as a failed check.
                        result.setSuccess(false);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception discards the server result in favour of a fresh ResultDesc whose desc
            // comes from getErrorMessage. Its success flag is left at the ResultDesc default.
            result = new ResultDesc();
            result.setDesc(getErrorMessage(e));
        }
        return result;
    }
}
