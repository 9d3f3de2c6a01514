/*
 * Drives a printer plugin from script. init loads JQPrinterManager through PluginLoader and
 * initializes it with the platform context. Each printing command then turns its arguments into a
 * command code and a payload for Plugin.process. The codes are the byte constants converted to
 * strings, and text, barcode and graphic jobs are wrapped in the nested parameter classes. Every
 * command depends on the plugin field, so init must run first, and only open stores the plugin's
 * reply.
 */
package com.calvolia.adapter.dhs;

import android.text.TextUtils;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class DHS_JQPrinter extends g {

    /**
     * These are script ids. The byte constants below are separate codes sent to the plugin: for
     * example, ID_OPEN 920008 is sent as "8".
     */
    public static final int ID_INIT = 920000;
    public static final int ID_SETREMOTEDEVICENAME = 920001;
    public static final int ID_SETREMOTEDEVICEADDRESS = 920002;
    public static final int ID_SCAN = 920003;
    public static final int ID_NOTETEXT = 920004;
    public static final int ID_NOTEBARCODE1D = 920005;
    public static final int ID_NOTEGRAPHIC = 920006;
    public static final int ID_NOTEFEED = 920007;
    public static final int ID_OPEN = 920008;
    public static final int ID_CLOSE = 920009;

    /**
     * Each code goes through String.valueOf before the process call, so NOTEFEED travels as "6".
     */
    public static final byte SETREMOTEDEVICENAME = 0;
    public static final byte SETREMOTEDEVICEADDRESS = 1;
    public static final byte SCAN = 2;
    public static final byte NOTETEXT = 3;
    public static final byte NOTEBARCODE1D = 4;
    public static final byte NOTEGRAPHIC = 5;
    public static final byte NOTEFEED = 6;
    public static final byte OPEN = 8;
    public static final byte CLOSE = 9;

    /**
     * For noteText the registered number is 9, and its handler reads the nine values from offset +
     * 2 through offset + 10.
     */
    public static final g _PROTOTYPE = new g(
            g.OBJECT_PROTOTYPE)
            .addNative("init",ID_INIT,0)
            .addNative("setRemoteDeviceName",ID_SETREMOTEDEVICENAME,1)
            .addNative("setRemoteDeviceAddress",ID_SETREMOTEDEVICEADDRESS,1)
            .addNative("scan",ID_SCAN,0)
            .addNative("noteText",ID_NOTETEXT,9)
            .addNative("noteBarcode1d",ID_NOTEBARCODE1D,4)
            .addNative("noteGraphic",ID_NOTEGRAPHIC,3)
            .addNative("noteFeed",ID_NOTEFEED,2)
            .addNative("open",ID_OPEN,0)
            .addNative("close",ID_CLOSE,0)
            ;

    /**
     * Null until ID_INIT runs, and still null if loading fails. The other cases call process on it
     * without a null check.
     */
    private Plugin jqPrinter;

    public DHS_JQPrinter() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 args, int offset, int dot) {
        switch (id){
            case ID_INIT:
                // Calling init again replaces the current plugin with a freshly loaded one.
                jqPrinter = getJqPrinter();
                break;
            case ID_SETREMOTEDEVICENAME:
                // The string at offset + 2 is passed as is, even when it is empty.
                jqPrinter.process(String.valueOf(SETREMOTEDEVICENAME), args.f(offset + 2));
                break;
            case ID_SETREMOTEDEVICEADDRESS:
                jqPrinter.process(String.valueOf(SETREMOTEDEVICEADDRESS), args.f(offset + 2));
                break;
            case ID_SCAN:
                jqPrinter.process(String.valueOf(SCAN),null);
                break;
            case ID_NOTETEXT:
                noteText(args,offset);
                break;
            case ID_NOTEBARCODE1D:
                noteBarcode1d(args,offset);
                break;
            case ID_NOTEGRAPHIC:
                noteGraphic(args,offset);
                break;
            case ID_NOTEFEED:
                // The two booleans from offset + 2 and offset + 3 go into one array in that order.
                boolean isPaperCutter = args.a(offset + 2);
                boolean isFeed4Paper = args.a(offset + 3);
                jqPrinter.process(String.valueOf(NOTEFEED),new boolean[]{isPaperCutter,isFeed4Paper});
                break;
            case ID_CLOSE:
                jqPrinter.process(String.valueOf(CLOSE),null);
                break;
            case ID_OPEN:
                // Open is the one command whose process result is stored at offset; the others
                // discard theirs.
                args.a(offset,jqPrinter.process(String.valueOf(OPEN),null));
                break;
            default:
                super.evalNative(id, args, offset, dot);
                break;
        }
    }

    /**
     * Loads the plugin by class name and initializes it with PlatformUtil2.context. Any exception
     * is printed and swallowed. If loading fails, null is returned; if initialize throws, the
     * already created plugin is still returned, uninitialized.
     */
    private Plugin getJqPrinter() {
        Plugin jqPrinter = null;
        try {
            jqPrinter = (Plugin) PluginLoader.newInstance2("com.calvolia.adapter.dhs.plugin.JQPrinterManager");
            if(jqPrinter != null){
                jqPrinter.initialize(PlatformUtil2.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jqPrinter;
    }

    /**
     * Reads nine values from fixed positions, offset + 2 to offset + 10, and sends them as one
     * TextParameter. Unlike the barcode and graphic paths, it sends the command even when the text
     * is empty.
     */
    private void noteText(b_2 args, int offset){
        String text = args.f(offset + 2);
        int x = args.b(offset + 3);
        int fontSize = args.b(offset + 4);
        boolean isBold = args.a(offset + 5);
        boolean isReverse = args.a(offset + 6);
        boolean isUnderLine = args.a(offset + 7);
        int rotate = args.b(offset + 8);
        boolean isEnlargeWidth = args.a(offset + 9);
        boolean isEnlargeHeight = args.a(offset + 10);
        TextParameter parameter = new TextParameter(text,x,fontSize,isBold,isReverse,isUnderLine,rotate,isEnlargeWidth,isEnlargeHeight);
        jqPrinter.process(String.valueOf(NOTETEXT),parameter);
    }

    private void noteBarcode1d(b_2 args, int offset){
        String text = args.f(offset + 2);
        // TextUtils.isEmpty is true both for null and for a zero-length string, so in either case
        // no barcode command reaches the plugin and the later positions are not read.
        if (!TextUtils.isEmpty(text)){
            int x = args.b(offset + 3);
            int height = args.b(offset + 4);
            boolean isCharsePos = args.a(offset + 5);
            BarcodeParameter parameter = new BarcodeParameter(text,x,height,isCharsePos);
            jqPrinter.process(String.valueOf(NOTEBARCODE1D),parameter);
        }
    }

    private void noteGraphic(b_2 args, int offset){
        String imagePath = args.f(offset + 2);
        // The same rule applies to the image path: if it is null or empty, nothing is sent and
        // nothing past offset + 2 is read.
        if (!TextUtils.isEmpty(imagePath)){
            int x = args.b(offset + 3);
            GraphicParameter parameter = new GraphicParameter(imagePath,x);
            jqPrinter.process(String.valueOf(NOTEGRAPHIC),parameter);
        }
    }

    /**
     * Base class for the payloads, holding only x. It is private, while its subclasses are public.
     */
    private static class Parameter{
        public int x;

        public Parameter(int x) {
            this.x = x;
        }
    }

    /**
     * Payload for NOTETEXT. Its fields are public and filled once, by the constructor call in
     * noteText.
     */
    public static class TextParameter extends Parameter {
        public String text;
        public int fontSize;
        public boolean isBold;//是否加粗
        public boolean isReverse;//是否反白
        public boolean isUnderLine;//是否带下划线
        public int rotate;//旋转角度
        public boolean isEnlargeWidth;//是否横向扩大
        public boolean isEnlargeHeight;//是否纵向扩大

        public TextParameter(String text, int x, int fontSize, boolean isBold, boolean isReverse, boolean isUnderLine, int rotate, boolean isEnlargeWidth, boolean isEnlargeHeight) {
            super(x);
            this.text = text;
            this.fontSize = fontSize;
            this.isBold = isBold;
            this.isReverse = isReverse;
            this.isUnderLine = isUnderLine;
            this.rotate = rotate;
            this.isEnlargeWidth = isEnlargeWidth;
            this.isEnlargeHeight = isEnlargeHeight;
        }
    }

    /**
     * Payload for NOTEBARCODE1D, built only when the text is non-empty.
     */
    public static class BarcodeParameter extends Parameter{
        public String text;
        public int height;
        public boolean isCharsePos;

        public BarcodeParameter(String text, int x, int height, boolean isCharsePos) {
            super(x);
            this.text = text;
            this.height = height;
            this.isCharsePos = isCharsePos;
        }
    }

    /**
     * Payload for NOTEGRAPHIC, built only when the image path is non-empty.
     */
    public static class GraphicParameter extends Parameter{
        public String imagePath;

        public GraphicParameter(String imagePath, int x) {
            super(x);
            this.imagePath = imagePath;
        }
    }

}
