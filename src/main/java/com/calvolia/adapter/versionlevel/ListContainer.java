/*
 * Maps a contact record held in memory onto Android's ContactsContract provider, reached through
 * the content resolver of PlatformInfo.applicationInstance. Callers create a record, fill it by
 * element name ("name", "mobile", "company" and so on) with addValue or setValue, read it with
 * getValue and getFieldCount, and write it with saveRecord. saveRecord inserts a raw contact for a
 * record without personId, then inserts or updates Data rows by the row ids the record carries.
 * Queries enter through dispatchQuery. queryByFields and searchRecords walk every contact, while
 * findContacts narrows candidates against a sample record, and both hand a "contact_id = N or ..."
 * selection to loadRecords, which builds ContactRecord arrays with values and row ids. Records
 * from loadRecords are marked selected, keep a contact id rather than a raw contact id in
 * personId, and are written back after each accepted change.
 */
package com.calvolia.adapter.versionlevel;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no state of its own. Records travel as Object and are
 * cast to ContactRecord, so getFieldCount, saveRecord and deleteRecord, which have no instanceof
 * check, throw ClassCastException when given another type.
 */
public class ListContainer {
    /**
     * Returns a new ContactRecord typed as Object; every other method here casts it back, so
     * callers only hold it as a handle.
     */
    public static Object createRecord() {
        return new ContactRecord();
    }

    /** True for a record loaded from the address book, whose changes are saved at once. */
    public static boolean isStored(Object record) {
        // The instanceof test also makes null or a foreign object report false rather than throw;
        // in this class the flag is set only at the end of loadRecords.
        return record instanceof ContactRecord && ((ContactRecord) record).selected;
    }


    /**
     * name and memo are single values and count 1 when set, 0 when null. Each list element counts
     * by its list size, and a list never created counts 0. An unknown element name also gives 0,
     * so callers cannot tell it from an empty field. Null entries inside a list still count.
     * Example: a record loaded with two mobile rows returns 2 for "mobile".
     */
    public static int getFieldCount(Object record, String elem) {
        ContactRecord cr = (ContactRecord) record;
        if ("name".equals(elem)) {
            return cr.name != null ? 1 : 0;
        } else if ("mobile".equals(elem)) {
            return cr.mobiles != null ? cr.mobiles.size() : 0;
        } else if ("address".equals(elem)) {
            return cr.addresses != null ? cr.addresses.size() : 0;
        } else if ("email".equals(elem)) {
            return cr.emails != null ? cr.emails.size() : 0;
        } else if ("company".equals(elem)) {
            return cr.companies != null ? cr.companies.size() : 0;
        } else if ("home".equals(elem)) {
            return cr.homes != null ? cr.homes.size() : 0;
        } else if ("work".equals(elem)) {
            return cr.works != null ? cr.works.size() : 0;
        } else if ("custom".equals(elem)) {
            return cr.customs != null ? cr.customs.size() : 0;
        } else if ("other".equals(elem)) {
            return cr.others != null ? cr.others.size() : 0;
        } else if ("department".equals(elem)) {
            return cr.departments != null ? cr.departments.size() : 0;
        } else if ("memo".equals(elem)) {
            return cr.memo != null ? 1 : 0;
        }
        return 0;
    }

    /**
     * Appends value to the list named by elem, creating the list on first use, and returns 0. It
     * returns -1 for a null or foreign record, a null elem, an unknown elem, and for name or memo,
     * which only setValue handles. Duplicates are refused through List.contains, which compares
     * with equals, so adding "555" twice gives 0 then -1 and leaves one entry. The matching id
     * list is not touched, so a value added here has no row id and saveRecord inserts it as a new
     * row.
     */
    public static int addValue(Object record, String elem, String value) {
        int ret = -1;
        if (record == null || (!(record instanceof ContactRecord))
                || elem == null)
            return ret;
        ContactRecord cr = (ContactRecord) record;
        if ("mobile".equals(elem)) {
            if (cr.mobiles == null)
                cr.mobiles = new ArrayList<String>();

            // A duplicate leaves ret at -1, so it also skips the immediate save below.
            if (!cr.mobiles.contains(value)) {

                cr.mobiles.add(value);
                ret = 0;
            }

        } else if ("work".equals(elem)) {
            if (cr.works == null)
                cr.works = new ArrayList<String>();
            if (!cr.works.contains(value)) {
                cr.works.add(value);
                ret = 0;
            }

        } else if ("custom".equals(elem)) {
            if (cr.customs == null)
                cr.customs = new ArrayList<String>();
            if (!cr.customs.contains(value)) {
                cr.customs.add(value);
                ret = 0;
            }

        } else if ("home".equals(elem)) {
            if (cr.homes == null)
                cr.homes = new ArrayList<String>();
            if (!cr.homes.contains(value)) {
                cr.homes.add(value);
                ret = 0;
            }
        } else if ("other".equals(elem)) {
            if (cr.others == null)
                cr.others = new ArrayList<String>();
            if (!cr.others.contains(value)) {
                cr.others.add(value);
                ret = 0;
            }

        } else if ("email".equals(elem)) {
            if (cr.emails == null)
                cr.emails = new ArrayList<String>();
            if (!cr.emails.contains(value)) {
                cr.emails.add(value);
                ret = 0;
            }

        } else if ("address".equals(elem)) {
            if (cr.addresses == null)
                cr.addresses = new ArrayList<String>();
            if (!cr.addresses.contains(value)) {
                cr.addresses.add(value);
                ret = 0;
            }
        } else if ("company".equals(elem)) {
            if (cr.companies == null)
                cr.companies = new ArrayList<String>();
            if (!cr.companies.contains(value)) {
                cr.companies.add(value);
                ret = 0;
            }
        } else if ("department".equals(elem)) {
            if (cr.departments == null)
                cr.departments = new ArrayList<String>();
            if (!cr.departments.contains(value)) {
                cr.departments.add(value);
                ret = 0;
            }
        }

        // Loaded records write through. Each accepted value triggers a full saveRecord, which
        // writes every field of the record, not just this one. The string saveRecord returns is
        // discarded, so ret stays 0 even when the provider write reports "false".
        if (cr.selected && ret == 0) {
            saveRecord(record);
        }

        return ret;
    }

    /**
     * Replaces the value at index and returns 0, or returns -1 when the index is negative or past
     * the end. name and memo accept only index 0. Index 0 on a missing list creates the list with
     * this value (a company or department list loaded empty counts as missing). On an existing
     * list it replaces the first entry. Other indexes never append.
     */
    public static int setValue(Object record, String elem, String value, int index) {
        int ret = -1;
        if (record == null || (!(record instanceof ContactRecord))
                || elem == null || index < 0)
            return ret;
        ContactRecord cr = (ContactRecord) record;
        if ("name".equals(elem)) {
            if (index == 0) {
                cr.name = value;
                ret = 0;
            }
        } else if ("mobile".equals(elem)) {
            if (index == 0) {
                if (cr.mobiles == null) {
                    cr.mobiles = new ArrayList<String>();
                    cr.mobiles.add(value);
                } else {
                    // On an existing list, set(0, …) needs at least one entry. addValue, setValue
                    // and loadRecords create phone, address and email lists only together with
                    // their first entry, so index 0 is present here.
                    cr.mobiles.set(index, value);
                }
                ret = 0;
            } else if (cr.mobiles != null && cr.mobiles.size() > index) {
                cr.mobiles.set(index, value);
                ret = 0;
            }
        } else if ("address".equals(elem)) {
            if (index == 0) {
                if (cr.addresses == null) {
                    cr.addresses = new ArrayList<String>();
                    cr.addresses.add(value);
                } else {
                    cr.addresses.set(index, value);
                }
                ret = 0;
            } else if (cr.addresses != null && cr.addresses.size() > index) {
                cr.addresses.set(index, value);
                ret = 0;
            }
        } else if ("email".equals(elem)) {
            if (index == 0) {
                if (cr.emails == null) {
                    cr.emails = new ArrayList<String>();
                    cr.emails.add(value);
                } else {
                    cr.emails.set(index, value);
                }
                ret = 0;
            } else if (cr.emails != null && cr.emails.size() > index) {
                cr.emails.set(index, value);
                ret = 0;
            }
        } else if ("company".equals(elem)) {
            if (index == 0) {
                // isEmpty matters here because loadRecords creates the company and department
                // lists together for any organization row, so one of them can exist with no
                // entries, and set(0, …) on it would throw IndexOutOfBoundsException.
                if (cr.companies == null || cr.companies.isEmpty()) {
                    cr.companies = new ArrayList<String>();
                    cr.companies.add(value);
                } else {
                    cr.companies.set(index, value);
                }
                ret = 0;
            } else if (cr.companies != null && cr.companies.size() > index) {
                cr.companies.set(index, value);
                ret = 0;
            }
        } else if ("home".equals(elem)) {
            if (index == 0) {
                if (cr.homes == null) {
                    cr.homes = new ArrayList<String>();
                    cr.homes.add(value);
                } else {
                    cr.homes.set(index, value);
                }
                ret = 0;
            } else if (cr.homes != null && cr.homes.size() > index) {
                cr.homes.set(index, value);
                ret = 0;
            }
        } else if ("work".equals(elem)) {
            if (index == 0) {
                if (cr.works == null) {
                    cr.works = new ArrayList<String>();
                    cr.works.add(value);
                } else {
                    cr.works.set(index, value);
                }

                ret = 0;
            } else if (cr.works != null && cr.works.size() > index) {
                cr.works.set(index, value);
                ret = 0;
            }
        } else if ("custom".equals(elem)) {
            if (index == 0) {
                if (cr.customs == null) {
                    cr.customs = new ArrayList<String>();
                    cr.customs.add(value);
                } else {
                    cr.customs.set(index, value);
                }
                ret = 0;
            } else if (cr.customs != null && cr.customs.size() > index) {
                cr.customs.set(index, value);
                ret = 0;
            }
        } else if ("other".equals(elem)) {
            if (index == 0) {
                if (cr.others == null) {
                    cr.others = new ArrayList<String>();
                    cr.others.add(value);
                } else {
                    cr.others.set(index, value);

                }
                ret = 0;
            } else if (cr.others != null && cr.others.size() > index) {
                cr.others.set(index, value);
                ret = 0;
            }
        } else if ("department".equals(elem)) {
            if (index == 0) {
                // Same empty-list handling as for companies: loadRecords may leave departments
                // created but empty.
                if (cr.departments == null || cr.departments.isEmpty()) {
                    cr.departments = new ArrayList<String>();
                    cr.departments.add(value);
                } else {
                    cr.departments.set(index, value);
                }
                ret = 0;
            } else if (cr.departments != null && cr.departments.size() > index) {
                cr.departments.set(index, value);
                ret = 0;
            }
        } else if ("memo".equals(elem)) {
            if (index == 0) {
                cr.memo = value;
                ret = 0;
            }
        }
        // A value equal to the old one still counts as a change, so it returns 0 and a stored
        // record is saved again.
        if (cr.selected && ret == 0) {
            saveRecord(record);
        }
        return ret;
    }

    /**
     * Reads one entry without changing the record. It returns null for a negative or out-of-range
     * index, an unknown elem, a null or foreign record, and for name or memo at any index other
     * than 0. A stored null looks the same, so null alone does not prove the field is absent.
     * Example: with mobiles ["111","222"], index 1 gives "222" and index 2 gives null.
     */
    public static String getValue(Object record, String elem, int index) {
        if (index < 0 || record == null || (!(record instanceof ContactRecord))
                || elem == null)
            return null;
        String ret = null;
        ContactRecord cr = (ContactRecord) record;
        if ("name".equals(elem)) {
            if (index == 0) {
                ret = cr.name;
            }
        } else if ("mobile".equals(elem)) {
            if (cr.mobiles != null && cr.mobiles.size() > index)
                ret = cr.mobiles.get(index);
        } else if ("address".equals(elem)) {
            if (cr.addresses != null && cr.addresses.size() > index)
                ret = cr.addresses.get(index);
        } else if ("email".equals(elem)) {
            if (cr.emails != null && cr.emails.size() > index)
                ret = cr.emails.get(index);
        } else if ("company".equals(elem)) {
            if (cr.companies != null && cr.companies.size() > index)
                ret = cr.companies.get(index);
        } else if ("home".equals(elem)) {
            if (cr.homes != null && cr.homes.size() > index)
                ret = cr.homes.get(index);
        } else if ("work".equals(elem)) {
            if (cr.works != null && cr.works.size() > index)
                ret = cr.works.get(index);
        } else if ("custom".equals(elem)) {
            if (cr.customs != null && cr.customs.size() > index)
                ret = cr.customs.get(index);
        } else if ("other".equals(elem)) {
            if (cr.others != null && cr.others.size() > index)
                ret = cr.others.get(index);
        } else if ("department".equals(elem)) {
            if (cr.departments != null && cr.departments.size() > index)
                ret = cr.departments.get(index);
        } else if ("memo".equals(elem)) {
            if (index == 0) {
                ret = cr.memo;
            }
        }

        return ret;
    }

    /**
     * Looks up contacts whose display name equals args exactly and answers with the strings "true"
     * or "false" rather than a boolean. The selection already demands equality, so a non-empty
     * cursor normally yields "true" on its first row, whose column 0 is the display name. Any
     * exception from the resolver or the query is printed and leaves the result at "false".
     */
    public static String hasContact(String args) {
        String ret = "false";
        try {
            ContentResolver cr = PlatformInfo.applicationInstance
                    .getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{args}, null);
            if (cursor != null) {
                int cnt = cursor.getCount(); // 查询到条数
                // Both the move and the count must succeed. An empty cursor leaves ret at "false"
                // and is still closed below.
                if (cursor.moveToFirst() && cnt > 0) {
                    int i = 0;
                    do {
                        String acctmp = cursor.getString(i++);
                        if (args.equals(acctmp)) {
                            ret = "true";
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 保存符合条件的数据
     *
     * @param personId   联系人的rawContactId
     * @param values     要保存的值数组
     * @param ids        Id值得数组，与values一一对应，用来更新数据。如果为空则新增
     * @param where      基本的where语句，只需要后面补上id值
     * @param columnName 要保存的列名
     * @param mimeType   mimeType的名称
     * @param type       数据类别
     */
    private static void saveValues(String personId, List<String> values, List<String> ids,
                                   String where, String columnName, String mimeType, int type) {
        if (values == null || values.isEmpty())
            return;
        ContentValues v = new ContentValues();
        ContentResolver cr = PlatformInfo.applicationInstance.getContentResolver();
        int count = values.size();
        for (int i = 0; i < count; ++i) {
            String strValue = values.get(i);
            // Null entries are skipped, but i still advances, so values[i] and ids[i] stay paired.
            // Example: with values ["111", null, "333"] and ids ["41","42","43"], rows 41 and 43
            // are updated and row 42 is left alone.
            if (isNull(strValue))
                continue;
            if (columnName != null)
                v.put(columnName, strValue);
            // An entry with a known row id becomes an update whose where ends in that id, as in
            // "... and _id = " + "42". An entry past the end of ids, or with a null id, is
            // inserted as a new Data row tied to personId. With values ["111","222"] and ids
            // ["42"], "111" updates row 42 and "222" is inserted.
            if (ids != null && i < ids.size() && ids.get(i) != null) {
                String w = where + ids.get(i);
                cr.update(ContactsContract.Data.CONTENT_URI, v, w, null);
            } else {
                // RAW_CONTACT_ID, MIMETYPE and TYPE are Data columns shared by every kind, so the
                // Phone constants serve here for emails, addresses and organizations alike.
                v.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, personId);
                if (mimeType != null)
                    v.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, mimeType);
                // A type of zero or below, as the memo passes with -1, adds no TYPE column to the
                // inserted row.
                if (type > 0)
                    v.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
                cr.insert(ContactsContract.Data.CONTENT_URI, v);
            }
        }
        v.clear();
    }

    /**
     * Single-value counterpart of saveValues, used for the memo. valueId only decides between
     * update and insert. When it is set, where is used as given with no id appended, so the update
     * reaches every row that where matches. columnName is only tested for null; the value is
     * always put under Phone.NUMBER.
     */
    private static void saveSingleValue(String personId, String value, String valueId,
                                        String where, String columnName, String mimeType, int type) {
        // A null memo writes nothing. An empty string is not null and is written.
        if (isNull(value))
            return;
        ContentValues v = new ContentValues();
        ContentResolver cr = PlatformInfo.applicationInstance.getContentResolver();
        if (columnName != null)
            v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, value);
        if (valueId != null) {
            cr.update(ContactsContract.Data.CONTENT_URI, v, where, null);
        } else {
            v.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, personId);
            if (mimeType != null)
                v.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, mimeType);
            if (type > 0)
                v.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
            cr.insert(ContactsContract.Data.CONTENT_URI, v);
        } // end if
        v.clear();
    }

    /**
     * Writes every field of the record to the provider and returns "true" or "false" as a string.
     * A record without personId first gets an empty raw contact with aggregation disabled, and its
     * id is stored back into personId. Lists are written through saveValues, where each entry
     * updates the row named by its matching id or is inserted. The selected flag is neither read
     * for the insert decision nor changed. Any exception skips the remaining fields and runs the
     * delete after the catch.
     */
    public static String saveRecord(Object object) {
        boolean f = false;
        // 创建一个空的ContentValues
        ContentValues values = new ContentValues();
        ContactRecord cr = (ContactRecord) object;

        ContentResolver resolver = PlatformInfo.applicationInstance.getContentResolver();
        String uriStr = null;
        try {
            if (cr.personId == null) {
                values.put(ContactsContract.RawContacts.AGGREGATION_MODE,
                        ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
                // 向RawContacts.CONTENT_URI空值插入，
                // 先获取Android系统返回的rawContactId
                Uri insertUri = resolver.insert(
                        ContactsContract.RawContacts.CONTENT_URI, values);
                // ContentUris.parseId reads the trailing number of the returned uri. personId now
                // holds a raw contact id, uriStr keeps it for the rollback delete, and f records
                // that the name must be inserted rather than updated.
                cr.personId = String.valueOf(ContentUris.parseId(insertUri));
                uriStr = cr.personId;
                values.clear();
                f = true;
            }

            // personId is a contact id for loaded records and a raw contact id for ones created
            // here, while Data inserts need a raw contact id. findRawContactId therefore maps a
            // loaded record's contact to one of its raw contacts.
            String rawId = cr.selected ? findRawContactId(resolver, cr.personId) : cr.personId;
            // 往data表入姓名数据
            if (cr.name != null) {
                values.put(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        cr.name);
                // A record that already existed updates its StructuredName rows by contact id. A
                // raw contact inserted just above has no such row yet, so one is inserted with its
                // raw id and the StructuredName mimetype.
                if (!f) {
                    String where = "contact_id = ? and mimetype = ?";
                    resolver.update(
                            ContactsContract.Data.CONTENT_URI,
                            values,
                            where,
                            new String[]{
                                    cr.personId,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
                } else {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID,
                            cr.personId);
                    values.put(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    // 向联系人URI添加联系人名字
                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                }
                values.clear();
            } // end if

            // The memo is a single Note value. The selection has no _id clause, so an update
            // applies to every Note row of the contact. memoIds holds the Note row id loadRecords
            // kept, and only whether it is set is checked.
            if (cr.memo != null) {
                String selection = ContactsContract.Data.CONTACT_ID + " = "
                        + cr.personId
                        + " and " + ContactsContract.Data.MIMETYPE
                        + " = '" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";
                saveSingleValue(rawId, cr.memo, cr.memoIds, selection,
                        ContactsContract.CommonDataKinds.Note.NOTE,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                        -1);
            } // end if

            // Each phone kind builds a where that ends in "_id = " so saveValues can append a row
            // id. With personId 7 and row id 42, the where reads: contact_id = 7 and mimetype =
            // '<phone item type>' and data2 = <TYPE_MOBILE> and _id = 42. data2 is the column
            // behind Phone.TYPE, so a row id only updates a phone row of the same kind.
            if (cr.mobiles != null) {
                String selection = ContactsContract.Data.CONTACT_ID + " = "
                        + cr.personId + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' and "
                        + ContactsContract.CommonDataKinds.Phone.TYPE
                        + " = " + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                saveValues(rawId, cr.mobiles, cr.mobileIds, selection,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            } // end if

            // Home numbers follow the mobile pattern with TYPE_HOME, both in the where and in the
            // TYPE written on insert.
            if (cr.homes != null) {
                String selection = ContactsContract.Data.CONTACT_ID + " = "
                        + cr.personId + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' and "
                        + ContactsContract.CommonDataKinds.Phone.TYPE
                        + " = " + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                saveValues(rawId, cr.homes, cr.homeIds, selection,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            } // end if

            if (cr.works != null) {
                String selection = ContactsContract.Data.CONTACT_ID
                        + " = "
                        + cr.personId
                        + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' and "
                        + ContactsContract.CommonDataKinds.Phone.TYPE
                        + " = " + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                saveValues(rawId, cr.works, cr.workIds, selection,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            } // end if

            // Custom numbers are written with TYPE_CUSTOM and no label column, as only number, raw
            // contact id, mimetype and type are put.
            if (cr.customs != null) {
                String selection = ContactsContract.Data.CONTACT_ID
                        + " = "
                        + cr.personId
                        + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' and "
                        + ContactsContract.CommonDataKinds.Phone.TYPE
                        + " = " + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                saveValues(rawId, cr.customs, cr.customIds, selection,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            } // end if

            if (cr.others != null) {
                String selection = ContactsContract.Data.CONTACT_ID + " = "
                        + cr.personId + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' and "
                        + ContactsContract.CommonDataKinds.Phone.TYPE
                        + " = " + Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                saveValues(rawId, cr.others, cr.otherIds, selection,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
            } // end if

            // Addresses go into the CITY column of StructuredPostal with TYPE_WORK. loadRecords
            // and findContacts read CITY back, so an address string round-trips through that one
            // column, and other postal columns are neither written nor read.
            if (cr.addresses != null) {
                String selection = ContactsContract.Data.CONTACT_ID
                        + " = "
                        + cr.personId
                        + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "' and "
                        + ContactsContract.CommonDataKinds.StructuredPostal.TYPE
                        + " = " + Integer.toString(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                saveValues(rawId, cr.addresses, cr.addressIds, selection,
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
            } // end if

            // Emails are written to Email.DATA with TYPE_WORK, used both in the where and on
            // insert.
            if (cr.emails != null) {
                String selection = ContactsContract.Data.CONTACT_ID + " = "
                        + cr.personId + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' and "
                        + ContactsContract.CommonDataKinds.Email.TYPE
                        + " = " + Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                saveValues(rawId, cr.emails, cr.emailIds, selection,
                        ContactsContract.CommonDataKinds.Email.DATA,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            } // end if

            // paired counts the positions written as combined organization rows, each carrying one
            // company and one department stored as TITLE. The two saveValues calls after the loop
            // start from that position.
            int paired = 0;
            // 添加公司数据
            if ((cr.companies != null && !cr.companies.isEmpty())
                    && (cr.departments != null && !cr.departments.isEmpty())) {
                // The pair count is the size of the shorter list. With 4 companies and 2
                // departments, size is 2, so companies[0] goes with departments[0] and
                // companies[1] with departments[1]. Both lists must be non-empty for any pairing;
                // otherwise paired stays 0.
                int size = cr.companies.size() > cr.departments.size() ? cr.departments
                        .size() : cr.companies.size();
                paired = size;
                for (int i = 0; i < size; ++i) {
                    if (cr.companies != null && !cr.companies.isEmpty()) {
                        values.put(Organization.COMPANY, cr.companies.get(i));
                        // Only the unpaired remainder, from position size on, reaches the
                        // saveValues calls below, and the record is not changed by saving. In the
                        // example above, the 2 remaining companies are then saved one row each.
                    } // end if
                    if (cr.departments != null && !cr.departments.isEmpty()) {
                        values.put(Organization.TITLE,
                                cr.departments.get(i));
                    } // end if

                    values.put(ContactsContract.Data.MIMETYPE,
                            Organization.CONTENT_ITEM_TYPE);
                    values.put(Organization.TYPE, Organization.TYPE_WORK);

                    // A position is inserted only when neither companyIds nor departmentIds has a
                    // non-null id at i. loadRecords stores the same organization row _id in both
                    // lists when one row holds both values, so a loaded pair normally takes the
                    // update branch.
                    if ((cr.departmentIds == null || !(i < cr.departmentIds.size() && cr.departmentIds
                            .get(i) != null))
                            && (cr.companyIds == null || !(i < cr.companyIds
                            .size() && cr.companyIds.get(i) != null))) {

                        // The insert adds the raw contact id. Mimetype and type are put again with
                        // the same values they already hold.
                        values.put(Organization.RAW_CONTACT_ID, rawId);
                        values.put(ContactsContract.Data.MIMETYPE,
                                Organization.CONTENT_ITEM_TYPE);
                        values.put(Organization.TYPE,
                                Organization.TYPE_WORK);
                        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                    } else {
                        // The literal mimetype and data2 spell out Organization.CONTENT_ITEM_TYPE
                        // and Organization.TYPE. The row id comes from companyIds when it has one
                        // at i, otherwise from departmentIds. The condition above guarantees that
                        // departmentIds then holds a non-null id at i.
                        resolver.update(
                                ContactsContract.Data.CONTENT_URI,
                                values,
                                "contact_id="
                                        + cr.personId
                                        + " and mimetype = 'vnd.android.cursor.item/organization' and data2 = "
                                        + Integer
                                        .toString(Organization.TYPE_WORK)
                                        + " and _id = "
                                        + (cr.companyIds != null && i < cr.companyIds.size()
                                        && cr.companyIds.get(i) != null
                                        ? cr.companyIds.get(i) : cr.departmentIds.get(i)), null);
                    }
                }
                values.clear();

            } // end if

            if (cr.companies != null && !cr.companies.isEmpty()) {
                String selection = ContactsContract.Data.CONTACT_ID
                        + " = "
                        + cr.personId
                        + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '"
                        + Organization.CONTENT_ITEM_TYPE
                        + "' and "
                        + Organization.TYPE
                        + " = "
                        + Integer.toString(Organization.TYPE_WORK)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                // tail skips the paired positions. With no departments, paired stays 0 and every
                // company is saved as its own COMPANY row. When every company was paired, tail
                // returns null and saveValues returns at once. The id list is cut at the same
                // position, so ids stay aligned with their values.
                saveValues(rawId, tail(cr.companies, paired), tail(cr.companyIds, paired),
                        selection, Organization.COMPANY,
                        Organization.CONTENT_ITEM_TYPE, Organization.TYPE_WORK);
            } // end if

            if (cr.departments != null && !cr.departments.isEmpty()) {
                String selection = ContactsContract.Data.CONTACT_ID
                        + " = "
                        + cr.personId
                        + " and "
                        + ContactsContract.Data.MIMETYPE
                        + " = '"
                        + Organization.CONTENT_ITEM_TYPE
                        + "' and "
                        + Organization.TYPE
                        + " = "
                        + Integer.toString(Organization.TYPE_WORK)
                        + " and "
                        + ContactsContract.Data._ID
                        + " = ";
                // Unpaired departments are saved the same way, each as an organization row holding
                // only TITLE.
                saveValues(rawId, tail(cr.departments, paired), tail(cr.departmentIds, paired),
                        selection, Organization.TITLE,
                        Organization.CONTENT_ITEM_TYPE, Organization.TYPE_WORK);
            } // end if

            // Reached only when no step above threw.
            return "true";
        } catch (Exception e) {
        }

        // 失败回滚的时候删除原来的数据
        String selection = ContactsContract.RawContacts._ID
                + " = '" + uriStr + "'";
        // uriStr holds the raw contact id only when this call inserted it; otherwise it is still
        // null when the selection above is built.
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                selection, null);
        return "false";
    }

    /**
     * Only null counts as empty; "" is written to the provider like any other value.
     */
    private static boolean isNull(String str) {
        if (str == null)
            return true;
        return false;
    }

    /**
     * Returns the entries from index from to the end as a subList view, or null when the list is
     * null or has no entries from there. Example: a list of 4 with from 2 yields elements 2 and 3;
     * with from 4 it yields null.
     */
    private static List<String> tail(List<String> list, int from) {
        return list == null || list.size() <= from ? null : list.subList(from, list.size());
    }

    /**
     * Falls back to the given id when the cursor is null or has no rows. When a contact has
     * several raw contacts, the first row the provider returns is used.
     */
    private static String findRawContactId(ContentResolver resolver, String contactId) {
        String ret = contactId;
        Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (c != null) {
            if (c.moveToFirst())
                ret = c.getString(0);
            c.close();
        }
        return ret;
    }

    /**
     * Collects the ids of contacts whose column equals filter and returns them as a selection
     * string through ContactQuery and buildSelection. includeAll picks Contacts._ID for the
     * Contacts table and Data.CONTACT_ID for data views. For display_name, the match widens to
     * LIKE '%filter%' and rows are sorted by the primary sort key, so "Ann" also finds "Anna Lee".
     * Other columns match exactly and stay unsorted. A null filter selects every row.
     */
    private static String queryContactIds(
            Uri uri, String column, String filter, boolean includeAll,
            String sort) {
        String id = includeAll ? ContactsContract.Contacts._ID : ContactsContract.Data.CONTACT_ID;
        String[] columns = new String[]{id, column};
        String select = null;
        String[] selectArgs = null;
        if (filter != null) {
            select = column + " = ?";
            selectArgs = new String[]{filter};
        }
        String s = null;
        if ("display_name".equalsIgnoreCase(column)) {
            if (filter != null) {
                select = column + " like ?";
                selectArgs = new String[]{"%" + filter + "%"};
            }
            s = ContactsContract.Data.SORT_KEY_PRIMARY + ' ' + sort;
        }

        ContentResolver cr = PlatformInfo.applicationInstance.getContentResolver();
        Cursor cursor = cr.query(uri, columns, select, selectArgs, s);

        ContactQuery query = new ContactQuery();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String pid = cursor.getString(cursor.getColumnIndex(id));
                    String d = cursor.getString(cursor.getColumnIndex(column));
                    // For display_name, the cell is replaced by the filter itself, so every row
                    // the LIKE query returned passes addIfMatch. A null filter keeps the row
                    // anyway because placeOne is true.
                    if ("display_name".equalsIgnoreCase(column))
                        d = filter;
                    addIfMatch(filter, query, pid, d, true);

                    if (!cursor.moveToNext())
                        break;
                } while (true);
            } // end if

            cursor.close();
        } // end if

        return buildSelection(query);
    }

    /**
     * A record with personId deletes exactly that raw contact, or for a loaded record the raw
     * contacts of that contact. A record without one is matched by
     * its filled fields through findContacts, and every matching contact is deleted. It returns
     * false for a null record or when nothing matches.
     */
    public static boolean deleteRecord(Object record) {
        ContactRecord temp = (ContactRecord) record;
        if (temp == null)
            return false;
        ContentResolver cr = PlatformInfo.applicationInstance.getContentResolver();
        if (temp.personId != null) {
            cr.delete(ContactsContract.RawContacts.CONTENT_URI,
                    (temp.selected ? ContactsContract.RawContacts.CONTACT_ID
                            : ContactsContract.RawContacts._ID) + "="
                    + temp.personId, null);
            return true;
        }

        // Builds field names and values in matching order, with lists as List and name or memo as
        // String. This is the two-element form that dispatchQuery routes to findContacts, because
        // the second element is not a String.
        List<String> fields = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        if (temp.name != null) {
            fields.add("name");
            values.add(temp.name);
        } // end if

        if (temp.addresses != null) {
            fields.add("address");
            values.add(temp.addresses);
        } // end if

        if (temp.companies != null) {
            fields.add("company");
            values.add(temp.companies);
        } // end if

        if (temp.departments != null) {
            fields.add("department");
            values.add(temp.departments);
        } // end if

        if (temp.memo != null) {
            fields.add("memo");
            values.add(temp.memo);
        } // end if

        if (temp.emails != null) {
            fields.add("email");
            values.add(temp.emails);
        } // end if

        if (temp.mobiles != null) {
            fields.add("mobile");
            values.add(temp.mobiles);
        } // end if

        if (temp.homes != null) {
            fields.add("home");
            values.add(temp.homes);
        } // end if

        if (temp.works != null) {
            fields.add("work");
            values.add(temp.works);
        } // end if

        if (temp.customs != null) {
            fields.add("custom");
            values.add(temp.customs);
        } // end if

        if (temp.others != null) {
            fields.add("other");
            values.add(temp.others);
        } // end if

        // findContacts returns null when the sample has no usable field, which gives false here.
        // Each returned record holds a contact id, so each delete removes every raw contact of
        // that contact.
        ContactRecord[] recs = (ContactRecord[]) dispatchQuery(new Object[]{
                fields.toArray(new String[fields.size()]), values.toArray()});
        if (recs == null)
            return false;
        for (ContactRecord r : recs) {
            cr.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "="
                    + r.personId, null);
        }

        return true;
    }

    /**
     * Walks every contact in primary-sort-key order and calls loadRecords once per contact with
     * the selection "contact_id = 'pid'", so each contact costs its own set of queries. filter
     * decides which optional fields loadRecords fills: null loads all, otherwise memo, email,
     * address and company or department load only when named. Phones always load. sort is appended
     * to the ORDER BY text as given.
     */
    public static Object searchRecords(ArrayList<String> filter, String sort) {
        ArrayList<ContactRecord> l = new ArrayList<ContactRecord>();
        ContentResolver cr = PlatformInfo.applicationInstance.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Data._ID},
                null, null, ContactsContract.Data.SORT_KEY_PRIMARY + ' ' + sort);
        if (cursor.moveToFirst()) {
            do {
                String pid = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Quoting the id still parses, because parseContactIds strips the quotes:
                // "contact_id = '12'" yields id 12.
                String selection = ContactsContract.Data.CONTACT_ID + " = '" + pid + "'";
                // 添加condition
                Object ret = loadRecords(selection, filter, sort);
                if (ret != null
                        && ((ContactRecord[]) ret).length > 0) {
                    ContactRecord[] rets = (ContactRecord[]) ret;
                    for (ContactRecord r : rets)
                        l.add(r);
                }
                if (!cursor.moveToNext())
                    break;
            } while (true);
        }
        if (cursor != null)
            cursor.close();
        return l.toArray(new ContactRecord[l.size()]);
    }

    /**
     * Chooses the query by the shape of the argument array. Three elements are fields, values and
     * a sort order for findContacts. Two elements go to queryByFields when the second is a sort
     * String, and to findContacts when it is a value array. A single String element lists every
     * contact with all fields in that order, and a single field array goes to queryByFields in
     * ascending order.
     */
    public static Object dispatchQuery(Object obj) {
        Object arg[] = (Object[]) obj;
        Object ret = null;
        if (arg.length == 3)
            ret = findContacts(arg);
        else if (arg.length == 2) {
            if (arg[1] instanceof String)
                ret = queryByFields(arg);
            else
                ret = findContacts(arg);
        } else if (arg.length <= 1) {
            if (arg[0] instanceof String)
                ret = searchRecords(null, arg[0].toString());
            else
                ret = queryByFields(arg);
        }// end if
        return ret;
    }

    /**
     * Only "desc", in any letter case, is kept as given; anything else, or no second element,
     * becomes "asc". Field names outside the recognized set are dropped before searchRecords.
     * There, loadRecords skips optional fields not named, and "mobile", "home", "work" and
     * "custom" change nothing because phones always load.
     */
    public static Object queryByFields(Object[] args) {
        String filter = "asc";
        int count = args.length;
        if (count > 1) {
            String temp = (String) args[1];
            if ("desc".equalsIgnoreCase(temp))
                filter = temp;
        }// end if

        String[] filters = (String[]) args[0];
        int size = filters.length;
        ArrayList<String> condition = new ArrayList<String>();
        for (int i = 0; i < size; ++i) {
            if ("name".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("mobile".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("address".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("email".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("company".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("home".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("work".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("custom".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("department".equals(filters[i])) {
                condition.add(filters[i]);
            } else if ("memo".equals(filters[i])) {
                condition.add(filters[i]);
            }
        }

        return searchRecords(condition, filter);
    }

    /**
     * Turns parallel field and value arrays into a sample ContactRecord through addValue and
     * setValue. It finds candidate contacts from the first populated field, in the order name,
     * mobile, home, work, custom, other, address, email, company, department, memo, then checks
     * each candidate's phones, addresses, emails, organizations and memo against the sample. The
     * narrowed selection goes to loadRecords with every optional field loaded. It returns null
     * when the sample ends up with no field set.
     */
    public static Object findContacts(Object[] args) {
        String filter;
        String[] fields;
        Object[] temp;
        // A third element is the sort order, kept only when it is "desc" in any letter case; with
        // two elements the order is ascending.
        if (args.length >= 3) {
            fields = (String[]) args[0];
            temp = (Object[]) args[1];
            filter = (String) args[2];
            if (!"desc".equalsIgnoreCase(filter))
                filter = "asc";
        } else {
            fields = (String[]) args[0];
            temp = (Object[]) args[1];
            filter = "asc";
        }// end if
        String selection = "";
        ContentResolver cr = PlatformInfo.applicationInstance.getContentResolver();
        int pos = 0;
        int length = fields.length;

        ContactRecord r = new ContactRecord();

        while (pos < length) {
            // List values are added entry by entry, so duplicates collapse. A String goes to
            // setValue for name and memo and to addValue for every other field. The list is cast
            // to ArrayList, so another List type throws ClassCastException.
            if (temp[pos] instanceof List) {
                ArrayList<String> t = (ArrayList<String>) temp[pos];
                for (String a : t)
                    addValue(r, fields[pos], a);
            } else {
                if (fields[pos].equals("name") || fields[pos].equals("memo"))
                    setValue(r, fields[pos], (String) temp[pos], 0);
                else
                    addValue(r, fields[pos], (String) temp[pos]);
            }// end if

            ++pos;
        }// wend

        // Only the first populated field drives the initial lookup, and only its first entry. The
        // name lookup is a substring match; every other lookup is an exact match on its column.
        // The remaining fields are checked per candidate below.
        if (r.name != null) {
            selection = queryContactIds(ContactsContract.Contacts.CONTENT_URI,
                    ContactsContract.Contacts.DISPLAY_NAME, r.name, true, filter);
        } else if (r.mobiles != null) {
            String[] l = (String[]) r.mobiles.toArray(new String[r.mobiles.size()]);
            selection = queryContactIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, l[0], false, filter);
        } else if (r.homes != null) {
            String[] l = (String[]) r.homes.toArray(new String[r.homes.size()]);
            selection = queryContactIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, l[0], false, null);
        } else if (r.works != null) {
            String[] l = (String[]) r.works.toArray(new String[r.works.size()]);
            selection = queryContactIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, l[0], false, null);
        } else if (r.customs != null) {
            String[] l = (String[]) r.customs.toArray(new String[r.customs.size()]);
            selection = queryContactIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, l[0], false, null);
        } else if (r.others != null) {
            String[] l = (String[]) r.others.toArray(new String[r.others.size()]);
            selection = queryContactIds(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, l[0], false, null);
        } else if (r.addresses != null) {
            String[] l = (String[]) r.addresses.toArray(new String[r.addresses.size()]);
            selection = queryContactIds(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    ContactsContract.CommonDataKinds.StructuredPostal.CITY, l[0], false, null);
        } else if (r.emails != null) {
            String[] l = (String[]) r.emails.toArray(new String[r.emails.size()]);
            selection = queryContactIds(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Email.DATA, l[0], false, null);
        } else if (r.companies != null) {
            // The company, department and memo lookups run on the Data table without a mimetype
            // clause, so they match any Data row whose column of that name holds the value.
            String[] l = (String[]) r.companies.toArray(new String[r.companies.size()]);
            selection = queryContactIds(ContactsContract.Data.CONTENT_URI,
                    Organization.COMPANY, l[0], false, null);
        } else if (r.departments != null) {
            String[] l = (String[]) r.departments.toArray(new String[r.departments.size()]);
            selection = queryContactIds(ContactsContract.Data.CONTENT_URI,
                    Organization.TITLE, l[0], false, null);
        } else if (r.memo != null) {
            selection = queryContactIds(ContactsContract.Data.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Note.NOTE, r.memo, false, null);
        }// end if

        // An empty or null selection ends the search with null, which deleteRecord treats as no
        // match.
        if (selection == null || "".equals(selection.trim()))
            return null;

        String[] columns = {ContactsContract.Data.CONTACT_ID};
        String s = ContactsContract.Data.SORT_KEY_PRIMARY + ' ' + filter;
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        // Candidates are read from RawContacts, whose CONTACT_ID column lets the contact_id
        // selection apply there. A contact with several raw contacts appears once per raw contact.
        Cursor c = cr.query(uri, columns, selection, null, s);
        if (c != null && c.moveToFirst()) {
            do {
                // Each candidate starts a ContactQuery from the selection as narrowed so far, and
                // selection is rebuilt from it after each field check. The outcome for one
                // candidate therefore carries into the next and finally into loadRecords.
                ContactQuery query = new ContactQuery(selection);

                String pid = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String[] cs = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER};
                // Adding the char '=' to a String appends the character, so with pid 7 the where
                // reads "contact_id=7".
                String w = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + '=' + pid;
                Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cs, w, null, null);
                // Phone rows are split by type into mobile, home, work and other lists; rows of
                // any other type are read and ignored.
                if (cursor.moveToFirst()) {
                    // 获取联系人电话
                    List<String> mobiles = new ArrayList<String>();
                    List<String> homes = new ArrayList<String>();
                    List<String> works = new ArrayList<String>();
                    List<String> others = new ArrayList<String>();
                    do {
                        String result = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            mobiles.add(result);
                        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                            homes.add(result);
                        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                            works.add(result);
                        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
                            others.add(result);
                        } // end if
                    } while (cursor.moveToNext());

                    // A requested kind keeps the contact only when its numbers contain every
                    // sample number. Sample mobiles ["111"] against ["111","222"] includes the
                    // contact; sample ["111","333"] excludes it.
                    if (r.mobiles != null)
                        addIfContainsAll(r.mobiles, query, pid, mobiles, false);
                    if (r.homes != null)
                        addIfContainsAll(r.homes, query, pid, homes, false);
                    if (r.works != null)
                        addIfContainsAll(r.works, query, pid, works, false);
                    if (r.others != null)
                        addIfContainsAll(r.others, query, pid, others, false);
                } else {
                    // A contact with no phone rows at all is excluded once for each phone kind the
                    // sample requests.
                    if (r.mobiles != null)
                        query.exclude(pid);
                    if (r.homes != null)
                        query.exclude(pid);
                    if (r.works != null)
                        query.exclude(pid);
                    if (r.others != null)
                        query.exclude(pid);
                }// end if

                selection = buildSelection(query);
                if (cursor != null)
                    cursor.close();

                // Addresses are compared through the CITY column, matching how saveRecord writes
                // them.
                if (r.addresses != null) {
                    cs = new String[]{ContactsContract.CommonDataKinds.StructuredPostal.CITY};
                    w = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + '='
                            + pid;
                    cursor = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, cs, w, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        List<String> addresses = new ArrayList<String>();
                        do {
                            String result = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                            addresses.add(result);
                        } while (cursor.moveToNext());

                        if (r.addresses != null)
                            addIfContainsAll(r.addresses, query, pid, addresses, false);
                    } else {
                        if (r.addresses != null)
                            query.exclude(pid);
                    } // end if
                    selection = buildSelection(query);
                    if (cursor != null)
                        cursor.close();
                } // pre end if

                if (r.emails != null) {
                    cs = new String[]{ContactsContract.CommonDataKinds.Email.DATA};
                    w = ContactsContract.CommonDataKinds.Email.CONTACT_ID + '=' + pid;
                    cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, cs, w, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        List<String> emails = new ArrayList<String>();
                        do {
                            String result = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emails.add(result);
                        } while (cursor.moveToNext());
                        if (r.emails != null)
                            addIfContainsAll(r.emails, query, pid, emails, false);
                    } else {
                        // A candidate with no email rows is excluded outright.
                        query.exclude(pid);
                    }
                    selection = buildSelection(query);
                    if (cursor != null)
                        cursor.close();
                } // end pre email

                if (r.companies != null) {
                    cs = new String[]{Organization.COMPANY};
                    // Organization rows are read from the Data table with a mimetype clause, so
                    // only that kind's COMPANY values are compared.
                    String where = ContactsContract.Data.CONTACT_ID + '=' + pid;
                    where = "( " + where + " ) and mimetype = '" + Organization.CONTENT_ITEM_TYPE + "'";
                    cursor = cr.query(ContactsContract.Data.CONTENT_URI, cs, where, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        List<String> companies = new ArrayList<String>();
                        do {
                            String result = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
                            companies.add(result);
                        } while (cursor.moveToNext());
                        if (r.companies != null)
                            addIfContainsAll(r.companies, query, pid, companies, false);
                    } else {
                        query.exclude(pid);
                    }
                    selection = buildSelection(query);
                    if (cursor != null)
                        cursor.close();
                } // end pre company

                if (r.departments != null) {
                    cs = new String[]{Organization.TITLE};
                    String w1 = ContactsContract.Data.CONTACT_ID + '=' + pid;
                    w1 = "( " + w1 + " ) and mimetype = '" + Organization.CONTENT_ITEM_TYPE + "'";
                    cursor = cr.query(ContactsContract.Data.CONTENT_URI, cs, w1, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        List<String> departments = new ArrayList<String>();
                        do {
                            String result = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
                            departments.add(result);
                        } while (cursor.moveToNext());
                        if (r.departments != null)
                            addIfContainsAll(r.departments, query, pid, departments, false);
                    } else {
                        query.exclude(pid);
                    }
                    selection = buildSelection(query);

                    if (cursor != null)
                        cursor.close();
                } //pre department

                if (r.memo != null) {
                    cs = new String[]{ContactsContract.CommonDataKinds.Note.NOTE};
                    w = ContactsContract.CommonDataKinds.Note.CONTACT_ID + '=' + pid;
                    w = "( " + w + " ) and mimetype = '" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";
                    cursor = cr.query(ContactsContract.Data.CONTENT_URI, cs, w, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String result = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                            // Each Note row of the candidate is compared for exact equality with
                            // the sample memo, and each row calls include or exclude in turn.
                            addIfMatch(r.memo, query, pid, result, false);
                        } while (cursor.moveToNext());
                    } else {
                        query.exclude(pid);
                    }// end if
                    selection = buildSelection(query);
                    if (cursor != null)
                        cursor.close();
                } // pre end if

                // The candidate cursor advances until it runs out, and c is closed after the loop.
                if (!c.moveToNext())
                    break;
            } while (true);
        }// end if

        if (c != null)
            c.close();

        // loadRecords receives the narrowed selection with a null filter, so every optional field
        // is loaded into the returned records.
        return loadRecords(selection, null, filter);
    }

    /**
     * Builds one ContactRecord per contact named in a "contact_id = N or ..." selection. It first
     * reads ids and display names from the Contacts table, keeping the rows ContactQuery lists as
     * included. It then fills notes, phones, emails, addresses and organizations with their Data
     * row ids, and loads each optional kind only when filter is null or names it. Every record it
     * returns is marked selected.
     */
    private static Object loadRecords(String selection, ArrayList<String> filter, String sort) {
        ContactRecord[] records = null;
        Cursor cursor = null;
        String where = null;
        int[] ids = null;
        try {
            where = selection;
            if (where == null || where.trim().equals(""))
                return records;

            // parseContactIds throws NumberFormatException for text outside the "contact_id = N or
            // ..." form, and the catch below turns that into a null result.
            ids = parseContactIds(where);
            where = StringUtils.replaceColumn(where,
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Contacts._ID, false);
            // The Contacts table keys contacts by _id, so before this query the where is passed
            // through StringUtils.replaceColumn with CONTACT_ID and Contacts._ID.
            ContentResolver cr = PlatformInfo.applicationInstance.getContentResolver();
            String[] column = {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME};
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, column, where, null,
                    ContactsContract.Data.SORT_KEY_PRIMARY + ' ' + sort);
            int size = 0;
            int cnt = 0;
            if (cursor != null) {
                cnt = cursor.getCount(); // 查询到条数
                // The array size is the size of the included set of a ContactQuery built from the
                // where, not the cursor row count. Rows are stored in sort order until that many
                // have been found.
                ContactQuery q = new ContactQuery(where);
                size = q.included.size();
                // An empty inclusion set returns null rather than an empty array.
                if (size == 0)
                    return null;

                int index = 0;
                records = new ContactRecord[size];
                if (cursor.moveToFirst()) {
                    do {
                        String pid = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        if (q.included.contains(pid)) {
                            ContactRecord r = new ContactRecord();
                            r.personId = pid;
                            r.name = name;
                            records[index++] = r;
                            if (index >= size)
                                break;
                        } // end if

                        if (!cursor.moveToNext())
                            break;
                    } while (true);
                }
                cursor.close();
            }// end if

            // Notes load when filter is null or names "memo". Before the query, the where is
            // passed back through replaceColumn toward the contact_id column of Data rows.
            if (filter == null || filter.contains("memo")) {
                // 准备获取备注字段信息
                where = StringUtils.replaceColumn(where,
                        ContactsContract.Contacts._ID,
                        ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
                        false);

                String[] noteColumn = {ContactsContract.CommonDataKinds.Note._ID,
                        ContactsContract.CommonDataKinds.Note.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Note.NOTE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                        noteColumn,
                        "( "
                                + where
                                + " ) and mimetype = '"
                                + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'",
                        null, null);

                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Note._ID));
                        String note = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                        String pid = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Note.CONTACT_ID));

                        // Every record with that contact id takes the note. With several Note
                        // rows, the last one read wins, and memoIds keeps that row's id for
                        // saveSingleValue.
                        for (ContactRecord rec : records) {
                            if (rec != null && rec.personId.equals(pid)) {
                                rec.memo = note;
                                rec.memoIds = id;
                            } // end if
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null)
                    cursor.close();

            } // pre end if
            cursor = null;

            // Phone, email, address and organization rows queried with the personId of
            // records[i] are stored into records[i].
            for (int i = 0; i < size; ++i) {
                where = "contact_id = " + records[i].personId;

                String[] phoneColumn = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER};

                // Phone rows load for every record regardless of filter. Each number is stored
                // with its Data _id at the same index of the matching id list, such as mobiles[k]
                // and mobileIds[k], and saveValues later uses that id to update the row. Numbers
                // of other types and null numbers are dropped.
                cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        phoneColumn, where +
                                " and mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                        null, null);

                cnt = cursor.getCount(); // 查询到条数
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        int type = cursor.getInt(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phone = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if (records[i] != null && phone != null) {
                            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                if (records[i].mobiles == null) {
                                    records[i].mobiles = new ArrayList<String>();
                                    records[i].mobileIds = new ArrayList<String>();
                                } // end if

                                records[i].mobiles.add(phone);
                                records[i].mobileIds.add(id);
                            } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                                if (records[i].homes == null) {
                                    records[i].homes = new ArrayList<String>();
                                    records[i].homeIds = new ArrayList<String>();
                                }// end if

                                records[i].homes.add(phone);
                                records[i].homeIds.add(id);
                            } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                                if (records[i].works == null) {
                                    records[i].works = new ArrayList<String>();
                                    records[i].workIds = new ArrayList<String>();
                                }// end if

                                records[i].works.add(phone);
                                records[i].workIds.add(id);
                            } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                                if (records[i].customs == null) {
                                    records[i].customs = new ArrayList<String>();
                                    records[i].customIds = new ArrayList<String>();
                                }// end if

                                records[i].customs.add(phone);
                                records[i].customIds.add(id);
                            } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
                                if (records[i].others == null) {
                                    records[i].others = new ArrayList<String>();
                                    records[i].otherIds = new ArrayList<String>();
                                }// end if

                                records[i].others.add(phone);
                                records[i].otherIds.add(id);
                            } // end if
                        }

                        // The countdown from getCount and moveToNext both stop after the last row.
                        // With 3 rows, the loop reads all three and then breaks on moveToNext.
                        if (!cursor.moveToNext())
                            break;
                    } while (--cnt > 0);
                } // pre end if

                if (cursor != null)
                    cursor.close();
                cursor = null;

                // Emails load when filter is null or names "email"; every email row is taken,
                // whatever its type.
                if (filter == null
                        || filter.contains("email")) {
                    // 查询这个联系人的电子邮件信息.

                    where = "contact_id = " + records[i].personId;

                    String[] column1 = {ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Email._ID,
                            ContactsContract.CommonDataKinds.Email.DATA};
                    cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, column1,
                            "( "
                                    + where
                                    + " ) and mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'",
                            null, null);
                    cnt = cursor.getCount(); // 查询到条数
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                String id = cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
                                String email = cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                                if (records[i] != null && email != null) {
                                    if (records[i].emails == null) {
                                        records[i].emails = new ArrayList<String>();
                                        records[i].emailIds = new ArrayList<String>();
                                    }// end if

                                    records[i].emails.add(email);
                                    records[i].emailIds.add(id);
                                }

                                if (!cursor.moveToNext())
                                    break;
                            } while (--cnt > 0);
                        } // pre end if
                        cursor.close();
                    } // pre end if
                    cursor = null;
                } // pre end if

                /**
                 * 查询这个联系人的地址，
                 * 因为一个人可以有多个地址，而且有地址类型不一样，这里比较麻烦。电话号码的类型也是一样的。
                 */
                if (filter == null
                        || filter.contains("address")) {
                    // Addresses load when filter is null or names "address". where still holds
                    // this record's contact_id clause from the top of the iteration.
                    String[] column2 = {
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID,
                            ContactsContract.CommonDataKinds.StructuredPostal._ID,
                            ContactsContract.CommonDataKinds.StructuredPostal.CITY};
                    cursor = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                            column2,
                            "( "
                                    + where
                                    + " ) and mimetype = '" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'",
                            null, null);
                    cnt = cursor.getCount(); // 查询到条数
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                String id = cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal._ID));
                                String address = cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));

                                if (records[i] != null && address != null) {
                                    if (records[i].addresses == null) {
                                        records[i].addresses = new ArrayList<String>();
                                        records[i].addressIds = new ArrayList<String>();
                                    } // end if

                                    records[i].addresses.add(address);
                                    records[i].addressIds.add(id);
                                } // end if

                                if (!cursor.moveToNext())
                                    break;
                            } while (--cnt > 0);
                        } // pre end if
                        cursor.close();
                    }// pre end if

                    cursor = null;
                } // pre end if

                // 查询这个联系人的公司，
                if (filter == null
                        || filter.contains("company")
                        || filter.contains("department")) {
                    // Organization rows load when filter is null or names "company" or
                    // "department". Each row may add its TITLE to departments and its COMPANY to
                    // companies, both under the row's _id, and both lists are created for any row
                    // even when a value is null. Example: row 50 with company "Acme" and no title
                    // gives companies ["Acme"], companyIds ["50"] and an empty departments list.
                    // This is why setValue and saveRecord check isEmpty.
                    String[] column4 = {Organization._ID, Organization.MIMETYPE,
                            Organization.TITLE, Organization.COMPANY};
                    cursor = cr.query(ContactsContract.Data.CONTENT_URI, column4,
                            "( "
                                    + where
                                    + " ) and mimetype = '" + Organization.CONTENT_ITEM_TYPE + "'",
                            null, null);
                    cnt = cursor.getCount(); // 查询到条数
                    if (cursor.moveToFirst()) {
                        do {
                            String id = cursor.getString(cursor
                                    .getColumnIndex(Organization._ID));
                            String dept = cursor
                                    .getString(cursor
                                            .getColumnIndex(Organization.TITLE));
                            String com = cursor
                                    .getString(cursor
                                            .getColumnIndex(Organization.COMPANY));
                            if (records[i] != null) {
                                if (records[i].departments == null) {
                                    records[i].departments = new ArrayList<String>();
                                    records[i].departmentIds = new ArrayList<String>();
                                }// end if
                                if (dept != null) {
                                    records[i].departments.add(dept);
                                    records[i].departmentIds.add(id);
                                }// end if
                                if (records[i].companies == null) {
                                    records[i].companies = new ArrayList<String>();
                                    records[i].companyIds = new ArrayList<String>();
                                }// end if
                                if (com != null) {
                                    records[i].companies.add(com);
                                    records[i].companyIds.add(id);
                                }// end if
                            }
                            if (!cursor.moveToNext())
                                break;
                        } while (--cnt > 0);
                    } // pre end if
                    if (cursor != null) {
                        cursor.close();
                    }// end if
                    cursor = null;
                } // pre end if

                // Marks the record as loaded. isStored now returns true, addValue and setValue
                // save it at once, and saveRecord and deleteRecord treat personId as a contact id.
                records[i].selected = true;
            } // pre end for
        } catch (Exception e) {
            // Any failure discards every record built so far and returns null.
            e.printStackTrace();
            records = null;
        }
        return records;
    }

    /**
     * Trims the ContactQuery text and drops one trailing " or": "contact_id = 5 or contact_id = 9
     * or" becomes "contact_id = 5 or contact_id = 9".
     */
    private static String buildSelection(ContactQuery q) {
        String ret = q.toString().trim();
        String end = " or";
        if (ret.endsWith(end))
            ret = ret.substring(0, ret.length() - end.length());
        return ret;
    }

    /**
     * Recovers the numeric ids by deleting "contact_id", "=" and quotes and splitting on "or".
     * Example: "contact_id = 5 or contact_id = '9'" becomes "  5 or   9", which splits into two
     * parts that trim to [5, 9].
     */
    private static int[] parseContactIds(String selection) {
        selection = selection.replaceAll("contact_id", "")
                .replaceAll("=", "").replaceAll("'", "");
        String[] temp = selection.split("or");
        int[] ids = new int[temp.length];

        for (int i = 0; i < ids.length; ++i)
            ids[i] = Integer.valueOf(temp[i].trim()).intValue();
        return ids;
    }

    /**
     * Includes id when value equals f and excludes it otherwise. A null filter or an empty id
     * skips the comparison and lets placeOne decide: true includes and false excludes.
     * queryContactIds passes true, so a null filter keeps every row.
     */
    private static void addIfMatch(String f, ContactQuery q, String id,
                                   String value, boolean placeOne) {
        if (f == null || "".equals(id)) {
            if (!placeOne)
                q.exclude(id);
            else
                q.include(id);
            return;
        }// end if

        if (f.equals(value))
            q.include(id);
        else
            q.exclude(id);
    }

    /**
     * Includes id when values holds every entry of f, in any order and with extra entries allowed.
     * f ["111"] against ["222","111"] includes; f ["111","333"] excludes. A null f or an empty id
     * falls back to placeOne, which findContacts passes as false.
     */
    private static void addIfContainsAll(List<String> f, ContactQuery q, String id,
                                         List<String> values, boolean placeOne) {
        if (f == null || "".equals(id)) {
            if (!placeOne)
                q.exclude(id);
            else
                q.include(id);
            return;
        }// end if

        if (values.containsAll(f))
            q.include(id);
        else
            q.exclude(id);
    }
}
