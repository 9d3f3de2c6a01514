/*
 * Routes a fixed set of script-callable commands to PlatformUtil2.anySignCommand through one
 * shared object. evalNative switches on the ID constants and fills in defaults for string
 * arguments read from args. It packs them into a String array, passes that with a command number
 * and this instance, and writes the returned boolean back through args.a at offset. Three handler
 * fields are stored by the setter IDs, and each setter also refreshes window from
 * ScriptBridge.processor. The public onResult, onResultText and onResultImgPath methods push
 * values into those handlers and do nothing until the matching setter has run.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_AnySign extends g
{
    /** 实例 **/
    private static DHS_AnySign instance = null;

    /**
     * Consecutive IDs 870000 to 870024 that evalNative switches on. The numbers passed on to
     * anySignCommand are a separate scheme and do not follow this order: ID_PLAYAUDIO sends 18 and
     * ID_UPLOAD sends 12.
     */
    public static final int ID_INITANYSIGN = 870000;
    public static final int ID_SIGN_RULE = 870001;
    public static final int ID_SIGN_XYZ = 870002;
    public static final int ID_SIGN_KEYWORD = 870003;
    public static final int ID_SIGN_AND_TAKEPIC = 870004;
    public static final int ID_ANNOTATE = 870005;
    public static final int ID_TAKEPICTURE = 870006;
    public static final int ID_PICTURE_PREVIEW = 870007;
    public static final int ID_PICTURE_DELETE = 870008;
    public static final int ID_TAKEAUDIO_START = 870009;
    public static final int ID_TAKEAUDIO_STOP = 870010;
    public static final int ID_PLAYAUDIO = 870011;
    public static final int ID_PHOTO_EVIDENCE = 870012;
    public static final int ID_AUDIO_EVIDENCE = 870013;
    public static final int ID_ISREADYTOUPDATA = 870014;
    public static final int ID_GET_DATA = 870015;
    public static final int ID_RESETAPI = 870016;
    public static final int ID_UPLOAD = 870017;
    public static final int ID_ONRESULT = 870018;
    public static final int ID_SET_ONRESULT = 870019;
    public static final int ID_ONRESULT_TEXT = 870020;
    public static final int ID_SET_ONRESULT_TEXT = 870021;
    public static final int ID_ONRESULT_IMG_PATH = 870022;
    public static final int ID_SET_ONRESULT_IMG_PATH =870023 ;
    public static final int ID_SET_CHANNEL = 870024;

    /**
     * Native prototype.
     */
    public static final g _PROTOTYPE = new g(OBJECT_PROTOTYPE)
            .addNative("onResult", ID_ONRESULT, -1)
            .addNative("onResultText", ID_ONRESULT_TEXT, -1)
            .addNative("onResultImgPath", ID_ONRESULT_IMG_PATH, -1)
            .addNative("initAnySign", ID_INITANYSIGN, 0)
            .addNative("sign_rule", ID_SIGN_RULE, 2)
            .addNative("sign_xyz", ID_SIGN_XYZ, 0)
            .addNative("sign_keyword", ID_SIGN_KEYWORD, 0)
            .addNative("sign_and_takePic", ID_SIGN_AND_TAKEPIC, 2)
            .addNative("annotate", ID_ANNOTATE, 7)
            .addNative("takePicture", ID_TAKEPICTURE, 0)
            .addNative("picture_preview", ID_PICTURE_PREVIEW, 0)
            .addNative("picture_delete", ID_PICTURE_DELETE, 0)
            .addNative("takeAudio_start", ID_TAKEAUDIO_START, 0)
            .addNative("takeAudio_stop", ID_TAKEAUDIO_STOP, 0)
            .addNative("playAudio", ID_PLAYAUDIO, 0)
            .addNative("photo_evidence", ID_PHOTO_EVIDENCE, 0)
            .addNative("audio_evidence", ID_AUDIO_EVIDENCE, 0)
            .addNative("isReadyToUpdata", ID_ISREADYTOUPDATA, 0)
            .addNative("get_data", ID_GET_DATA, 0)
            .addNative("resetApi", ID_RESETAPI, 0)
            .addNative("upload", ID_UPLOAD, 0)
            .addNative("setChannel", ID_SET_CHANNEL, 1);



    /**
     * Value from ScriptBridge.processor.processSrc, replaced whenever any of the three handler
     * setters runs. It is passed at positions 0 and 1 of every callback argument list and stays
     * null until a setter has run.
     */
    private Object window = null;
    
    /**
     * Stored by ID_SET_ONRESULT and returned by ID_ONRESULT; onResult skips the call while it is
     * null.
     */
    private f mOnResult = null;
    
    /**
     * Stored by ID_SET_ONRESULT_TEXT and returned by ID_ONRESULT_TEXT; onResultText does nothing
     * while it is null.
     */
    private f mOnResultText = null;
    
    /**
     * Stored by ID_SET_ONRESULT_IMG_PATH and returned by ID_ONRESULT_IMG_PATH; onResultImgPath
     * does nothing while it is null.
     */
    private f mOnResultImgPath = null;
    
    /**
     * Logs every call at level V, creates the shared instance only when none exists yet, and
     * returns that same object on later calls.
     */
    public static DHS_AnySign getInstance(){
        MscLogger.logAtLevel("yz", "DHS_AnySign getInstance", "V");
        if (instance == null) {
            instance = new DHS_AnySign();
        }
        
        return instance;
    }
    
    /**
     * The constructor is public, so separate instances can also be built; they hold their own
     * handlers and window, apart from the getInstance one.
     */
    public DHS_AnySign() {
        super(_PROTOTYPE);
    }
    
    
    // anySignCommand 的第一个参数为 AnySign 命令编号
    @Override
    public void evalNative(int id, b_2 args, int offset, int length) {
        // Command cases read string arguments from offset + 2 upward and write anySignCommand's
        // boolean back at offset. Getter cases write a stored handler at offset, and setter cases
        // read the handler from offset. Any ID without a case goes to the superclass.
        switch (id) {
        
        case ID_INITANYSIGN:{
            MscLogger.log("yz", " ID_INITANYSIGN  进入ID_INITANYSIGN");
     
            // Command 1 with a null parameter array; this instance goes along as the third
            // argument, as in every command case.
            boolean platform = PlatformUtil2.anySignCommand(1, null, this);
            args.a(offset, platform);
        }
        
            break;
            
        case ID_SIGN_RULE:{
                    
            // Each value falls back to a default when it is null, the literal string "null", or
            // equal to the method name "sign_rule". With all three absent, params becomes
            // {"1000012", "投保人签章", "false"}, sent as command 2.
            String reflaction = args.f(offset + 2);
            if (reflaction == null || reflaction.equals("null")
                    || reflaction.equals("sign_rule")) {
                reflaction = "1000012";
            }
            
            String mark_flag = args.f(offset + 3);
            if(mark_flag == null || mark_flag.equals("null")
                    || mark_flag.equals("sign_rule")){
                mark_flag = "投保人签章";
            }
            
            String isNeedTimeAndAddsr = args.f(offset + 4);
            if (isNeedTimeAndAddsr == null || isNeedTimeAndAddsr.equals("null")
                    || isNeedTimeAndAddsr.equals("sign_rule")) {
                isNeedTimeAndAddsr = "false";
            } 
            
            
            String[] params = new String[] {reflaction,mark_flag,isNeedTimeAndAddsr};
            boolean platform = PlatformUtil2.anySignCommand(2, params, this);
            
            args.a(offset, platform);
        }
        
            break;
        case ID_SIGN_XYZ:
        {
            // Command 3, with no parameters read.
            boolean platform = PlatformUtil2.anySignCommand(3, null, this);
            args.a(offset, platform);
        }
        
            break;
            
        case ID_SIGN_KEYWORD:{
            // Same fallback rule as sign_rule, matched against "sign_keyword" here. Only two
            // values are read, and they are sent as command 4.
            String reflaction = args.f(offset + 2);
            if (reflaction == null || reflaction.equals("null")
                    || reflaction.equals("sign_keyword")) {
                reflaction = "1000012";
            }
            
            String mark_flag = args.f(offset + 3);
            if (mark_flag == null || mark_flag.equals("null")
                    || mark_flag.equals("sign_keyword")) {
                mark_flag = "投保人签章";
            }
            
            String[] params = new String[] {reflaction,mark_flag};
            boolean platform = PlatformUtil2.anySignCommand(4, params, this);
            
            args.a(offset, platform);
        }
            break;
        case ID_SIGN_AND_TAKEPIC:
           { String reflaction = args.f(offset + 2);
            // Same two-value fallback, matched against "sign_and_takePic", and sent as command 5.
            if (reflaction == null || reflaction.equals("null")
                    || reflaction.equals("sign_and_takePic")) {
                reflaction = "1000012";
            }
            
            String mark_flag = args.f(offset + 3);
            if (mark_flag == null || mark_flag.equals("null")
                    || mark_flag.equals("sign_and_takePic")) {
                mark_flag = "投保人签章";
            }
            
            String[] params = new String[] {reflaction,mark_flag};
            boolean platform = PlatformUtil2.anySignCommand(5, params, this);
            
            args.a(offset, platform);
        }
            break;
        case ID_ANNOTATE:
            {
            // Reads seven values from offset + 2 to offset + 8. Each falls back to its own default
            // when it is null, "null" or "annotate"; word falls back to a single space rather than
            // to an empty string.
            String isNeedTimeAndAddsr = args.f(offset + 2);
            if (isNeedTimeAndAddsr == null || isNeedTimeAndAddsr.equals("null")
                    || isNeedTimeAndAddsr.equals("annotate")) {
                isNeedTimeAndAddsr = "false";
            }
            
            String word = args.f(offset + 3);
            if (word == null || word.equals("null")|| word.equals("annotate")) {
                word = " ";
            }
        
            String word_width = args.f(offset + 4);
            if (word_width == null || word_width.equals("null")
                    || word_width.equals("annotate")) {
                word_width = "12";
            }
            
            

            String word_font = args.f(offset + 5);
            if (word_font == null || word_font.equals("null")
                    || word_font.equals("annotate")) {
                word_font = "35";
            }
            
            String word_withe = args.f(offset + 6);
            if (word_withe == null || word_withe.equals("null")
                    || word_withe.equals("annotate")) {
                word_withe = "35";
            }
            
            String reflaction = args.f(offset + 7);
            if (reflaction == null || reflaction.equals("null")
                    || reflaction.equals("annotate")) {
                reflaction = "1000012";
            }
            
            String mark_flag = args.f(offset + 8);
            if (mark_flag == null || mark_flag.equals("null")
                    || mark_flag.equals("annotate")) {
                mark_flag = "投保人签章";
            }
            
            // params keeps the read order, isNeedTimeAndAddsr first and mark_flag last, and goes
            // out as command 6.
            String[] params = new String[] {isNeedTimeAndAddsr,word,word_width,word_font,word_withe,reflaction,mark_flag};
            boolean platform = PlatformUtil2.anySignCommand(6, params, this);
            args.a(offset, platform);
                
            }
            break;
        case ID_TAKEPICTURE:{
            // Two-value fallback matched against "takePicture", sent as command 7.
            String reflaction = args.f(offset + 2);
            if (reflaction == null || reflaction.equals("null")
                    || reflaction.equals("takePicture")) {
                reflaction = "1000012";
            }
 
            String mark_flag = args.f(offset + 3);
            if (mark_flag == null || mark_flag.equals("null")
                    || mark_flag.equals("takePicture")) {
                mark_flag = "投保人签章";
            }
            
            String[] params = new String[] {reflaction,mark_flag};
            boolean platform = PlatformUtil2.anySignCommand(7, params, this);
            args.a(offset, platform);
        }
            break;
        case ID_PICTURE_PREVIEW:
            // These unbraced cases share one switch scope in Java, which is why each needs its own
            // local name (platform, platform2 … platform9). Their fixed numbers are: preview 8,
            // delete 9, audio start 10, audio stop 11, play 18, photo evidence 13, audio evidence
            // 14, ready check 15 and get data 16.
            boolean platform = PlatformUtil2.anySignCommand(8, null, this);
            args.a(offset, platform);
            break;
        case ID_PICTURE_DELETE:
            boolean platform2 = PlatformUtil2.anySignCommand(9, null, this);
            args.a(offset, platform2);
            break;
        case ID_TAKEAUDIO_START:
            boolean platform3 = PlatformUtil2.anySignCommand(10, null, this);
            args.a(offset, platform3);
            break;
        case ID_TAKEAUDIO_STOP:
            boolean platform4 = PlatformUtil2.anySignCommand(11, null, this);
            args.a(offset, platform4);
            break;
        case ID_PLAYAUDIO:
            boolean platform5 = PlatformUtil2.anySignCommand(18, null, this);
            args.a(offset, platform5);
            break;
        case ID_PHOTO_EVIDENCE:
            boolean platform6 = PlatformUtil2.anySignCommand(13, null, this);
            args.a(offset, platform6);
            break;
        case ID_AUDIO_EVIDENCE:
           boolean platform7 = PlatformUtil2.anySignCommand(14, null, this);
            args.a(offset, platform7);
            break;
        case ID_ISREADYTOUPDATA:
            boolean platform8 = PlatformUtil2.anySignCommand(15, null, this);
            args.a(offset, platform8);
            break;
        case ID_GET_DATA:
            boolean platform9 = PlatformUtil2.anySignCommand(16, null, this);
            args.a(offset, platform9);
            break;
        case ID_RESETAPI:{

             // Command 17, with no parameters.
             boolean platform11 = PlatformUtil2.anySignCommand(17, null, this);
            args.a(offset, platform11);  
        }
            break;
        case ID_UPLOAD:{
             // Command 12, with no parameters.
             boolean platform12 = PlatformUtil2.anySignCommand(12, null, this);
             args.a(offset, platform12);
        }break;
        case ID_ONRESULT:{
            // Writes the stored handler back at offset, null if no setter has run.
            args.a(offset, this.mOnResult);
        }
            break;
        case ID_SET_ONRESULT:
        {
            // window is refreshed before the handler is stored, and all three setters do this.
            // Whichever setter ran last decides the window that every callback receives.
            window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
            mOnResult = (f) args.e(offset);
        }
            break;
        case ID_ONRESULT_TEXT:{
            args.a(offset, this.mOnResultText);
        }
            break;
        case ID_SET_ONRESULT_TEXT:{
            window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
            mOnResultText = (f) args.e(offset);
        }
            break;
        case ID_ONRESULT_IMG_PATH:{
            args.a(offset, this.mOnResultImgPath);
        }
            break;
        case ID_SET_ONRESULT_IMG_PATH:{
            window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
            mOnResultImgPath = (f) args.e(offset);
        }
            break;
        case ID_SET_CHANNEL:{
            // No fallback here: a null channel goes into params unchanged and is sent as command
            // 20.
            String channel = args.f(offset + 2);
            
            String[] params = new String[] {channel};
            boolean platform10 = PlatformUtil2.anySignCommand(20, params, this);
            args.a(offset, platform10);
        }
            break;

        default:
            super.evalNative(id, args, offset, length);
            break;
        }
    }
    
    
    /** js 回调  **/
    public void onResult(String type,String path){
        // Position 0 and position 1 both get window, 2 gets the handler itself, and 3 and 4 get
        // type and path. The final 2 in the call matches the two values placed from index 3 on.
        if (mOnResult != null) {
            MscLogger.log("msc", "mscAnySign OnResult1 ");
            b_2 callArgs = new b_2();
            callArgs.a(0, window);
            callArgs.a(1, window);
            callArgs.a(2, mOnResult);
            callArgs.a(3, type);
            callArgs.a(4, path);
            mOnResult.a(callArgs, 1, 2);
            MscLogger.log("msc", "mscAnySign OnResult1 ");
        }
    }
 
    /**
     * Same layout as onResult with one value at index 3, so the call passes 1.
     */
    public void onResultText(String text){
        if (mOnResultText != null) {
            MscLogger.log("msc", "mscAnySign OnResult2 ");
            b_2 callArgs = new b_2();
            callArgs.a(0, window);
            callArgs.a(1, window);
            callArgs.a(2, mOnResultText);
            callArgs.a(3, text);
            mOnResultText.a(callArgs, 1, 1);
            MscLogger.log("msc", "mscAnySign OnResult2 ");
        }
    }
    
    
    /**
     * Same layout with imgPath as the only value after the handler, hence the count 1.
     */
    public void onResultImgPath(String imgPath){
        if (mOnResultImgPath != null) {
            MscLogger.log("msc", "mscAnySign OnResult3 ");
            b_2 callArgs = new b_2();
            callArgs.a(0, window);
            callArgs.a(1, window);
            callArgs.a(2, mOnResultImgPath);
            callArgs.a(3, imgPath);
            mOnResultImgPath.a(callArgs, 1, 1);
            MscLogger.log("msc", "mscAnySign OnResult3 ");
        }
    }
    

}
