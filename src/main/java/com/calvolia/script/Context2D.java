/*
 * Exposes a 2D drawing context to scripts by mapping native ids to calls on a CanvasItem. Property
 * ids read canvas state, and drawing ids parse their string arguments as integers before drawing.
 * Every call, including unknown ids passed to the superclass, ends with a view refresh of the host
 * document. setCanvas must have supplied a canvas before any native call reaches it.
 */
package com.calvolia.script;

import com.calvolia.lcdui.CanvasItem;
import com.calvolia.lcdui.ViewLock;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class Context2D extends g {
	
	/**
	 * Entries with arity -1 are properties. Cases 270002, 270004 and 270006 are handled in
	 * evalNative but not registered here; they read the value at the frame pointer itself, not at
	 * +2.
	 */
	protected static final g contextPrototype = new g(g.OBJECT_PROTOTYPE)
			.addNative("fillStyle",       270001,       -1)
			.addNative("strokeStyle",     270003,       -1)
			.addNative("lineWidth",       270005,       -1)
			.addNative("clickx",          270018,       -1)
			.addNative("clicky",          270019,       -1)
			.addNative("strokeRect",      270007,        4)
			.addNative("fillRect",        270008,        4)
			.addNative("clearRect",       270009,        4)
			.addNative("beginPath",       270010,        0)
			.addNative("moveTo",          270011,        2)
			.addNative("lineTo",          270012,        2)
			.addNative("stroke",          270013,        0)
			.addNative("closePath",       270014,        0)
			.addNative("fillText",        270015,        3)
			.addNative("drawImage",       270016,        5)
			.addNative("fill",            270017,        0)
			;
	
	
	/**
	 * Any case that touches the canvas while it is null throws NullPointerException, which the
	 * NumberFormatException handler does not catch.
	 */
	private CanvasItem canvas;
	
	/**
	 * Used only to reach host.host for ViewLock.refresh after each call.
	 */
	private MscDocument host = null;
	
	public Context2D(MscDocument host){
		super(contextPrototype);
		this.host = host;
	}
	
	public void setCanvas(CanvasItem canvas) {
		this.canvas = canvas;
	}
	
	public void evalNative(int js_id, b_2 args, int javascriptStackFramePtr, int numArgs){
		try{
			switch(js_id){
			case 270001:
				// fillStyle, strokeStyle and the click coordinates are returned as strings through
				// String.valueOf; lineWidth is returned as is.
				args.a(javascriptStackFramePtr, String.valueOf(canvas.fillStyle));
				break;
			case 270002:
				canvas.setFillStyle(args.f(javascriptStackFramePtr));
				break;
			case 270003:
				args.a(javascriptStackFramePtr, String.valueOf(canvas.strokeStyle));
				break;
			case 270004:
				canvas.setStrokeStyle(args.f(javascriptStackFramePtr));
				break;
			case 270005:
				args.a(javascriptStackFramePtr, canvas.lineWidth);
				break;
			case 270006:
				canvas.setLineWidth(args.f(javascriptStackFramePtr));
				break;
			case 270007:{
					// A non-numeric argument throws NumberFormatException here; the outer catch
					// prints it, nothing is drawn and the refresh still runs.
					int fillX = Integer.parseInt(args.f(javascriptStackFramePtr+2));
					int fillY = Integer.parseInt(args.f(javascriptStackFramePtr+3));
					int fillWidth = Integer.parseInt(args.f(javascriptStackFramePtr+4));
					int fillHeight = Integer.parseInt(args.f(javascriptStackFramePtr+5));
					
					canvas.strokeRect(fillX, fillY, fillWidth, fillHeight);
				}
				break;
			case 270008: {
					// Only fillRect reports success: 0 when parsing and drawing finish, -1 for any
					// exception, which is caught here and never reaches the outer handler.
					boolean noErrno = false;
					try{
						int fillX = Integer.parseInt(args.f(javascriptStackFramePtr+2));
						int fillY = Integer.parseInt(args.f(javascriptStackFramePtr+3));
						int fillWidth = Integer.parseInt(args.f(javascriptStackFramePtr+4));
						int fillHeight = Integer.parseInt(args.f(javascriptStackFramePtr+5));
						
						canvas.fillRect(fillX, fillY, fillWidth, fillHeight);
		
						noErrno = true;
					}catch(Exception e){
						e.printStackTrace();
					}
					
					if(noErrno){
						args.a(javascriptStackFramePtr, 0);
					}else{
						args.a(javascriptStackFramePtr, -1);
					}
				}
				break;
			case 270009:{
					int fillX = Integer.parseInt(args.f(javascriptStackFramePtr+2));
					int fillY = Integer.parseInt(args.f(javascriptStackFramePtr+3));
					int fillWidth = Integer.parseInt(args.f(javascriptStackFramePtr+4));
					int fillHeight = Integer.parseInt(args.f(javascriptStackFramePtr+5));
					
					canvas.clearRect(fillX, fillY, fillWidth, fillHeight);
				}
				break;
			case 270010:
				canvas.beginPath();
				break;
			case 270011:{
					int fillX = Integer.parseInt(args.f(javascriptStackFramePtr+2));
					int fillY = Integer.parseInt(args.f(javascriptStackFramePtr+3));
					canvas.moveTo(fillX, fillY);
				}
				break;
			case 270012: {
					int fillX = Integer.parseInt(args.f(javascriptStackFramePtr+2));
					int fillY = Integer.parseInt(args.f(javascriptStackFramePtr+3));
					canvas.lineTo(fillX, fillY);
				}
				break;
			case 270013:
				canvas.stroke();
				break;
			case 270014:
				canvas.closePath();
				break;
			case 270015:{
					boolean noErrno = false;
					String text          = args.f(javascriptStackFramePtr+2);
					String firstArg    = args.f(javascriptStackFramePtr+3);
					String secondArg   = args.f(javascriptStackFramePtr+4);
					
					int x = 0;
					int y = 0;
					
					// The literal string "null" stands for coordinate 0; anything else must parse
					// or the text is skipped. E.g. ("12","7") draws at (12,7), while ("abc","5")
					// sets y to 5 but leaves noErrno false, so nothing is drawn.
					if("null".equals(firstArg)){
						x = 0;
						noErrno = true;
					}else{
						try{
							x = Integer.parseInt(firstArg);
							noErrno = true;
						}catch(Exception e){
							noErrno = false;
						}
					}
					
					// a "null" second argument accepts the call regardless of the first
					if("null".equals(secondArg)){
						noErrno = true;
						y = 0;
					}else{
						try{
							y = Integer.parseInt(secondArg);
						}catch(Exception e){
							noErrno = false;
						}
					}
					
					if(noErrno){
						canvas.fillText(text, x, y);
					}
				}
				break;
			case 270016:{
					String text = args.f(javascriptStackFramePtr+2);
					int j = javascriptStackFramePtr + 3;
					// Any failure in parsing or drawing is rethrown as com.google.a.b.e built from
					// args.c at the frame pointer, not as a NumberFormatException.
					try{
						int sx = Integer.parseInt(args.f(j));
						int sy = Integer.parseInt(args.f(javascriptStackFramePtr+4));
						int dx = Integer.parseInt(args.f(javascriptStackFramePtr+5));
						int dy = Integer.parseInt(args.f(javascriptStackFramePtr+6));
					
						canvas.drawImage(text,sx,sy,dx,dy);
					}catch(Exception e){
						throw new com.google.a.b.e(args.c(javascriptStackFramePtr));
					}
				}
				break;
			case 270017:
				canvas.fill();
				break;
			case 270018:
				args.a(javascriptStackFramePtr, String.valueOf(canvas.getClickX()));
				break;
			case 270019:
				args.a(javascriptStackFramePtr, String.valueOf(canvas.getClickY()));
				break;
			default:
				super.evalNative(js_id, args, javascriptStackFramePtr, numArgs);
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		// Runs after every id, including getters and ids passed to the superclass.
		ViewLock.refresh(host.host, null);
	}
	
	public String toString(){ return "[object Context2D]"; }
}
