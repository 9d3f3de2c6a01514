package com.calvolia.net;

import com.calvolia.request.HttpRequest2;

/**
 *
 * 网络状态监听接口类
 */
interface IFTransferStateListener {

    //开始发送指令
    public void onCmdSend(HttpRequest2 pCmd);
    //请求完成
    public void onCmdComplete(HttpRequest2 pCmd);
    //请求出错
    public void onCmdError(HttpRequest2 pCmd);
    //超时
    public void onCmdTimeOut(HttpRequest2 pCmd, byte iMode);

}
