/*
 * Sends print jobs, buffer-clearing and volume requests to the backend, each on the default
 * ThreadPoolManager pool with results delivered through the callback. printData first adds a
 * paper-end trailer, chosen from SettingsActivity settings, to the caller's AppPrintBean and then
 * posts the bean. cleanBuff and getDeviceVolume post the bean unchanged and forward the whole
 * ResultDesc on success or failure.
 */
package com.PelbeVan.print.service2;

import android.content.Context;

import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.bean.AppPrintBean;
import com.gprinter.command.EscCommand;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.data.ThreadPoolManager;

public class PrintService extends BaseService {
    public PrintService(Context context) {
        super(context);
    }

    public void printData(final AppPrintBean printBean, final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {

                    // The trailer step is best effort: any exception from reading settings or
                    // building the ESC data is dropped, and the job is still sent without the
                    // trailer.
                    try {
                        // 切刀
                        boolean isKeyCutter = SettingsActivity.isKeyCutter(context);
                        if (isKeyCutter) {
                            // With the cutter option on, two CRLFs are followed by a fixed
                            // four-byte raw command passed through addUserCommand. The line-count
                            // setting is then not read.
                            EscCommand cmd = new EscCommand();
                            cmd.addText("\r\n\r\n");
                            byte[] buf = new byte[]{29,86,65,0};
                            cmd.addUserCommand(buf);

                            // The command is encoded with AppPrintBean.escToData and added to the
                            // caller's own printBean, so the object the caller holds is changed
                            // before the request is built from it.
                            String escData = AppPrintBean.escToData(cmd);

                            printBean.addData(escData);
                        }
                        else {
                            // Without the cutter option, the stored line count sets how many blank
                            // lines end the job: 3 adds "\r\n" three times, and 0 or a negative
                            // value adds nothing.
                            int line = SettingsActivity.getKeyCutterLine(context);
                            if (line > 0) {
                                EscCommand cmd = new EscCommand();
                                for (int i = 0; i < line; i++) {
                                    cmd.addText("\r\n");
                                }

                                String escData = AppPrintBean.escToData(cmd);

                                printBean.addData(escData);
                            }
                        }
                    }
                    catch (Exception ex) {
                        // 不需要处理异常
                    }

                    // This runs after the trailer step, so the payload includes any data added
                    // above.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/web/business/printData", "", printBean);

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

    public void cleanBuff(final AppPrintBean printBean, final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // Same request-and-forward flow as the end of printData, with no trailer
                    // added.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/web/business/cleanBuff", "", printBean);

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

    public void getDeviceVolume(final AppPrintBean printBean, final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // The bean is the only input; the volume value, if any, stays inside the
                    // forwarded ResultDesc for the caller to read.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/web/business/deviceVolume", "", printBean);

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
