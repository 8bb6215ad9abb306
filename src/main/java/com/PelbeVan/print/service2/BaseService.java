/*
 * Base for the HTTP service classes. It extends ApiClient, reads the server base address from
 * PrintPreferences when constructed, and holds the endpoint path constants that subclasses append
 * to baseUrl. Subclasses run requests on pool threads and pass results back through notifySuccess
 * and notifyFailure. Both post to uiHandler, so Callback methods run on the thread that built the
 * service. buildFailureResult and failureResult produce a failed ResultDesc with a localized
 * message for requests that could not be started. The mutable state is the per-instance baseUrl
 * and the static, non-final serverHosts array.
 */
package com.PelbeVan.print.service2;

import android.content.Context;
import android.os.Handler;

import com.PelbeVan.print.R;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.remote.ApiClient;

/**
 * 服务基类。
 */

public class BaseService extends ApiClient {
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the service. That thread must have a Looper, and every callback posted by
     * notifySuccess or notifyFailure runs on it.
     */
    private Handler uiHandler = new Handler();
    public static final String apiHost = "api.takeout.example";

    /**
     * 可能的服务器地址清单。
     */
    public static String[] serverHosts = {
            "http://203.0.113.10:8080/service",
            "http://tunnel-a.example/service",
            "http://tunnel-b.example/service",
            "http://tunnel-c.example/service",
            "http://203.0.113.20:8080/service",
            "http://192.168.1.7:8080/service",
            "http://tunnel-d.example/service",
            "http://203.0.113.30:8080/service"
    };

    // 服务器基地址，构造时从用户设置中读取，默认为 serverHosts[0]。
    public String baseUrl = serverHosts[0];

    // 获取饿了么授权地址。
    public final String authUrlPath = "/api/service/elm/authorize/getAuthUrl";

    // 美团绑定授权。
    public final String meituanBindPath = "/api/service/meituan/bind/toAuth";

    // 获取绑定的商家信息。
    public final String bindStoreInfoPath = "/api/service/core/store/getBindStoreInfo";

    // 绑定激活打印终端。
    public final String activeTerminalPath = "/api/service/terminal/activeTerminal";

    // 获取已经绑定打印机对象。
    public final String bindTerminalListPath = "/api/service/terminal/getBindTerminalList";

    // 获取已经绑定打印设备（终端）对象。
    public final String bindDeviceListPath = "/api/service/terminal/getBindDeviceList";

    // 解绑指定打印终端。
    public final String unbindTerminalPath = "/api/service/terminal/unbindTerminal";

    // 配置小票模板。
    public final String configTicketTemplatePath = "/api/service/core/ticketTemplate/configTicketTemplate";

    // 获取小票模板。
    public final String ticketTemplateListPath = "/api/service/core/ticketTemplate/getTicketTemplateList";

    // 美团取消授权解绑。
    public final String meituanUnbindPath = "/api/service/meituan/bind/toUnbind";

    // 百度绑定门店。
    public final String baiduBindStorePath = "/api/service/baidu/shop/bindStore";

    // 百度解绑门店。
    public final String baiduUnbindStorePath = "/api/service/baidu/shop/unBindStore";

    // 获取营业统计信息。
    public final String businStaticInfoPath = "/api/service/core/order/getBusinStaticInfo";

    // 获取近期营业统计信息。
    public final String latelyBusinStaticInfoPath = "/api/service/core/order/getLatelyBusinStaticInfo";

    //根据订单 ID 获取订单信息。
    public final String printOrderPath = "/api/service/core/order/getPrintOrder";

    //根据订单 ID 获取订单信息-WIFY。
    public final String wifyPrintOrderPath = "/api/service/core/order/getWifyPrintOrder";

    // 获取设备激活配置。
    public final String activeConfigPath = "/api/service/terminal/getActiveConfig";

    // 检查饿了么商家绑定。
    public final String checkBindPath = "/api/service/elm/merchant/checkBind";

    // 查询订单列表。
    public final String orderListPath = "/api/service/core/order/getOrderList";

    // 获取订单详情。
    public final String orderDetailPath = "/api/service/core/order/getOrderDetail";

    // 测试打印小票。
    public final String testPrintTemplatePath = "/core/ticketTemplate/testPrintTemplate";

    // 获取自动出单的开关标识。
    public final String autoOrderSwitchPath = "/api/service/core/sysconfig/getAutoOrderSwitch";

    // 保存系统配置。
    public final String saveSysConfigPath = "/api/service/core/sysconfig/saveSysConfig";

    // 打印数据。
    public final String printDataPath = "/api/service/web/business/printData";

    // 清空打印机缓存。
    public final String cleanBuffPath = "/api/service/web/business/cleanBuff";

    // 批量激活打印机。
    public final String activeBatchTerminalPath = "/api/service/terminal/activeBatchTerminal";

    // 激活打印终端。
    public final String activeTerminalRequestPath = "/api/service/terminal/activeTerminal";

    // 解绑指定打印设备（终端）。
    public final String unbindDevicePath = "/api/service/terminal/unbindDevice";

    // 获取手机号码
    public final String realPhonePath = "/api/service/meituan/business/getRealPhone";

    // 设备音量
    public final String deviceVolumePath = "/api/service/web/business/deviceVolume";

    // 获取到店自取开关
    public final String daoSwitchPath= "/api/service/core/sysconfig/getDaoSwitch";

    // 保存系统配置
    public final String saveSysConfigAltPath = "/api/service/core/sysconfig/saveSysConfig";

    /**
     * baseUrl is read from preferences only here. A server address saved later is seen only by
     * services constructed afterwards, unless baseUrl, which is public, is reassigned directly.
     */
    public BaseService(Context context) {
        super(context);
        // 从设置中读取服务器地址。
        baseUrl = new PrintPreferences(context).getNewServerUrl(serverHosts[0]);
    }

    @Override
    public String getMessageByCode(String code) {
        // Every code that parses as an int yields an empty message. A null or non-numeric code
        // makes Integer.parseInt throw NumberFormatException before the switch is reached.
        int status = Integer.parseInt(code);
        switch (status) {
            default:
                return "";
        }
    }

    /**
     * 构造一个默认本地化的网络请求错误。
     *
     * @return 默认的网络错误提示。
     */
    public ResultDesc failureResult() {
        // Same as buildFailureResult with no exception, so the result's data field holds null.
        return buildFailureResult(null);
    }

    /**
     * 构造一个默认本地化的网络请求错误。
     *
     * @param e 网络请求时抛出的异常。
     * @return 默认的网络错误提示。
     */
    public ResultDesc buildFailureResult(Exception e) {
        // Success is false, data carries the exception (possibly null), and desc is the localized
        // httpRequestFailed string, resolved from the context at call time.
        ResultDesc result = new ResultDesc();
        result.setData(e);
        result.setSuccess(false);
        result.setDesc(context.getString(R.string.httpRequestFailed));
        return result;
    }

    /**
     * Posts instead of calling directly, so onSuccess runs later on the uiHandler thread even when
     * this is called from that thread. Callback is used raw here, so the compiler does not check
     * that data matches the callback's type argument. A mismatch can surface as a
     * ClassCastException when the callback receives it.
     */
    public void notifySuccess(final Callback callback, final Object data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Same posting as notifySuccess. The ResultDesc is passed through unchanged, so the callback
     * sees the server's desc and data as returned.
     */
    public void notifyFailure(final Callback callback, final ResultDesc resultDesc) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(resultDesc);
            }
        });
    }


    /**
     * 异步回调。
     *
     * @param <B> 回调参数类型。
     */
    public interface Callback<B> {
        void onSuccess(B data);

        void onFailure(ResultDesc resultDesc);
    }
}
