/*
 * A full-screen image annotation screen. The intent's "src" URLs reach PicEditView through a
 * static field, and that view fills the whole screen. One Paint owned here is reset by the options
 * menu for each tool: pen, highlighter, eraser or move. The view's mode and previousMode fields
 * record the active tool, so each picked colour is kept for its own tool. Stroke width is set in
 * two steps: tapping a list entry stores a pending width, and only OK applies it. Submit sends
 * earlier views from previousViews plus this view as form data to the first "action" URL.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.calvolia.settings.AppSettings;
import com.calvolia.config2.Strings;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.lcdui.UiManager;
import com.calvolia.util.StringUtils;

import java.util.Vector;

public class PicEditActivity  extends Activity implements  ColorPickerDialog.OnColorChangedListener{

	/**
	 * Both arrays are static, so they keep the values of the latest launch; srcUrls is also handed
	 * to PicEditView.urls.
	 */
	static String[] srcUrls;
	static String[] actionUrls;
	PicEditView drawView = null;
	public static int brushMode=0;
	/**
	 * strokeWidth is the applied width, and every tool switch re-applies it. pendingStrokeWidth
	 * only holds the dialog's choice until OK is pressed.
	 */
	public static float strokeWidth = 5;
	public static float pendingStrokeWidth = 5;
	/**
	 * Window target given to the request built in sendToPlatform.
	 */
	public static String linkTarget = "_blank";
	
    /**
     * Last colour saved for the pen (mode 0) and the highlighter (mode 1). Both stay 0 until a
     * colour is saved for that tool.
     */
    public int penColor;
    public int highlightColor;
    
    /**
     * Static and shared by all instances; its entries are submitted ahead of this activity's own
     * view.
     */
    public static Vector previousViews = new Vector();
    
    Matrix matrix = new Matrix();
    Matrix imageMatrix = new Matrix();
    PointF lastPoint = new PointF();
    PointF startPoint = new PointF();
    int startX = 0;
    int startY = 0;
    int toolIndex = 0;
    
	public Paint brushPaint;  //画笔
	public MaskFilter embossFilter; //浮凸效果
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, which requestWindowFeature needs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        srcUrls = intent.getStringArrayExtra("src");
        actionUrls = intent.getStringArrayExtra("action");
        // The URLs are set before the view is built.
        PicEditView.urls = srcUrls;
        drawView = new PicEditView(this);
        setContentView(drawView);
        // Copies the view's current image matrix values into this activity's own Matrix.
        imageMatrix.set(drawView.getImageMatrix());
        drawView.layoutImage(true,false);
        drawView.invalidate();

        // The paint starts 12 px wide, but strokeWidth starts at 5. The first tool pick or OK in
        // the width dialog drops it to strokeWidth.
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);  //设置抗锯齿功能
        brushPaint.setDither(true);
        brushPaint.setColor(0xFFFF0000);  //设置画笔的颜色为红色
        brushPaint.setStyle(Style.STROKE);  //设置画笔风格：空心
        brushPaint.setStrokeJoin(Paint.Join.ROUND);  //设置画笔的连接风格：结合处为圆形
        brushPaint.setStrokeCap(Paint.Cap.ROUND);  //设置画笔的样式
        brushPaint.setStrokeWidth(12);//设置画笔宽度
        //初始化浮雕对象的光源和光照强度
        float[] direction = new float[] { 1, 1, 1 };  //设置光源的方向
        float light = 0.4f;  //设置环境光亮度
        float specular = 6;  //选择要应用的反射等级   
        float blur = 3.5f;  //向蒙板应用一定级别的模糊
        embossFilter = new EmbossMaskFilter(direction, light, specular, blur);  //实例化EmbossMaskFilter
        
    }
	
	/**
	 * Recycles the view and asks for a garbage collection before the activity is torn down.
	 */
	protected void onDestroy(){
		// Releases the view before the framework's own teardown runs.
		releaseView();
		super.onDestroy();
	}
	
	/**
	 * drawView is set to null after recycling, so a second call skips the recycle and only asks
	 * for collection.
	 */
	public void releaseView(){
		if (drawView!=null){
			drawView.recycle();
			drawView = null;
		}
		StringUtils.collectGarbage();
	}

	@Override
	public void onColorChanged(int color,int alpha) {
	      brushPaint.setColor(color);
	      brushPaint.setAlpha(alpha);
	      if (drawView.mode == 0){
	    	  this.penColor = brushPaint.getColor();
	      }else if (drawView.mode == 1){
	    	  this.highlightColor = brushPaint.getColor();
	      }
	}
	
	/**
	 * Items appear in the order they are added, not in id order; onOptionsItemSelected switches on
	 * these ids.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0x01, 0, Strings.menuColor).setShortcut('3', 'c');
		menu.add(0,0x02,0, Strings.menuPen).setShortcut('3', 'c');
		menu.add(0,0x03,0, Strings.menuHighlighter).setShortcut('4', 's');
		menu.add(0,0x04,0, Strings.menuEraser).setShortcut('5', 'z');
		menu.add(0,0x05,0, Strings.menuMove).setShortcut('5', 'z');
		menu.add(0,0x09,0, Strings.menuStrokeWidth).setShortcut('3', 'c');
		menu.add(0,0x08,0, Strings.menuClear).setShortcut('5', 'z');
		menu.add(0,0x06,0, Strings.menuExit).setShortcut('5', 'z');
		menu.add(0,0x07,0, Strings.menuSubmit).setShortcut('5', 'c');
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	/**
	 * Only id 0 is ever requested (menu item 0x09). The list starts with "5px" checked. Cancel
	 * does nothing, so pendingStrokeWidth keeps the last tapped entry.
	 */
	protected Dialog onCreateDialog(int id) {
		final String[] StrokeSize = new String[] { "5px", "10px", "20px", "40px" };
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(Strings.strokeWidthTitle)
		.setSingleChoiceItems(
				StrokeSize,
				0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
							selectStrokeSize(whichButton);
					}
				})
		.setPositiveButton(Strings.buttonOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				applyStrokeSize();
			}
		})
		.setNegativeButton(Strings.buttonCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
		return alertDialog;
	}
	
	/**
	 * Maps list positions 0..3 to 5, 10, 20 and 40 px. Any other index leaves the pending value as
	 * it was.
	 */
	public void selectStrokeSize(int index){
		switch (index) {
		case 0:
			pendingStrokeWidth = 5;
			break;
		case 1:
			pendingStrokeWidth = 10;
			break;
		case 2:
			pendingStrokeWidth = 20;
			break;
		case 3:
			pendingStrokeWidth = 40;
			break;
		}
	}
	
	/**
	 * strokeWidth is static, so the applied width carries over to later launches in the same
	 * process.
	 */
	public void applyStrokeSize(){
		strokeWidth = pendingStrokeWidth;
		brushPaint.setStrokeWidth(strokeWidth);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0x09:
			showDialog(0);
			break;
		case 0x08:
			// Clear all: the paint's width, colour, alpha and mode are saved, then it becomes a
			// CLEAR stroke as wide as the image while drawDot runs, then everything is put back.
			// Example: a 10 px red pen paints one image-wide clearing dot, then is again a 10 px
			// red pen.
			float curStrokeWidth = brushPaint.getStrokeWidth();//保存画笔粗细
			int colorTmp = brushPaint.getColor();              //保存颜色
			int alphaTmp = brushPaint.getAlpha(); 
			Xfermode xfermodeTmp = brushPaint.getXfermode();
			brushPaint.setStrokeWidth(drawView.getImageWidth());
			brushPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			drawView.drawDot();
			brushPaint.setColor(colorTmp);
			brushPaint.setAlpha(alphaTmp);
			brushPaint.setXfermode(xfermodeTmp);
			brushPaint.setStrokeWidth(curStrokeWidth);
			drawView.invalidate();
			break;
		case 0x07://直接执行动作
			// After break, control falls to the superclass handler's result.
			shareAction();
			break;
		case 0x06: //取消,退出程序
			finish();
			return true;
		case 0x01:
			// The current paint colour is saved for the current tool first. Then the picker opens
			// seeded with that colour and alpha and reports back through onColorChanged.
			if (drawView.mode == 0){
		    	 this.penColor = brushPaint.getColor();
		      }else if (drawView.mode == 1){
		    	 this.highlightColor = brushPaint.getColor();
		      }
			new ColorPickerDialog(this, this, brushPaint.getColor(),brushPaint.getAlpha(),getResources().getDisplayMetrics()).show();
			return true;
		case 0x02: //钢笔
			drawView.mode = 0;
			// The saved pen colour is reloaded only when coming from another mode. setAlpha comes
			// after it because setColor also replaces the alpha.
			if (drawView.previousMode != drawView.mode){
				brushPaint.setColor(penColor);
			}
			drawView.previousMode = drawView.mode;
			brushPaint.setAlpha(255);
			// A null Xfermode means normal source-over drawing.
			brushPaint.setXfermode(null);
			brushPaint.setStrokeWidth(strokeWidth);
			drawView.invalidate();
			return true;
		case 0x03: //荧光笔
			drawView.mode = 1;
			// The highlighter colour is reloaded only after a mode change. Its alpha is then
			// forced to 0x77 (119 of 255) whatever alpha was saved.
			if (drawView.previousMode != drawView.mode){
				brushPaint.setColor(highlightColor);
			}
			drawView.previousMode = drawView.mode;
			brushPaint.setXfermode(new PorterDuffXfermode(Mode.DST_ATOP));
			brushPaint.setAlpha(0x77);
			brushPaint.setStrokeWidth(strokeWidth);
			drawView.invalidate();
			return true;
		case 0x04:
			drawView.mode = 2;
			drawView.previousMode = drawView.mode;
			// CLEAR erases pixels under the stroke and leaves the colour as it is. previousMode
			// becomes 2, so the next pen or highlighter reloads its own colour.
			brushPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			brushPaint.setStrokeWidth(strokeWidth);
			drawView.invalidate();
			return true;
		case 0x05:
			// Move mode changes no paint settings; previousMode 3 makes the next pen or
			// highlighter reload its colour.
			drawView.mode = 3;
			drawView.previousMode = drawView.mode;
			drawView.invalidate();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	void shareAction(){
		sendToPlatform();
	}

	/**
	 * 将当前页面与绘制视图作为表单数据提交到动作地址
	 */
	public void sendToPlatform(){
		// Nothing is sent when no "action" URLs came with the intent; otherwise only the first one
		// is used.
		if (actionUrls!=null){
			// Page order is earlier views first, then this drawing view, and that order is passed
			// to fillFormData.
			Vector pages = new Vector();
			if (previousViews!=null){
				pages.addAll(previousViews);
			}
			pages.add(drawView);
			HttpRequest2 request = RequestFactory.createHttpRequest(AppSettings.extraInfo);
			request.setWindowTarget(linkTarget);
			request.setUrl(actionUrls[0].toString());
			UiManager.fillFormData(pages, request,null,true);
			UiManager.getInstance().processLink((Object) request);
		}
	}
}
