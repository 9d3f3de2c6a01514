/*
 * Connects a scripted object to a platform service through PlatformUtil2. Script calls arrive in
 * evalNative by numeric id. Start empties six stored image paths and sends service request 1; the
 * image getters read those same keys back, and setAppKey sends request 2. Display switches and a
 * verify switch are held as instance fields and exposed through plain getters. A callback, and the
 * window fetched when that callback is set, are later packed into a b_2 by onResult. getInstance
 * creates one shared instance lazily.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_ISIDCard extends g{
    /**
     * Ids reach evalNative through the names registered in _PROTOTYPE. ID_SET_ONRESULT is one
     * above ID_ONRESULT, and evalNative handles both.
     */
    public static final int ID_INIT = 970000;
    public static final int ID_START = 970001;
    public static final int ID_SET_ONRESULT = 970004;
    public static final int ID_ONRESULT = 970003;
    public static final int ID_GET_IMAGE = 970005;
    public static final int ID_SET_APP_KEY = 970006;
    public static final int ID_GET_HEAD_IMAGE = 970007;
    public static final int ID_GET_ID_NUMBER_IMAGE = 970008;
    public static final int ID_GET_ID_PLATE_NO = 970009;
    public static final int ID_GET_ID_VIN = 970010;
    public static final int ID_GET_ID_ENGINE_NO = 970011;
    public static final int ID_MODIFYENABLE = 970012;

    public static final int ID_HIDE_ADDRESS = 970013;
    public static final int ID_HIDE_LABEL_TYPE = 970014;
    public static final int ID_HIDE_CHARACTER = 970015;
    public static final int ID_HIDE_LABEL_MODEL = 970016;
    public static final int ID_HIDE_ISSUE_DATE = 970017;


    /**
     * Pairs each script-visible name with an id and a number. OnResult is given -1 where the
     * others give 0 or 1. Names and constants differ in places: for example, IDNumberImage maps to
     * ID_GET_ID_NUMBER_IMAGE.
     */
    public static final g _PROTOTYPE = new g(
            g.OBJECT_PROTOTYPE)
            .addNative("OnResult", ID_ONRESULT, -1)
            .addNative("Start", ID_START, 1)
            .addNative("GetImage",ID_GET_IMAGE, 0)
            .addNative("setAppKey",ID_SET_APP_KEY, 1)
            .addNative("GetHeadImage",ID_GET_HEAD_IMAGE, 0)
            .addNative("IDNumberImage",ID_GET_ID_NUMBER_IMAGE, 0)
            .addNative("PlateNoImage",ID_GET_ID_PLATE_NO, 0)
            .addNative("VINImage",ID_GET_ID_VIN, 0)
            .addNative("EngineNoImage",ID_GET_ID_ENGINE_NO, 0)
            .addNative("modifyEnable",ID_MODIFYENABLE, 1)
            .addNative("hideAddress",ID_HIDE_ADDRESS, 0)
            .addNative("hideLabelType",ID_HIDE_LABEL_TYPE, 0)
            .addNative("hideCharacter",ID_HIDE_CHARACTER, 0)
            .addNative("hideLabelModel",ID_HIDE_LABEL_MODEL, 0)
            .addNative("hideIssueDate",ID_HIDE_ISSUE_DATE, 0)
            ;

    /**
     * Holds the object that getInstance hands out. The constructor is public, so other instances
     * can still exist, each with its own flags and callback.
     */
    private static DHS_ISIDCard instance = null;

    /**
     * Set in ID_SET_ONRESULT at the same moment as mOnResult, and placed in the first two slots by
     * onResult.
     */
    private Object window = null;
    /**
     * Stays null until ID_SET_ONRESULT runs; while it is null, onResult does nothing.
     */
    private f mOnResult = null;

    /**
     * Only ID_MODIFYENABLE changes this, and it can set either value.
     */
    private boolean isVerifyResult = false;
    /**
     * These five flags start false and are only ever set to true, each by its matching hide* call.
     * Nothing in this class clears them, so once set they stay true for the life of the instance.
     */
    private boolean isShowAddress = false;
    private boolean isShowLabelType = false;
    private boolean isShowCharacter = false;
    private boolean isShowLabelModel = false;
    private boolean isShowIssueDate = false;

    public DHS_ISIDCard() {
        super(_PROTOTYPE);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call; it
     * is never replaced.
     */
    public static DHS_ISIDCard getInstance() {
        if (instance == null) {
            instance = new DHS_ISIDCard();
        }
        return instance;
    }

    @Override
    public void evalNative(int id, b_2 args, int offset, int dot) {
        switch (id) {
            case ID_START:
                // clear the image paths of the previous recognition
                PlatformUtil2.putPref("HHidcard4ahPath", "");
                PlatformUtil2.putPref("HHidcard4ahHeadPath", "");
                PlatformUtil2.putPref("HHidcard4ahIDNumberPath", "");
                PlatformUtil2.putPref("HHidcard4ahPlateNoPath", "");
                PlatformUtil2.putPref("HHidcard4ahVinPosPath", "");
                PlatformUtil2.putPref("HHidcard4ahEngineNoPath", "");
                // Service request 1 receives the int at offset + 2, turned into text by
                // concatenation (3 becomes "3"), and the result of invokeService is stored at
                // offset. The keys are emptied first so the getters below return empty strings,
                // not the previous run's paths, until new ones are stored.
                args.a(offset, PlatformUtil2.invokeService(1, new String[]{"" + args.b(offset + 2)},this));
                break;
            // Takes no value and only raises the flag that isShowAddress returns; the four cases
            // below work the same way for their own flags.
            case ID_HIDE_ADDRESS:
                this.isShowAddress = true;
                break;
            case ID_HIDE_LABEL_TYPE:
                this.isShowLabelType = true;
                break;
            case ID_HIDE_CHARACTER:
                this.isShowCharacter = true;
                break;
            case ID_HIDE_LABEL_MODEL:
                this.isShowLabelModel = true;
                break;
            case ID_HIDE_ISSUE_DATE:
                this.isShowIssueDate = true;
                break;
            case ID_SET_ONRESULT:
                // The window is fetched again each time a callback is set, so onResult uses the
                // window from the most recent ID_SET_ONRESULT.
                window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
                // A null value passes the cast and turns onResult into a no-op. Any value that is
                // not an f throws ClassCastException here.
                mOnResult = (f)args.e(offset);
                break;
            case ID_ONRESULT:
                args.a(offset, mOnResult);
                break;
            case ID_GET_IMAGE:
                // Returns whatever is stored under the key; ID_START resets it to an empty string.
                args.a(offset, PlatformUtil2.getPref("HHidcard4ahPath"));
                break;
            case ID_SET_APP_KEY:
                // Request 2 gets a one-element array holding the string at offset + 2, and, like
                // ID_START, this object is passed along.
                args.a(offset, PlatformUtil2.invokeService(2, new String[]{args.f(offset + 2)},this));
                break;
            case ID_GET_HEAD_IMAGE:
                args.a(offset, PlatformUtil2.getPref("HHidcard4ahHeadPath"));
                break;
            case ID_GET_ID_NUMBER_IMAGE:
                args.a(offset, PlatformUtil2.getPref("HHidcard4ahIDNumberPath"));
                break;
            case ID_GET_ID_PLATE_NO:
                args.a(offset, PlatformUtil2.getPref("HHidcard4ahPlateNoPath"));
                break;
            case ID_GET_ID_VIN:
                args.a(offset, PlatformUtil2.getPref("HHidcard4ahVinPosPath"));
                break;
            case ID_GET_ID_ENGINE_NO:
                args.a(offset, PlatformUtil2.getPref("HHidcard4ahEngineNoPath"));
                break;
            case ID_MODIFYENABLE:
                // The value is read as a boolean from offset + 2, so a script can also switch it
                // back off.
                this.isVerifyResult = args.a(offset + 2);
                break;
            default:
                // Ids not handled here, ID_INIT among them, go to the superclass.
                super.evalNative(id, args, offset, dot);
        }
    }

    public boolean isVerifyResult() {
        return isVerifyResult;
    }

    public boolean isShowAddress() {
        return isShowAddress;
    }

    public boolean isShowLabelType() {
        return isShowLabelType;
    }

    public boolean isShowCharacter() {
        return isShowCharacter;
    }

    public boolean isShowLabelModel() {
        return isShowLabelModel;
    }

    public boolean isShowIssueDate() {
        return isShowIssueDate;
    }

    /**
     * Puts window into slots 0 and 1, the callback into 2, type into 3 and data into 4, then hands
     * the b_2 to mOnResult with 1 and 2. With no callback set, the result is dropped.
     */
    public void onResult(int type, String data) {
        if (mOnResult != null) {
            b_2 args = new b_2();
            args.a(0, window);
            args.a(1, window);
            args.a(2, mOnResult);
            args.a(3, type);
            args.a(4, data);
            mOnResult.a(args, 1, 2);
        }
    }
}
