/*
 * Mail object exposed to scripts: prototype maps native names to ids 470001 to 470010, and
 * evalNative switches on the id to edit this object's recipient, subject, content and attachment
 * fields. MailLauncher.sendMail later reads these fields. That is why contents may hold strings,
 * ElementBinding objects and image Uris, the three kinds sendComposedMail renders. Most cases hand
 * true or false back to callArgs at index to report whether the value was taken, and ids not
 * handled here go to the superclass.
 */
package com.calvolia.adapter.mail;

import android.net.Uri;

import com.calvolia.script.ElementBinding;
import com.calvolia.script.StorageTools;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

import java.io.File;
import java.util.ArrayList;

public class MailMessage extends g {
	public ArrayList<String> recipients = new ArrayList<String>();//收件人
	public ArrayList<String> ccRecipients = new ArrayList<String>();//抄送
	public ArrayList<String> bccRecipients = new ArrayList<String>();//暗送  
	public String subject;//主题
	/**
	 * Ordered body parts; "\r\n" strings are inserted between parts added one after another.
	 */
	public ArrayList<Object> contents = new ArrayList<Object>();//邮件正文
	/**
	 * Files from addAttachment; sending also appends the image Uris held in contents.
	 */
	public ArrayList<Uri> attachments = new ArrayList<Uri>();	//邮件附件Uri
	/**
	 * Compared with "html", ignoring case, at send time; null or any other value means plain text.
	 */
	public String mailType;//邮件类型，文本、html

	/**
	 * Static and shared by every MailMessage; each addNative pairs a name scripts can call with
	 * the id handled in evalNative.
	 */
	public static final g prototype = new g(g.OBJECT_PROTOTYPE).addNative("setSubject", 470001, 1).
			addNative("setContent", 470002, 1).addNative("addContent", 470003, 1).
			addNative("addContentWithElement", 470004, 1).addNative("addRecipients", 470005, 1).
			addNative("addCcRecipients", 470006, 1).addNative("addBccRecipients", 470007, 1).addNative("addAttachment", 470008, 1).
			addNative("addContentWithImage", 470009, 1).addNative("type",470010, -1);

	public MailMessage() {
		super(prototype);
	}

	@Override
	public void evalNative(int nativeId, b_2 callArgs, final int index, int numArgs) {
		switch(nativeId) {
		// Empty values are skipped rather than stored, and this object itself is handed back at
		// index.
		case 470000:
			//(receipient, subject, content)
			String receipient = callArgs.f(index + 2);
			String subject = callArgs.f(index + 3);
			String content = callArgs.f(index + 4);
			if(!StringUtils.isEmpty((Object) receipient)) {
				recipients.add(receipient);
			}
			if(!StringUtils.isEmpty((Object) subject)) {
				this.subject = subject;
			}
			if(!StringUtils.isEmpty((Object) content)) {
				contents.add(content);
			}
			callArgs.a(index, this);
			break;

		case 470001:
			//setSubject，设置邮件主题
			String addSubject=callArgs.f(index + 2);
			try {
				// The text "null" is rejected the same way as a real null.
				if (addSubject==null || "null".equals(addSubject)) {
					callArgs.a(index, false);
				} else {
					this.subject = addSubject;
					callArgs.a(index, true);
				}
			} catch (Exception e) {
				callArgs.a(index, false);
			}
			break;
			
		case 470002:
			//setContent，设置邮件正文
			String setContent=callArgs.f(index + 2);
			try {
				if (setContent==null || "null".equals(setContent)) {
					callArgs.a(index, false);
				} else {
					// Replaces every earlier part, elements and images included, with this one
					// string.
					contents.clear();
					contents.add(setContent);
					callArgs.a(index, true);
				}
			} catch (Exception e) {
				callArgs.a(index, false);
			}
			break;
			
		case 470003:
			//addContent，添加邮件正文
			String addContent=callArgs.f(index + 2);
			try {
				if (addContent==null || "null".equals(addContent)) {
					callArgs.a(index, false);
				} else {
					// A separator goes in only when something comes before, so the first part has
					// no leading line break: addContent("a") then addContent("b") leaves ["a",
					// "\r\n", "b"].
					if(!contents.isEmpty()) {
						contents.add("\r\n");
					}
					contents.add(addContent);
					callArgs.a(index, true);
				}
			} catch (Exception e) {
				callArgs.a(index, false);
			}		
			break;
			
		case 470004:
			//addContentWithElement，添加邮件部分正文
			Object element=callArgs.e(index + 2);
			// Only ElementBinding values are kept; anything else yields false and leaves contents
			// unchanged.
			if (element instanceof ElementBinding) {
				if(!contents.isEmpty()) {
					contents.add("\r\n");
				}
				contents.add(element);
				callArgs.a(index, true);
			} else {
				callArgs.a(index, false);
			}
			break;
			
		case 470005:
			//addRecipients，添加邮件收件人列表
			String addRecipients=callArgs.f(index + 2);
			try {
				if (StringUtils.isEmpty((Object) addRecipients)){
					callArgs.a(index, false);
				}else{
					// Exact-string duplicates are refused and reported as false, so adding the
					// same address twice changes nothing.
					if (!recipients.contains(addRecipients)) {
						recipients.add(addRecipients);
						callArgs.a(index, true);
					}else{
						callArgs.a(index, false);
					}	
				}				
			} catch (Exception e) {
				callArgs.a(index, false);
			}
			break;
			
		case 470006:
			//addCcRecipients，添加邮件抄送列表
			String addCcRecipients=callArgs.f(index + 2);
			try {
				if (StringUtils.isEmpty((Object) addCcRecipients)){
					callArgs.a(index, false);
				}else{	
					// Same duplicate rule as addRecipients, applied to the CC list.
					if (!ccRecipients.contains(addCcRecipients)) {
						ccRecipients.add(addCcRecipients);
						callArgs.a(index, true);
					}else{
						callArgs.a(index, false);
					}	
				}				
			} catch (Exception e) {
				callArgs.a(index, false);
			}			
			break;
			
		case 470007:
			//addBccRecipients，添加邮件暗送列表
			String addBccRecipients=callArgs.f(index + 2);
			try {
				if (StringUtils.isEmpty((Object) addBccRecipients)){
					callArgs.a(index, false);
				}else{		
					// Same duplicate rule as addRecipients, applied to the BCC list.
					if (!bccRecipients.contains(addBccRecipients)) {
						bccRecipients.add(addBccRecipients);
						callArgs.a(index, true);
					}else{
						callArgs.a(index, false);
					}	
				}				
			} catch (Exception e) {
				callArgs.a(index, false);
			}			
			break;
			
		case 470008:
			//addAttachment，添加邮件附件列表
			String addAttachment=callArgs.f(index + 2);
			try {
				if (StringUtils.isEmpty((Object) addAttachment)){
					callArgs.a(index, false);
				}else{		
					// The script path is resolved to a file path first, and Uri equality drives
					// the duplicate check.
					String path=StorageTools.resolvePath(addAttachment);
					Uri u = Uri.fromFile(new File(path));
					if (!attachments.contains(u)) {
						attachments.add(u);
						callArgs.a(index, true);
					}else{
						callArgs.a(index, false);
					}
				}				
			} catch (Exception e) {
				callArgs.a(index, false);
			}			
			break;
		case 470009:
			//添加附件url，类型为image图片
			String imageUrl = callArgs.f(index + 2);
			try {
				// Blank input, a path not recognised as an image, or a missing file each give
				// false.
				if (StringUtils.isBlank(imageUrl)){
					callArgs.a(index, false);
				}else {
					String res=StorageTools.resolvePath(imageUrl);
					File file=new File(res);
					if(StringUtils.isImagePath(res) && file.exists()){
						Uri uri = Uri.fromFile(file);
						if(!contents.isEmpty()) {
							contents.add("\r\n");
						}
						// Stored in contents, not attachments; sendComposedMail later adds it as
						// an attachment and writes a labelled file name into the body.
						contents.add(uri);				
						callArgs.a(index, true);
					}else{
						callArgs.a(index, false);
					}
				}
				
			} catch (Exception e) {
				callArgs.a(index, false);
			}
			break;
		case 470010:
			//type，邮件类型(文本或html)
			//获取mailType type:String
			callArgs.a(index, mailType);
			break;
		case 470011:
			//type，邮件类型(文本或html)
			//设置mailType type:String
			mailType = callArgs.f(index);
			break;
		default:
			super.evalNative(nativeId, callArgs, index, numArgs);
			break;
		}
	}

	@Override
	public String toString() {
		return "[object Mail]";
	}
}
