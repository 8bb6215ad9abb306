/*
 * Manages printer ticket templates and the terminal's active configuration through the backend,
 * with one asynchronous request per method. Each method runs on the default ThreadPoolManager
 * pool, posts its payload to baseUrl plus a fixed path, and reports through the callback. List and
 * config replies are converted into typed beans, while the configure and test-print calls forward
 * the raw ResultDesc. Exceptions inside run reach no catch, because the outer catch covers only
 * task submission.
 */
package com.PelbeVan.print.service2;

import android.content.Context;

import com.PelbeVan.print.bean.TerminalConfigVo;
import com.PelbeVan.print.bean.TerminalPrintTemplateGroupsVo;
import com.PelbeVan.print.bean.User;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.data.ThreadPoolManager;

import java.lang.reflect.Type;
import java.util.List;

public class TicketTemplateService extends BaseService {
    public TicketTemplateService(Context context) {
        super(context);
    }

    //设置小票模板
    public void configTicketTemplate(final List<TerminalPrintTemplateGroupsVo> terminalGroupsList, final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // The whole group list is sent as one payload, and a single ResultDesc reports
                    // on all of it.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/ticketTemplate/configTicketTemplate", "", terminalGroupsList);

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

    //获取设置小票模板页面--列表接口
    public void getTicketTemplateList(final TerminalPrintTemplateGroupsVo terminalPrintTemplateGroupsVo, final Callback<List<TerminalPrintTemplateGroupsVo>> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/ticketTemplate/getTicketTemplateList", "", terminalPrintTemplateGroupsVo);

                    if (result.isSuccess()) {
                        // The data is reserialized and read back through the TypeToken below,
                        // which keeps the element type so Gson yields
                        // TerminalPrintTemplateGroupsVo items rather than generic maps.
                        String jsonStr = gson.toJson(result.getData());

                        Type type = new TypeToken<List<TerminalPrintTemplateGroupsVo>>() {
                        }.getType();
                        List<TerminalPrintTemplateGroupsVo> ticketTemplates = gson.fromJson(jsonStr, type);

                        notifySuccess(callback, ticketTemplates);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(buildFailureResult(ex));
        }
    }

    //获取终端当前激活的配置
    public void getActiveConfig(final User user, final Callback<TerminalConfigVo> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // The user is the payload. The reply is converted into a new TerminalConfigVo,
                    // and the user object is left as it was.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/terminal/getActiveConfig", "", user);

                    if (result.isSuccess()) {
                        String jsonStr = gson.toJson(result.getData());
                        TerminalConfigVo terminalConfig = gson.fromJson(jsonStr, TerminalConfigVo.class);

                        notifySuccess(callback, terminalConfig);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(buildFailureResult(ex));
        }
    }

    //测试打印小票模板
    public void testPrintTemplate(final TerminalPrintTemplateGroupsVo terminalPrintTemplateGroupsVo, final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // Unlike the other three calls, this path starts at /core rather than
                    // /api/service. On success the raw ResultDesc is forwarded.
                    ResultDesc result = requestMethod(baseUrl + "/core/ticketTemplate/testPrintTemplate", "", terminalPrintTemplateGroupsVo);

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
