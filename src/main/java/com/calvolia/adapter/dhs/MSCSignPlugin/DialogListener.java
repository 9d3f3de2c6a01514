package com.calvolia.adapter.dhs.MSCSignPlugin;

/**
 * 对话框回调函数
 */
public interface DialogListener {
	/**
	 * 回调函数，用于在Dialog的监听事件触发后刷新Activity的UI显示 <br>
	 * 1. 代表保存 <br>
	 * -1. 代表未绘制即保存 <br>
	 * -2. 代表取消<br>
	 */
	void refreshActivity(Object object , int returnresult);
}
