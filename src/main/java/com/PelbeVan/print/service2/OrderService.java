/*
 * Fetches merchant order data, printable tickets and system switches from the backend, with each
 * public method making one request off the caller's thread. Every method submits a Runnable to the
 * default ThreadPoolManager pool. That Runnable calls requestMethod with baseUrl plus a fixed
 * path, an empty string and the given payload. It then hands either a converted value to
 * notifySuccess or the raw ResultDesc to notifyFailure. Methods return at once, so callers get
 * data only through the callback, and the try around execute covers only the submission, not
 * anything thrown later inside run.
 */
package com.PelbeVan.print.service2;

import android.content.Context;

import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.Order;
import com.PelbeVan.print.bean.order.OrderDetailVo;
import com.PelbeVan.print.bean.order.OrderListVo;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.PelbeVan.print.util.HexUtils;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.data.ThreadPoolManager;

import java.lang.reflect.Type;
import java.util.List;

public class OrderService extends BaseService {
    public OrderService(Context context) {
        super(context);
    }

    //获取商家静态信息
    public void getBusinStaticInfo(final User user, final Callback<Order> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // The user object is the whole request payload; nothing from it is read here.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/order/getBusinStaticInfo", "", user);

                    if (result.isSuccess()) {
                        // getData is serialized back to JSON and parsed as Order, turning whatever
                        // untyped form the response data holds into the typed bean. A shape
                        // mismatch throws inside run, where no catch wraps it.
                        String jsonStr = gson.toJson(result.getData());
                        Order order = gson.fromJson(jsonStr, Order.class);

                        notifySuccess(callback, order);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            // Reached only if execute itself throws, so in that case the callback runs on the
            // caller's thread before this method returns.
            callback.onFailure(buildFailureResult(ex));
        }
    }

    //获取商家最近的静态信息
    public void getLatelyBusinStaticInfo(final User user, final Callback<Order> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // Same flow as getBusinStaticInfo; only the endpoint path differs.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/order/getLatelyBusinStaticInfo", "", user);

                    if (result.isSuccess()) {
                        String jsonStr = gson.toJson(result.getData());
                        Order order = gson.fromJson(jsonStr, Order.class);

                        notifySuccess(callback, order);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(buildFailureResult(ex));
        }
    }

    //根据OrderVo条件获取该商家指定订单打印纸条hex
    public void getPrintOrder(final QueryOrderVo query, final Callback<byte[]> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/order/getPrintOrder", "", query);

                    if (result.isSuccess()) {
                        // The data is taken as a hex string through toString and turned into raw
                        // bytes by HexUtils.hexToBytes, so the callback receives bytes rather than
                        // a bean. Null data throws here.
                        byte[] orderBytes = HexUtils.hexToBytes(result.getData().toString());
                        notifySuccess(callback, orderBytes);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(buildFailureResult(ex));
        }
    }

    //根据orderVo条件获取该商家列出的订单集合
    public void getOrderList(final QueryOrderVo query, final Callback<List<OrderListVo>> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/order/getOrderList", "", query);

                    if (result.isSuccess()) {
                        String jsonStr = gson.toJson(result.getData());

                        // The anonymous TypeToken subclass keeps the List<OrderListVo> element
                        // type that erasure would otherwise lose, so Gson builds OrderListVo items
                        // instead of generic maps.
                        Type type = new TypeToken<List<OrderListVo>>() {
                        }.getType();
                        List<OrderListVo> orders = gson.fromJson(jsonStr, type);

                        notifySuccess(callback, orders);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(buildFailureResult(ex));
        }
    }

    //根据OrderVo条件获取该商家指定的订单
    public void getOrderDetail(final OrderListVo orderListVo, final Callback<OrderDetailVo> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // The list row itself is sent as the query, so the detail request carries
                    // whatever fields that row was parsed with.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/order/getOrderDetail", "", orderListVo);

                    if (result.isSuccess()) {
                        String jsonStr = gson.toJson(result.getData());
                        OrderDetailVo orderDetailVo = gson.fromJson(jsonStr, OrderDetailVo.class);

                        notifySuccess(callback, orderDetailVo);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });

        } catch (Exception ex) {
            callback.onFailure(buildFailureResult(ex));
        }
    }

    //获取自动接单开关
    public void getAutoOrderSwitch(final SystemConfigVo systemConfigVo, final Callback<SystemConfigVo> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/sysconfig/getAutoOrderSwitch", "", systemConfigVo);

                    if (result.isSuccess()) {
                        String jsonStr = gson.toJson(result.getData());
                        // The reply becomes a fresh SystemConfigVo; the passed-in systemConfigVo
                        // is only the payload and is not updated.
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
                    // Success forwards the whole ResultDesc, since this save has no typed reply.
                    // UserService.saveSysConfig posts to the same path with the same flow.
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

    //获取WiFi打印订单
    public void getWifiPrintOrder(final QueryOrderVo queryOrderVo, final Callback<ResultDesc> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    // As in saveSysConfig, the raw ResultDesc goes to the callback and the caller
                    // must read its data itself.
                    ResultDesc result = requestMethod(baseUrl + "/api/service/core/order/getWifyPrintOrder", "", queryOrderVo);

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

    //获取真实的用户手机号码
    public void getRealPhone(final QueryOrderVo queryOrderVo, final Callback<String> callback) {
        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                public void run() {
                    ResultDesc result = requestMethod(baseUrl + "/api/service/meituan/business/getRealPhone", "", queryOrderVo);

                    if (result.isSuccess()) {
                        // This inner try makes conversion failures report through the callback.
                        // Null data becomes the JSON text "null", which JSONObject rejects, and a
                        // reply without a receiptRealPhone key makes getString throw; both land in
                        // the catch below.
                        try {
                            String jsonStr = gson.toJson(result.getData());

                            org.json.JSONObject json = new org.json.JSONObject(jsonStr);
                            String realPhone = json.getString("receiptRealPhone");

                            notifySuccess(callback, realPhone);
                        } catch (Exception ex) {
                            // The failed-to-get prefix plus the exception message replaces the
                            // server description, so the otherwise successful ResultDesc is reused
                            // as the failure payload.
                            result.setDesc("获取失败 " + ex.getMessage());
                            notifyFailure(callback, result);
                        }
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
