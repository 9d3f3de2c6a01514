package com.calvolia.net2;

import com.calvolia.lcdui.CachedImage;

/**
 * 用于接收表面通知
 */
public interface SurfaceListener {
	/**
	 * 表面已经解析
	 * @param img 由表面生成的图片 
	 * @param userData 用户数据
	 * @param id 用户数据ID 
	 */
	public void surfaceReceived(CachedImage img, Object userData, int id);
}
