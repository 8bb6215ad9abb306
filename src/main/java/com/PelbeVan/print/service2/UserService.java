/*
 * Handles account login, registration, verification codes and passwords, plus two system-config
 * calls. The account methods block on request with an action name and return a ResultDesc whose
 * data is set to a User on success. The config methods run on the default ThreadPoolManager pool
 * and report through the callback instead.
 */
package com.PelbeVan.print.service2;

import android.content.Context;

import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.data.ThreadPoolManager;

public class UserService extends BaseService {
    public UserService(Context context) {
        super(context);
    }

    public ResultDesc login(User user) {
        ResultDesc result = request("loginUser", user);

        if (result.isSuccess()) {
            // The reply data's string form is parsed as a new User. loginTime is stamped with the
            // current epoch milliseconds, and the password the caller sent is copied on, so the
            // returned user carries it whatever the reply held.
            User userObject = gson.fromJson(result.getData().toString(), User.class);

            userObject.setLoginTime(System.currentTimeMillis());
            userObject.setPassword(user.getPassword());

            result.setData(userObject);
        }

        return result;
    }

    public ResultDesc sendAuthCode(User user) {
        ResultDesc result = request("sendAuthCode", user);

        if (result.isSuccess()) {
            // Unlike login, the parsed user gets no loginTime or copied password.
            result.setData(gson.fromJson(result.getData().toString(), User.class));
        }

        return result;
    }

    public ResultDesc registerUser(User user) {
        ResultDesc result = request("registerUser", user);

        if (result.isSuccess()) {
            // On success the caller's own user becomes the data; on failure the data is left as
            // returned.
            result.setData(user);
        }

        return result;
    }

    public ResultDesc findPassword(User user) {
        ResultDesc result = request("findPassword", user);

        if (result.isSuccess()) {
            result.setData(user);
        }

        return result;
    }

    public ResultDesc updatePassword(User user) {
        ResultDesc result = request("updatePassword", user);

        if (result.isSuccess()) {
            // The new password is moved into password only after success, so a failed update
            // leaves the caller's user unchanged.
            user.setPassword(user.getNewPassword());
            result.setData(user);
        }

        return result;
    }

    //获取Dao开关配置
    public void getDaoSwitch(final SystemConfigVo systemConfigVo, final Callback<SystemConfigVo> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/sysconfig/getDaoSwitch", "", systemConfigVo);

                    if (result.isSuccess()) {
                        String jsonStr = gson.toJson(result.getData());
                        // The reply data is reserialized and parsed into a fresh SystemConfigVo;
                        // the passed-in object serves only as the payload.
                        SystemConfigVo systemConfig = gson.fromJson(jsonStr, SystemConfigVo.class);

                        notifySuccess(callback, systemConfig);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(buildFailureResult(ex));
        }
    }

    //保存系统配置
    public void saveSysConfig(final SystemConfigVo systemConfigVo, final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // Same path and flow as OrderService.saveSysConfig; the raw ResultDesc goes to
                    // the callback either way.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/sysconfig/saveSysConfig", "", systemConfigVo);

                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(buildFailureResult(ex));
        }
    }
}
