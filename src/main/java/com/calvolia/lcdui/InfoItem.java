/*
 * A list item that holds one message record (id, name, read state, info type, text and a raw
 * payload) and turns it into a byte form or a column array and back. fromArray accepts either a
 * single byte[] in the layout that toBytes writes or an array of columns. The info type only
 * chooses the row's icon. Each layout callback re-runs ComponentBuilder.layoutItem and then has a
 * parent LcdContainer lay out its children again.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.util.DomUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class InfoItem extends ItemBase {

	int id = 0;
	String sortKey = "";
	public byte state = 0;
	private byte infoType = 0;
	/**
	 * Filled by setData through DomUtils.toBytes, or from whatever bytes follow the text in the
	 * byte form.
	 */
	public byte[] recordData = null;
	public byte extra = 0;// 附加属性

	public String name = Strings.defaultName;
	/** Method (GET or POST) of the queued request. */
	public String method;

	/**
	 * setType only picks the icon here; the infoType field that toBytes and toArray write stays 0
	 * until fromArray sets it.
	 */
	public InfoItem(byte infoType) {
		super(2, 1, DisplayConfig.screenWidth);
		this.setType(infoType);
		this.extra = 0;
	}

	public InfoItem() {
		this((byte) 0);
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * A null name keeps the current one; the result is 1 in every case.
	 */
	public byte setName(String name) {
		if (name != null) {
			this.name = name;
		}
		return 1;
	}


	/**
	 * Types 1 and 4 get the info icon, 5 the question icon and 3 the warning icon; 0, 2 and any
	 * other value leave the current icon as it is.
	 */
	public void setType(byte infoType) {
		switch (infoType) {
		case 1:
			this.setIcon(Dimens.iconInfo);
			break;
		case 2:
		case 0:
			break;
		case 4:
			this.setIcon(Dimens.iconInfo);
			break;
		case 5:
			this.setIcon(Dimens.iconQuestion);
			break;
		case 3:
			this.setIcon(Dimens.iconWarning);
			break;
		}
	}

	/**
	 * A null argument leaves the item unchanged; an IOException part way through keeps the fields
	 * read up to that point.
	 */
	public void fromArray(Object[] value) {
		ByteArrayInputStream bais = null;
		DataInputStream in = null;

		try {
			if (value == null) {
				return;
			}
			if (value[0] instanceof byte[]) {
				byte[] ch = (byte[]) value[0];
				bais = new ByteArrayInputStream(ch); // 数据流 写入 缓存流
				in = new DataInputStream(bais);

				this.id = in.readInt(); // 旧 记录集 id
				this.name = in.readUTF();
				this.state = in.readByte();
				this.infoType = in.readByte();
				this.setType(this.infoType);
				this.setText(in.readUTF());
				// On a byte array stream, available() is the count of unread bytes, so the whole
				// tail becomes recordData; 30 bytes after the text give a 30-byte array.
				int tempCount = in.available();
				this.recordData = new byte[tempCount];
				in.read(this.recordData);

			} else {

				// The array form expects Integer objects at indices 0, 2 and 3, Strings at 1 and
				// 4, and a byte[] at 5.
				this.id = ((Integer) value[0]).intValue();
				this.name = (String) value[1];
				this.state = ((Integer) value[2]).byteValue(); // 已读 未读标志
				this.infoType = ((Integer) value[3]).byteValue(); // 警告、提示、情报
				this.setType(this.infoType);
				this.setText((String) value[4]);
				this.recordData = (byte[]) value[5];
			}
		} catch (IOException ex) {
			// 读取失败时忽略
		} finally {

			if (bais != null) {
				try {
					bais.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the same field order that the byte branch of fromArray reads back.
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream baos = null;
		byte[] temp = null;
		try {
			baos = new ByteArrayOutputStream(); // 缓存流
			DataOutputStream out = new DataOutputStream(baos); // 数据流 写入 缓存流
			out.writeInt(this.id);
			out.writeUTF(this.name);
			out.writeByte(this.state);
			out.writeByte(this.infoType);
			out.writeUTF(this.getText());
			// recordData is written last with no length prefix. fromArray depends on this, so it
			// must stay last; a new item has none yet. The method returns null on failure.
			if (this.recordData != null)
				out.write(this.recordData);

			temp = baos.toByteArray();

		} catch (IOException ex) {
			// 写入失败时返回 null
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return temp;
	}

	/**
	 * Seven entries, the last an empty string; the array branch of fromArray reads only indices 0
	 * to 5.
	 */
	public Object[] toArray() {
		// 记录要写入数据的顺序，要与getColumnNames一致
		return new Object[] { PlatformUtil2.box(this.id), this.name,
				PlatformUtil2.box(this.state), PlatformUtil2.box(this.infoType),
				this.getText(), this.recordData,
				"" };
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * condition must not be null, because equals is called on it; any unmatched word gives 0, the
	 * same as "none".
	 */
	public static byte typeFromName(String condition) {
		byte infoType = 0;
		if (condition.equals("warning")) {
			// 警告
			infoType = 3;
		} else if (condition.equals("information")) {
			// 信息
			infoType = 1;
		} else if (condition.equals("none")) {
			// 未知类型
			infoType = 0;
		} else if (condition.equals("question")) {
			// 询问
			infoType = 5;
		} else if (condition.equals("error")) {
			// 出现错误
			infoType = 4;
		}

		return infoType;
	}

	public void setData(Object condition) {

		this.recordData = DomUtils.toBytes(condition);

	}

	@Override
	public void onSelectedChanged(boolean paramBoolean) {
		// Lays out the caption with the focus flag false.
		ComponentBuilder.layoutItem(this.captionOffset,
				(this.width - this.captionOffset - this.rightMargin), false, this, this.captionLayout);
		if (this.parent != null) {
			if (this.parent instanceof LcdContainer) {
				((LcdContainer) this.parent).layoutChildren();
			}
		}
	}

	@Override
	public void onFocusChanged(boolean paramBoolean) {
		// Besides the relayout, the list's scroll height becomes the parent's height plus one
		// listItemHeight; this needs the parent LcdContainer's own parent to be a Container.
		ComponentBuilder.layoutItem(this.captionOffset,
				(this.width - this.captionOffset - this.rightMargin), true, this, this.captionLayout);
		if (this.parent != null) {
			if (this.parent instanceof LcdContainer) {
				((LcdContainer) this.parent).layoutChildren();
				Container container = (Container) ((LcdContainer) this.parent).parent;
				int size = DisplayConfig.listItemHeight;
				container.setScrollHeight(((LcdContainer) this.parent)
						.getHeight() + size);

			}
		}

	}

	public void buildView() {

		// Uses the current focus state, so a rebuild matches whichever of the two callbacks ran
		// last.
		ComponentBuilder.layoutItem(this.captionOffset,
				(this.width - this.captionOffset - this.rightMargin), this.isContainerFocused(), this, this.captionLayout);

		if (this.parent != null) {
			if (this.parent instanceof LcdContainer) {
				((LcdContainer) this.parent).layoutChildren();
			}
		}
	}
}
