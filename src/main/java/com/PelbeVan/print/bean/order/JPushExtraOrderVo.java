/*
 * Models the extra data of a pushed order message and prints a cancellation receipt from it. The
 * static cancelOrder first checks the printer link and Bluetooth support. It then parses the JSON
 * with Gson into a new instance and builds an EscCommand stream: a centered banner, an enlarged
 * platform label with the order index, then store, time, order number and an optional reason and
 * remark. The stream is handed to PrintCommands.sendWithFeedLines. Gson fills the private fields
 * by field name through reflection, so the setters are not needed for parsing.
 */
package com.PelbeVan.print.bean.order;

import android.content.Context;
import android.content.Intent;

import com.PelbeVan.print.activity.PrinterSupportActivity;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.PrintCommands;
import com.PelbeVan.print.util.PrintPreferences;
import com.google.gson.Gson;
import com.gprinter.command.EscCommand;

import org.apache.commons.lang.StringUtils;

public class JPushExtraOrderVo {

    /**
     * 消息类型
     */
    private int msgType;

    /**
     * 系统订单id
     */
    private String orderId;

    /**
     * 平台订单号
     */
    private String platformViewOrder;

    /**
     * 平台订单序号
     */
    private int platformOrderIndex;

    /**
     * 平台类型： 1=美团外卖  2=饿了么外卖  3=星选外卖
     */
    private int platformType;

    /**
     * 订单创建时间
     */
    private String orderCreateTime;

    /**
     * 备注
     */
    private String remark;

    /**
     * 订单所属门店
     */
    private String storeName;

    /**
     * 取消原因
     */
    private String cancelReason;


    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPlatformViewOrder() {
        return platformViewOrder;
    }

    public void setPlatformViewOrder(String platformViewOrder) {
        this.platformViewOrder = platformViewOrder;
    }

    public int getPlatformOrderIndex() {
        return platformOrderIndex;
    }

    public void setPlatformOrderIndex(int platformOrderIndex) {
        this.platformOrderIndex = platformOrderIndex;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getStoreName() { return storeName; }

    public void setStoreName(String storeName) { this.storeName = storeName; }

    @Override
    public String toString() {
        return "JPushExtraOrderVo{" +
                "msgType=" + msgType +
                ", orderId='" + orderId + '\'' +
                ", platformViewOrder='" + platformViewOrder + '\'' +
                ", platformOrderIndex=" + platformOrderIndex +
                ", platformType=" + platformType +
                ", orderCreateTime='" + orderCreateTime + '\'' +
                ", remark='" + remark + '\'' +
                ", storeName='" + storeName + '\'' +
                ", cancelReason='" + cancelReason + '\'' +
                '}';
    }

    /**
     * 打印取消订单小票
     */
    public static void cancelOrder(Context context, String orderJson, boolean isCanDYC){
        //判断是否有可用的打印机是否有链接
        if(MainActivity.connectPrinter(context)){
            //蓝牙是否可用
            PrintPreferences pref = new PrintPreferences(context);
            // Reached only when MainActivity.connectPrinter returned true; otherwise the method
            // does nothing. Without Bluetooth support the user is sent to PrinterSupportActivity
            // and nothing prints. FLAG_ACTIVITY_NEW_TASK is needed because context may not be an
            // Activity, and Android rejects starting an activity from such a context without it.
            if(!pref.isBluetoothSupported()){
                Intent next = new Intent(context, PrinterSupportActivity.class);
                next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(next);
                return;
            }
            try
            {
                EscCommand esc = new EscCommand();
                // Reset comes first so that modes left by an earlier job do not carry into this
                // receipt.
                esc.addInitializePrinter();
                // The fixed 8-byte sequence is added raw, only when isCanDYC is true, right after
                // initialization and before any text.
                if (isCanDYC){
                    byte[] cmd = new byte[8];
                    cmd[0] = 0x1b;
                    cmd[1] = 0x23;
                    cmd[2] = 0x23;
                    cmd[3] = 0x50;
                    cmd[4] = 0x4c;
                    cmd[5] = 0x4d;
                    cmd[6] = 0x43;
                    cmd[7] = 0x35;

                    esc.addUserCommand(cmd);
                }

                // Gson returns null for a null orderJson, so the getPlatformType call below then
                // throws and lands in the catch.
                JPushExtraOrderVo order = new Gson().fromJson(orderJson, JPushExtraOrderVo.class);
                // This generic label is kept when platformType is not 1, 2 or 3, including 0 when
                // the key is absent from the JSON.
                String orderFlag = "外卖";
                switch (order.getPlatformType()){
                    case 1:
                        orderFlag = "美团外卖";
                        break;
                    case 2:
                        orderFlag = "饿了么外卖";
                        break;
                    case 3:
                        orderFlag = "星选外卖";
                        break;
                }

                esc.addText("\n");
                // Centered for the banner and the enlarged platform line; the code switches back
                // to left justification before the details.
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("************");
                esc.addText("订单取消");
                esc.addText("************");

                esc.addPrintAndLineFeed();
                // The second feed leaves a blank line between the banner and the platform line.
                esc.addPrintAndLineFeed();

                esc.addSelectPrintModes(EscCommand.FONT.FONTA , EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);//倍高 倍宽
                esc.addText(orderFlag);
                esc.addText("#");
                // Joining with an empty string turns the int into text, so a missing index prints
                // as #0.
                esc.addText(order.getPlatformOrderIndex() + "");
                esc.addPrintAndLineFeed();

                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                // All modes are turned off so that the detail lines print at normal size.
                esc.addSelectPrintModes(EscCommand.FONT.FONTA , EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

                // A null field prints after the label as the literal text null, because string
                // concatenation renders null that way.
                esc.addText("门店名：" + order.getStoreName());
                esc.addPrintAndLineFeed();
                esc.addText("订单时间：" + order.getOrderCreateTime());
                esc.addPrintAndLineFeed();
                esc.addText("订单号：" + order.getPlatformViewOrder());
                esc.addPrintAndLineFeed();
                // isNotEmpty still prints a reason made only of spaces, whereas the remark check
                // below uses isNotBlank and skips whitespace-only text.
                if(StringUtils.isNotEmpty(order.getCancelReason())){
                    esc.addText("取消原因：" + order.getCancelReason());
                    esc.addPrintAndLineFeed();
                }

                if(StringUtils.isNotBlank(order.getRemark())){
                    esc.addText("备注：" + order.getRemark());
                    esc.addPrintAndLineFeed();
                }

                esc.addText("--------------------------------");
                esc.addPrintAndLineFeed();
                esc.addText("********************************");
                // The trailing newlines feed blank paper past the last printed line.
                esc.addText("\n\n\n\n");

                PrintCommands.sendWithFeedLines(esc);
            }
            catch (Exception e)
            {
                // Any failure while parsing or building is only logged to stderr; the caller gets
                // no signal and nothing retries.
                e.printStackTrace();
            }
        }
    }

}
