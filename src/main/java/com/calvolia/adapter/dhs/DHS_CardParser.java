/*
 * Drives a parse of one image through PlatformUtil2 from script. ID_INIT passes a key to
 * initCardParser once, ID_SETIMAGE stores a resolved path, and ID_START hands this object and the
 * stored path to startCardParse. onResult forwards a result code and text to the handler stored by
 * ID_SET_ONRESULT. Start uses whatever path is stored when it runs, so SetImage must come first
 * for that path to be used.
 */
package com.calvolia.adapter.dhs;

import android.text.TextUtils;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.StorageTools;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

/**
 * @description : 名片识别
 */
public class DHS_CardParser extends g {

    /** 初始化CardParser **/
    public static final int ID_INIT_CARDPARSER = 600000;

    /** 设置名片图片路径 **/
    public static final int ID_SETIMAGE = 600001;

    /** 开始识别名片 **/
    public static final int ID_START = 600002;

    /** 获取识别结果回调 **/
    public static final int ID_ONRESULT = 600003;

    /** 设置识别结果回调 **/
    public static final int ID_SET_ONRESULT = 600004;

    /** 初始化 **/
    public static final int ID_INIT = 600005;

    /**
     * Becomes true after the first init with a non-empty key and is never reset, so initCardParser
     * runs at most once per instance.
     */
    private boolean hasInit = false;

    private Object window = null;

    private String mCardPath = null;

    private f mOnResult = null;
    
    private String cardKey;
    
    /**
     * Native prototype.
     */
    public static final g _PROTOTYPE = new g(OBJECT_PROTOTYPE)
            .addNative("init", ID_INIT, 1)
            .addNative("SetImage", ID_SETIMAGE, 1)
            .addNative("Start", ID_START, 0)
            .addNative("OnResult", ID_ONRESULT, -1);

    public DHS_CardParser() {
        super(_PROTOTYPE);
    }
    
    @Override
    public void evalNative(int id, b_2 args, int offset, int length) {
        switch (id) {
        case ID_INIT:
        {
            // cardKey is overwritten on every init, even when empty or after initialisation. For
            // example, init("A") then init("B") initialises with A, but getCardKey later returns
            // B.
            cardKey=args.f(offset + 2);
            if (!TextUtils.isEmpty(cardKey) && !hasInit) {
                PlatformUtil2.initCardParser(cardKey);
                hasInit = true;
            }
        }
            break;
        case ID_SETIMAGE:
            this.mCardPath = args.f(offset + 2);
            // Empty paths are stored as null; others go through StorageTools.resolvePath before
            // being kept.
            if (!StringUtils.isEmpty(mCardPath)) {
                mCardPath = StorageTools.resolvePath(mCardPath);
            } else {
                mCardPath = null;
            }
            break;
        case ID_START:
            // Passes mCardPath as stored, which is null if SetImage has not run or was given an
            // empty value.
            PlatformUtil2.startCardParse(this, mCardPath);
            break;
        case ID_ONRESULT:
            args.a(offset, this.mOnResult);
            break;
        case ID_SET_ONRESULT:
            // window is refreshed before the handler is stored, and onResult passes that window
            // back.
            window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
            mOnResult = (f) args.e(offset);
            break;
        default:
            super.evalNative(id, args, offset, length);
            break;
        }
    }

    public void onResult(int resultCode, String text) {
        // Skipped until a handler is set; window goes at 0 and 1, the handler at 2, and resultCode
        // and text at 3 and 4, with 2 as the count.
        if (mOnResult != null) {
            b_2 callArgs = new b_2();
            callArgs.a(0, window);
            callArgs.a(1, window);
            callArgs.a(2, mOnResult);
            callArgs.a(3, resultCode);
            callArgs.a(4, text);
            mOnResult.a(callArgs, 1, 2);
        }
    }
    
    /**
     * Returns the last key given to init, which may be empty or null.
     */
    public String getCardKey(){
        return cardKey;
    }
    
}
