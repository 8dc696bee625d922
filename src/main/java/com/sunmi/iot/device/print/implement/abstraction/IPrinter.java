/*
 * Contract for a printer device, extending IDevice with DeviceInfo, BReq and BRsp. Most operations
 * take one ReqPrinterExe.PrinterItem and return one RspPrinterExe.ItemResult, so each item gets
 * its own result. Alongside them sit two capability queries (isCheckPort and
 * isSupportCheckPrinterStatus), a notifyEvent hook for DeviceState changes, an interrupt hook, and
 * getPrintStatus for reading the current state.
 */
package com.sunmi.iot.device.print.implement.abstraction;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe;

public interface IPrinter extends IDevice<DeviceInfo, BReq, BRsp> {

    /**
     * 是否需要检测串口
     */
    boolean isCheckPort();

    /**
     * 是否支持查询打印机状态
     */
    boolean isSupportCheckPrinterStatus();

    /**
     * 通知事件
     */
    void notifyEvent(DeviceState state);

    /**
     * 打开钱箱
     */
    RspPrinterExe.ItemResult openCashBox(ReqPrinterExe.PrinterItem item);

    /**
     * 切纸操作
     */
    RspPrinterExe.ItemResult cutPaper(ReqPrinterExe.PrinterItem item);

    /**
     * 查询打印机状态
     */
    RspPrinterExe.ItemResult getPrinterStatus(ReqPrinterExe.PrinterItem item);

    /**
     * 打印二维码
     */
    RspPrinterExe.ItemResult printQRCode(ReqPrinterExe.PrinterItem item);

    /**
     * 打印条碼
     */
    RspPrinterExe.ItemResult printBarcode(ReqPrinterExe.PrinterItem item);

    /**
     * 打印文本
     */
    RspPrinterExe.ItemResult printText(ReqPrinterExe.PrinterItem item);

    /**
     * 打印文本数组
     */
    RspPrinterExe.ItemResult printTexts(ReqPrinterExe.PrinterItem item);

    /**
     * 打印分割线
     */
    RspPrinterExe.ItemResult printDividing(ReqPrinterExe.PrinterItem item);

    /**
     * 打印图片
     */
    RspPrinterExe.ItemResult printPicture(ReqPrinterExe.PrinterItem item);

    /**
     * 切换编码
     */
    RspPrinterExe.ItemResult setLanguage(ReqPrinterExe.PrinterItem item);

    /**
     * 查询编码
     */
    RspPrinterExe.ItemResult getLanguage(ReqPrinterExe.PrinterItem item);

    /**
     * 设置打印旋转方向
     */
    RspPrinterExe.ItemResult setOrientation(ReqPrinterExe.PrinterItem item);

    /**
     * 蜂鸣器鸣音
     */
    RspPrinterExe.ItemResult beep(ReqPrinterExe.PrinterItem item);

    /**
     * 切换打印模式
     */
    RspPrinterExe.ItemResult setPrintMode(ReqPrinterExe.PrinterItem item);

    /**
     * 获取打印模式
     */
    RspPrinterExe.ItemResult getPrinterMode(ReqPrinterExe.PrinterItem item);

    /**
     * 标签定位
     */
    RspPrinterExe.ItemResult labelLocate(ReqPrinterExe.PrinterItem item);

    /**
     * 设置信息
     */
    RspPrinterExe.ItemResult setPrintConfig(ReqPrinterExe.PrinterItem item);

    /**
     * 获取信息
     */
    RspPrinterExe.ItemResult getPrintConfig(ReqPrinterExe.PrinterItem item);

    /**
     * 获取打印机连接信息
     */
    RspPrinterExe.ItemResult getPrinterConnectInfo(ReqPrinterExe.PrinterItem item);

    /**
     * Has the same per-item shape as the other queries: it takes one item and returns that item's
     * result for the printer type query.
     */
    RspPrinterExe.ItemResult getPrinterType(ReqPrinterExe.PrinterItem item);

    /**
     * Takes no arguments and returns nothing, so an interruption is only signaled;
     * PrinterStateListener declares a callback of the same name.
     */
    void onInterruptPrinting();

    /**
     * Returns a DeviceState, the same type notifyEvent accepts, so callers can read the state
     * directly as well as having it pushed through events.
     */
    DeviceState getPrintStatus();
}
