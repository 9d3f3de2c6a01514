/*
 * Hands mail to other Android apps through intents. sendMail unpacks a MailMessage, and
 * sendComposedMail turns its ordered content list into one body string, moving image and element
 * files into the attachment list. It then picks the send action and MIME type from the attachment
 * count and mailType. composeMailTo opens a plain mailto view, and launchMailApp tries a fixed
 * list of mail apps before a generic fallback; packageNames and activityNames are shared static
 * lists filled lazily by initLists.
 */
package com.calvolia.adapter.mail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.BackgroundStyle;
import com.calvolia.lcdui.Element;
import com.calvolia.lcdui.Spacer;
import com.calvolia.mscapp.MscMain;
import com.calvolia.script.ElementBinding;
import com.calvolia.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class MailLauncher {
	/**
	 * Parallel to activityNames: index i here pairs with index i there, so both lists must change
	 * together.
	 */
	public static Vector<String> packageNames; //邮件应用包名
	public static Vector<String> activityNames; //邮件页面名(packageNames中对应的)

	//初始化邮件应用
	public static void initLists(){
		// Each list is filled only while null, so repeated calls keep the first contents.
		if(packageNames == null) {
			packageNames = new Vector<String>();
			packageNames.add("com.android.email");
			packageNames.add("com.huawei.dsm.mail");
			packageNames.add("com.htc.android.mail");
			packageNames.add("com.sun.easymail");
		}
		if(activityNames == null) {
			activityNames = new Vector<String>();
			activityNames.add("com.android.email.activity.Welcome");
			activityNames.add("com.huawei.dsm.mail.activity.WelcomeActivity");
			activityNames.add("com.htc.android.mail.MailListTab");
			activityNames.add("com.android.email.activity.Welcome");
		}
	}

	public static void sendMail(MailMessage mailMsg,String packageName) {
		// MailMessage creates these lists up front; toStringArray calls size on them, so they must
		// not be null.
		ArrayList<String> recipients = mailMsg.recipients;
		ArrayList<String> ccRecipients = mailMsg.ccRecipients;
		ArrayList<String> bccRecipients = mailMsg.bccRecipients;
		String subject = mailMsg.subject;
		ArrayList<Uri> attachment = mailMsg.attachments;
		ArrayList<Object> content = mailMsg.contents;	
		//发送邮件
		sendComposedMail(packageName, toStringArray(recipients), toStringArray(ccRecipients), 
				toStringArray(bccRecipients), subject, content, attachment,mailMsg.mailType);
	}

	public static void sendComposedMail(String packageName, String[] tos, 
			String[] ccs, String[] bccs, String subject, 
			ArrayList<Object> content, ArrayList<Uri> attachment,String mailType) {
		Intent intent = new Intent();
		// The mailto data and package are set only when a target app is named; otherwise the
		// intent is not tied to one app.
		if(!StringUtils.isEmpty((Object) packageName)){
			intent.setData(Uri.parse("mailto:"));
			intent.setPackage(packageName);
		}
		//收件人
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		if (ccs != null && ccs.length > 0) {
			intent.putExtra(Intent.EXTRA_CC, ccs);
		}
		if (bccs != null && bccs.length > 0) {
			intent.putExtra(Intent.EXTRA_BCC, bccs);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		//判断邮件正文类型
		if(content != null && content.size() > 0) {
			StringBuffer sb = new StringBuffer("");
			for(Object element : content) {
				if (element instanceof String) {
					sb.append(element.toString());
				} else if (element instanceof ElementBinding) {
					ElementBinding elem = (ElementBinding) element;
					sb.append(elem.getText(true));
					collectAttachments(attachment, elem.element, sb);
				} else if(element instanceof Uri) {
					Uri uri = (Uri)element;
					//避免重复添加附件
					if(!attachment.contains(uri)) {
						attachment.add(uri);
					}
					String fileName = fileName(uri);
					sb.append("[" + Strings.attachmentLabel + ":" + fileName + "]");
				}
			}
			// "html" in any letter case sends the body as Html.fromHtml styled text; any other
			// mailType, null included, sends the raw string.
			if("html".equalsIgnoreCase(mailType)){
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
			}else{
				intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			}
		}
		//判断邮件附件类型
		if (attachment != null && attachment.size() > 0) {
			// A single file goes as one EXTRA_STREAM Uri with ACTION_SEND; two or more need
			// ACTION_SEND_MULTIPLE and a Uri list.
			if (attachment.size() == 1) {
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, attachment.get(0));
			} else {
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachment);
			}
			intent.setType("application/octet-stream");
		} else{
			if("html".equalsIgnoreCase(mailType)){
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/html");
			}else{
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("message/rfc822");//用于整个邮件的标准
			}
		}
		// Started from PlatformUtil2.context, while composeMailTo and launchMailApp start their
		// intents from MscMain's activity.
		PlatformUtil2.context.startActivity(intent);
	}

	public static void composeMailTo(String mail, String subject, String content,String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setData(Uri.parse("mailto:")); 
		// Each extra is added only when its argument is non-empty, so a call with all empty
		// arguments opens an empty mailto draft.
		if(!StringUtils.isEmpty((Object) mail)){
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
		}
		if(!StringUtils.isEmpty((Object) packageName)){
			intent.setPackage(packageName);
		}
		if (!StringUtils.isEmpty((Object) subject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (!StringUtils.isEmpty((Object) content)) {
			intent.putExtra(Intent.EXTRA_TEXT, content);
		}
		MscMain.getActivity().startActivity(intent);
	}

	public static void launchMailApp() {
		initLists();
		PackageManager packageManager = null;
		if (PlatformUtil2.context != null) {
			packageManager = PlatformUtil2.context.getPackageManager();
		}
		if(packageManager != null) {
			if (packageNames != null && packageNames.size() > 0
					&& activityNames != null && activityNames.size() > 0) {
				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				// Known apps are tried in list order; the first whose activity resolves is
				// launched, and the method returns at once.
				for (int i = 0; i < packageNames.size(); i++) {
					emailIntent.setClassName(packageNames.get(i),activityNames.get(i));
					if (packageManager.resolveActivity(emailIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
						MscMain.getActivity().startActivity(emailIntent);
						return;
					}
				}
			}
		}
		//未找到已知邮件应用时打开默认邮箱
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Reached when no listed app resolves or no PackageManager is available; SDK 14 and later
		// open the mailbox URI, older ones a bare mailto.
		if (PlatformInfo.androidSdkVersion >= 14) {
			intent.setData(Uri.parse("content://ui.email.android.com/view/mailbox"));
		} else {
			intent.setData(Uri.parse("mailto:"));
		}
		MscMain.getActivity().startActivity(intent);
	}

	public static String[] toStringArray(ArrayList<String> list) {
		// Sizing the array exactly lets toArray fill it in place; an empty list gives an empty
		// array.
		String[] ret = new String[list.size()];
		list.toArray(ret);
		return ret;
	}

	// helper methods
	public static void collectAttachments(ArrayList<Uri> list, Element element, StringBuffer sb) {
		// Walks BackgroundStyle children depth first; a Spacer with a file path adds that file's
		// Uri once, and other element types add nothing.
		if (element instanceof BackgroundStyle) {
			for (Element e : ((BackgroundStyle)element).children) {
				collectAttachments(list, e, sb);               // RECURSION
			}
		} else if (element instanceof Spacer) {
			String uri = ((Spacer)element).getFilePath();
			if(uri != null) {
				Uri attachment = Uri.fromFile(new File(uri));
				if(!list.contains(attachment)){
					list.add(attachment);
				}
			}
		}
	}

	public static String fileName(Uri uri) {
		String path = uri.getPath();
		// Returns what follows the last slash, e.g. "/sdcard/pics/a.png" gives "a.png"; a path
		// without a slash comes back whole, because lastIndexOf gives -1.
		int index = path.lastIndexOf("/");
		return path.substring(index + 1);
	}
}
