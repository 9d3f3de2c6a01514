package com.calvolia.lcdui;

import com.calvolia.adapter.db.RecordStore;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Disposable;

/**
 * Singleton that rebuilds the info list from the record store "INFO_LIST" + id.
 */
public class InfoListLoader implements Disposable {

    private static InfoListLoader instance = null;

    public Object infoList = null;

    /** The info items of the last load, newest first; the message centre page shows them. */
    public LcdContainer infoContainer = null;

    public static synchronized InfoListLoader getInstance() {
        if (instance == null) {
            instance = new InfoListLoader();
        }
        return instance;
    }

    public void loadInfoList(String id, boolean read) {
        infoList = RecordStore.openRecord("INFO_LIST" + id, read, getColumnNames());
        infoContainer = new LcdContainer(DisplayConfig.screenWidth, true) {
            @Override
            public void onChildAdded(IconItem item) {
                InfoItem infoItem = (InfoItem) item;
                if (infoItem.state == 0) {
                    MainScreen.changeUnread(-1);
                }
                RecordStore.deleteRecord(infoList, infoItem.getId());
            }
        };
        // Reset here and rebuilt by +1 for each unread record read below.
        MainScreen.unreadCount = 0;
        // 删除上次数据
        if (infoList != null) {
            infoContainer.reset();
        }
        InfoItem[] li = new InfoItem[RecordStore.getRecordCount(infoList)];

        int i;
        // Android walks ids from the record count down. Elsewhere it starts from the highest id
        // (next id - 1). Null records and records that throw are skipped.
        if (DisplayConfig.platform == "Android") {
            i = RecordStore.getRecordCount(infoList);
        } else {
            i = RecordStore.getNextRecordId(infoList) - 1;
        }
        // The array is filled from its last slot down, so the highest id lands last. An empty
        // store builds nothing and skips the refresh.
        int position = li.length - 1;// 生成的listitem位置
        // 生成lis
        if (position != -1) {
            for (; i > 0; i--) {
                try {
                    Object[] temp = RecordStore.getRecord(infoList, i, getColumnNames(), getColumnTypes());
                    if (temp != null) {
                        li[position] = new InfoItem();
                        li[position].fromArray(temp);
                        int tempId = RecordStore.getRecordId(infoList, i); // 记录集合Idx
                        if (tempId != -1) {
                            li[position].setId(tempId);
                        }
                        // no read
                        if (li[position].state == 0) {

                            MainScreen.changeUnread(1);
                        }
                        li[position].buildView();        // 创建 ui控件
                        infoContainer.addChild(li[position], 0, false);        // listItem 添加
                        position--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UiManager.getInstance().refreshItems();
        }
    }

    static String[] getColumnNames() {
        return new String[]{"id", "Info_Sort", "state", "infoType",
                "caption", "recordEle", "value"};
    }

    private String[] getColumnTypes() {
        return new String[]{"Integer", "String", "Byte", "Byte",
                "String", "byte[]", "String"};
    }


    public static boolean isLoaded() {
        return instance != null;
    }

    @Override
    public void dispose() {
    }
}
