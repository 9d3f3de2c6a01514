package com.calvolia.net2;

import com.calvolia.request.HttpRequest2;

/**
 * Handles received data chunks, the end of receiving, and control commands that need special
 * handling.
 */
public interface ReceiveHandler {
    /**
     * 接收数据
     * 
     * @param receiveData
     * @param length
     * @throws Throwable 
     */
    public void processReceiveData(byte[] receiveData, int length)
            throws Throwable;
    
    /**
     * 接收完成
     */
    public void processReceiveOver(Object errorObject);
    
    /**
     * 控制命令特殊处理
     * 
     * @param command
     * @param params
     * @param commandLength
     * @param paramsLength
     * @param request 
     */
    public void processReceiveCmd(String[] command, String[] params,
            int commandLength, int paramsLength, HttpRequest2 request);

}
