/*
 * Asynchronous binding and terminal calls. Each public method submits a task to the shared
 * ThreadPoolManager pool. There it joins baseUrl with one of the BaseService path constants, sends
 * the given bean through requestMethod, and routes the ResultDesc by isSuccess to notifySuccess or
 * notifyFailure. Some methods first convert the data into a BindingStore, a List of TerminalVo or
 * an Integer, so their success and failure callbacks receive different types. Callbacks arrive on
 * the thread that created the service, through BaseService's uiHandler. No state is kept between
 * calls beyond baseUrl.
 */
package com.PelbeVan.print.service2;

import android.content.Context;

import com.PelbeVan.print.bean.BindingStore;
import com.PelbeVan.print.bean.StoreVo;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.data.ThreadPoolManager;

import java.util.List;

/**
 * 绑定服务。
 * 包括美团、饿了么授权、百度绑定、获取绑定商家信息、绑定打印终端等。
 */

public class BindingService extends BaseService {

    /**
     * 创建绑定服务实例。
     *
     * @param context Android上下文。
     */
    public BindingService(Context context) {
        super(context);
    }

    /**
     * 以异步方式获取饿了么验证授权的地址。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param user 用户。
     * @param callback 回调。
     */
    public void fetchAuthUrl(final User user,
                             final Callback<ResultDesc> callback) {
        // The try covers only submitting the task. An exception thrown later inside run is not
        // caught here and stays on the pool thread.
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The address is built inside run, so it uses the baseUrl value current when
                    // the task executes, not when the method was called.
                    String url = baseUrl + authUrlPath;
                    // The User object is the request body. The request runs on the pool thread, so
                    // this method returns before any result exists.
                    ResultDesc result = requestMethod(url, "", user);
                    if (result.isSuccess()) {
                        // The whole ResultDesc, not just its data, is delivered to onSuccess, so
                        // callers unpack getData themselves.
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when submitting the task throws. onFailure then runs synchronously on the
            // caller's thread, without posting, with the exception stored in the result's data.
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式请求美团的验证授权。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param user 用户。
     * @param callback 回调。
     */
    public void requestMeituanAuth(final User user,
                                   final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + meituanBindPath;
                    // Same flow as fetchAuthUrl with a different path constant; the User object is
                    // again sent as the request body.
                    ResultDesc result = requestMethod(url, "", user);
                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式确认百度绑定商家。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param storeVo 商家信息。
     * @param callback 回调。
     */
    public void bindBaiduStore(final StoreVo storeVo,
                               final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + baiduBindStorePath;
                    // The StoreVo is sent unchanged as the body. unbindBaiduStore below takes the
                    // same bean and only switches the path.
                    ResultDesc result = requestMethod(url, "", storeVo);
                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式取消百度绑定商家。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param storeVo 商家信息。
     * @param callback 回调。
     */
    public void unbindBaiduStore(final StoreVo storeVo,
                                 final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + baiduUnbindStorePath;
                    // Mirror of bindBaiduStore; only the path constant differs.
                    ResultDesc result = requestMethod(url, "", storeVo);
                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式获取已经绑定的商家信息。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param user 用户。
     * @param callback 回调。
     */
    public void getBindingStore(final User user,
                                final Callback<BindingStore> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + bindStoreInfoPath;
                    ResultDesc result = requestMethod(url, "", user);
                    if (result.isSuccess()) {
                        // 先把返回数据序列化为 JSON，再转换为 BindingStore。
                        String json = gson.toJson(result.getData());
                        // Only the typed BindingStore reaches onSuccess, while onFailure still
                        // receives the raw ResultDesc.
                        BindingStore bindingStore
                                = gson.fromJson(json, BindingStore.class);
                        notifySuccess(callback, bindingStore);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式激活绑定打印终端。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param terminalVo 打印终端信息。
     * @param callback 回调。
     */
    public void activateTerminal(final TerminalVo terminalVo,
                                 final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + activeTerminalPath;
                    // activeTerminalPath and activeTerminalRequestPath hold the same path string,
                    // so this method and reactivateTerminal send a TerminalVo to the same
                    // endpoint.
                    ResultDesc result = requestMethod(url, "", terminalVo);
                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式激活绑定多个打印终端。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param terminalVos 打印终端列表。
     * @param callback 回调。
     */
    public void activateTerminals(final List<TerminalVo> terminalVos,
                                  final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + activeBatchTerminalPath;
                    // The whole list goes out in one request and comes back as one ResultDesc, so
                    // success or failure is reported once for the batch, not per terminal.
                    ResultDesc result = requestMethod(url, "", terminalVos);
                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式请求激活打印终端。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param terminalVo 打印终端信息。
     * @param callback 回调。
     */
    public void reactivateTerminal(final TerminalVo terminalVo,
                                   final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + activeTerminalRequestPath;
                    // Identical to activateTerminal apart from which of the two equal path
                    // constants it reads.
                    ResultDesc result = requestMethod(url, "", terminalVo);
                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式获取当前用户已经绑定的打印终端。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param user 用户。
     * @param callback 回调。
     */
    public void listBoundDevices(final User user,
                                 final Callback<List<TerminalVo>> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The request body is a fresh TerminalVo carrying only the user's id, not the
                    // User itself. A null user makes getId throw on the pool thread, and no
                    // callback is posted.
                    TerminalVo terminalVo = new TerminalVo();
                    terminalVo.setUserInfoId(user.getId());

                    String url = baseUrl + bindDeviceListPath;
                    ResultDesc result = requestMethod(url, "", terminalVo);
                    if (result.isSuccess()) {
                        String json = gson.toJson(result.getData());
                        // The anonymous TypeToken subclass keeps the List<TerminalVo> element type
                        // at runtime despite erasure, so Gson builds TerminalVo objects rather
                        // than generic maps.
                        List<TerminalVo> terminals = gson.fromJson(json,
                                new TypeToken<List<TerminalVo>>(){}.getType());
                        notifySuccess(callback, terminals);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式解绑指定的终端。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param terminal 要解绑的终端。
     * @param callback 回调。
     */
    public void unbindDevice(final TerminalVo terminal,
                             final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + unbindDevicePath;
                    // The caller's TerminalVo is sent unchanged as the body to unbindDevicePath.
                    ResultDesc result = requestMethod(url, "", terminal);
                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式请求取消美团授权商家。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param storeVo 商家信息。
     * @param callback 回调。
     */
    public void unbindMeituan(final StoreVo storeVo,
                              final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + meituanUnbindPath;
                    // Same flow as the other StoreVo calls, posting to meituanUnbindPath.
                    ResultDesc result = requestMethod(url, "", storeVo);
                    if (result.isSuccess()) {
                        notifySuccess(callback, result);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 以异步方式检查饿了么商家是否已绑定。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param user 用户。
     * @param callback 回调。
     */
    public void checkMerchantBound(final User user,
                                   final Callback<Integer> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + checkBindPath;
                    ResultDesc result = requestMethod(url, "", user);
                    if (result.isSuccess()) {
                        // The data's text form must be a plain integer, as "1" gives 1. Any other
                        // text makes parseInt throw on the pool thread, so neither callback runs.
                        int bound = Integer.parseInt(result.getData().toString());
                        // The int is boxed to an Integer to match Callback<Integer>.
                        notifySuccess(callback, bound);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }
}
