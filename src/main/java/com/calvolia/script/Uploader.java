/*
 * Lets scripts drive uploads: evalNative dispatches on the ids registered in PROTOTYPE, sending
 * start, stop, queue listing and task creation to ScriptBridge.processor as byte commands and
 * reading or writing UploadManager settings. A script handler is kept in callback, and
 * invokeCallback passes it each task created through evalNative. call(Object) takes status updates
 * for a task, changes its state, result code or response data, dispatches command 17 through
 * StorageTools and then saves with UploadManager.saveUploadXml. Exceptions inside evalNative are
 * printed and do not reach the script engine.
 */
package com.calvolia.script;

import com.calvolia.net2.Callback;
import com.calvolia.upload.UploadManager;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.util.Vector;

public class Uploader extends g implements Callback {

    /**
     * Refreshed from command 42 on every invokeCallback and passed as the handler's first two
     * arguments.
     */
    protected Object source = null;

    /**
     * Null until id 280006 stores a handler; while null, invokeCallback does nothing.
     */
    protected f callback = null;

    /**
     * Ids 280006, 280008, 280010 and 280013 are not registered by name here, but evalNative treats
     * each as the writer for the value read by the id one below it.
     */
    public static final g PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
            .addNative("startUpload", 280001, 0)
            .addNative("stopUpload", 280002, 0)
            .addNative("onStateChange", 280005, -1)
            .addNative("getUploadTasks", 280003, 0)
            .addNative("retryCount", 280007, -1)
            .addNative("maxTaskCount", 280009, -1)
            .addNative("createUploadTask", 280011, 0)
            .addNative("kBPertime", 280012, -1);

    public Uploader() {
        super(PROTOTYPE);
    }


    @Override
    public void evalNative(int id, b_2 retVal, int offset, int length) {
        try {
            switch (id) {
                //开始上传
                case 280001:
                    byte cmd68 = 68;
                    ScriptBridge.processor.processCmd(null, cmd68, null);
                    break;
                //停止上传
                case 280002:
                    byte cmd69 = 69;
                    ScriptBridge.processor.processCmd(null, cmd69, null);
                    break;
                //获取上传队列
                case 280003:
                    byte cmd56 = 56;
                    // A null result from processSrc still yields an empty b_2 below.
                    Vector v = (Vector) ScriptBridge.processor.processSrc(cmd56, null, null, this, null);

                    b_2 vectors = new b_2();
                    if (v != null) {

                        // Copies the elements in their original order, index i to index i.
                        for (int i = 0, size = v.size(); i < size; i++) {
                            vectors.a(i, v.elementAt(i));
                        }
                    }
                    retVal.a(offset, vectors);
                    break;
                case 280005:
                    retVal.a(offset, this.callback);
                    break;
                case 280006:
                    this.callback = (f) retVal.e(offset);
                    break;
                //获取最大重试次数
                case 280007:
                    retVal.a(offset, (double) UploadManager.getMaxPending());
                    break;
                //设置最大重试次数
                case 280008:
                    UploadManager.setMaxPending((int) retVal.d(offset));
                    break;
                case 280009:
                    retVal.a(offset, (double) UploadManager.getConcurrency());
                    break;
                case 280010:
                    UploadManager.setConcurrency((int) retVal.d(offset));
                    break;
                //创建上传任务
                case 280011:
                    // Order: the task is initialised before fileCount is written to its fileNumber
                    // attribute, and its parent is set to this uploader before command 70 hands it
                    // to the processor; the script then gets the object and the handler is called
                    // with it.
                    UploadTaskObject newObj = new UploadTaskObject();
                    newObj.initTask();
                    DomUtils.setAttribute(newObj.uploadDef, "fileNumber", String.valueOf(newObj.fileCount));

                    newObj.task.setParent(this);
                    byte cmdCreateTask = 70;
                    ScriptBridge.processor.processCmd(null, cmdCreateTask, newObj);
                    retVal.a(offset, newObj);
                    invokeCallback(newObj);
                    break;
                case 280012:
                    // The block size is shifted right by 10 before it is reported, so 65536 is
                    // reported as 64.
                    retVal.a(offset, (double) (UploadManager.getBlockSize() >> 10));
                    break;
                case 280013:
                    // The script number is cast to int and passed to setBlockSize without
                    // shifting.
                    UploadManager.setBlockSize((int) retVal.d(offset));
                    break;
                default:
                    super.evalNative(id, retVal, offset, length);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //抛出回调事件
    public void invokeCallback(Object data) {
        // Arguments 0 and 1 are the source from command 42, 2 is the handler itself and 3 is the
        // data.
        if (this.callback != null) {
            byte cmd = 42;
            this.source = ScriptBridge.processor.processSrc(cmd, null, null, this, null);

            b_2 args = new b_2();
            args.a(0, this.source);
            args.a(1, this.source);
            args.a(2, this.callback);
            args.a(3, data);
            callback.a(args, 1, 1);
        }
    }

    //回调事件
    @Override
    public Object call(Object data) {
        // data must be an Object[] whose element 1 is an UploadTaskObject. Element 0 is a String[]
        // of {state, result code}, or a String that is either "responseData" followed by a payload
        // or a bare state number. Any other value only triggers the notify dispatch. While
        // task.state is negative, a non-negative incoming state returns at once, with no dispatch
        // and no save. For example, with state -1, "2" is dropped and "-2" is applied.
        boolean notify = false;
        if (data instanceof Object[]) {
            Object[] args = (Object[]) data;

            UploadTaskObject task = (UploadTaskObject) args[1];

            boolean bool = false;
            if (args[0] instanceof String[]) {
                String[] past = (String[]) args[0];
                if (task.state < 0) {
                    if (Integer.parseInt(past[0]) >= 0) {
                        return null;
                    } else {
                        if (task.state != Integer.parseInt(past[0])) {
                            bool = true;
                        }
                    }
                } else {
                    if (task.state != Integer.parseInt(past[0])) {
                        bool = true;
                    }
                }
                if (bool) {
                    task.state = Integer.parseInt(past[0]);
                }
                // Integer.parseInt throws on non-numeric text, and nothing in call catches it.
                task.resultCode = Integer.parseInt(past[1]);
            }

            if (args[0] instanceof String) {
                String key = (String) args[0];
                if (key.startsWith("responseData")) {
                    // For example, "responseDataOK" stores "OK"; this branch leaves notify false,
                    // so only the save below follows.
                    task.responseData = key.substring("responseData".length());
                } else {
                    if (task.state < 0) {
                        // With a negative state this parse is strict and throws out of call
                        // on a non-numeric string. Elsewhere, parseInt maps such a string to -1.
                        if (Integer.parseInt((String) args[0]) >= 0) {
                            return null;
                        } else {
                            if (task.state != StringUtils.parseInt((String) args[0], -1)) {
                                bool = true;
                            }
                        }
                    } else {
                        if (task.state != StringUtils.parseInt((String) args[0], -1)) {
                            bool = true;
                        }
                    }

                    if (bool) {
                        task.state = StringUtils.parseInt((String) args[0], -1);
                    }
                    notify = true;
                }
            } else {
                // This covers the String[] form as well, so a state and result-code update is
                // always dispatched.
                notify = true;
            }

            if (notify) {
                StorageTools.dispatchCommand(null, this, 17, task);
            }

            // -2 is rewritten to -3 and dispatched again; because -3 is negative, later
            // non-negative states for this task are ignored.
            if (task.state == -2) {
                task.state = -3;
                StorageTools.dispatchCommand(null, this, 17, task);
            }
            // Runs after every update that reaches this point, including response-data updates.
            UploadManager.saveUploadXml();
        }
        return null;
    }

    //描述
    public String toString() {
        return "[object Uploader]";
    }

    //回收
    public void dispose() {
        super.dispose();
    }

}
