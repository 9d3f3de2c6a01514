package com.calvolia.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the TrueType 'name' table into a map from name ID to string.
 */
public class FontNameTable
    {
    
    public static int COPYRIGHT_ID = 0;
    public static int FAMILY_ID = 1;
    public static int SUBFAMILY_ID = 2;
    public static int UNIQUE_ID = 3;
    public static int FULL_NAME_ID = 4;
    public static int VERSION_ID = 5;
    public static int POSTSCRIPT_ID = 6;
    public static int TRADEMARK_ID = 7;
    public static int MANUFACTURER_ID = 8;
    public static int DESIGNER_ID = 9;
    public static int DESCRIPTION_ID = 10;
    public static int VENDOR_URL_ID = 11;
    public static int DESIGNER_URL_ID = 12;
    public static int LICENSE_ID = 13;
    public static int LICENSE_URL_ID = 14;
    
    private Map<Integer, String> names = new HashMap<Integer, String>();
    
    /**
     * Returns the full name from the font file.
     * 
     * @return
     *   The full name from the font file, or <tt>null</tt>
     *   if this font file does not have one.
     */
    public String getFontName() {
        // Full name is preferred, then family.
        if( names.containsKey( FULL_NAME_ID ) )
            return names.get( FULL_NAME_ID );
        else
            if( names.containsKey( FAMILY_ID ) )
                return names.get( FAMILY_ID );
        return null;
    }
    
    
    /**
     * Loads the name table from the font file.
     * 
     * @param fileName 
     *   the ttf file to be parsable 
     * 
     * @throws IOException
     */
    public void load(String fileName) throws IOException {
        
        names.clear();
        RandomAccessFile ttf = null;
        try {
            ttf = new RandomAccessFile(fileName, "r");
            parseNameTable( ttf );
        } finally{
            // ttf is null when opening failed; the catch absorbs that along with close errors.
            try{ttf.close();}catch (Exception e){}
        }

    }

    /**
     * Finds the name table in the table directory and reads its records.
     * 
     * @param ttf
     *   the opened font file
     * @throws IOException
     */
    private void parseNameTable(RandomAccessFile ttf) throws IOException {
        boolean ntFound = false;
        long position = 0;
        // sfnt version 1.0 is read as two shorts. Any other version returns with no names loaded.
        short majorversion = ttf.readShort();
        short minorversion = ttf.readShort();
        short numTables = ttf.readShort();
        if(majorversion!=1 || minorversion!=0)
            return;
        // The table directory follows the 12-byte offset table. Each entry is 16 bytes: tag,
        // checksum, offset, length.
        ttf.seek(12);
        byte[] tag = new byte[4];
        TableRecord tr = new TableRecord();
        for(int i=0; i<numTables; i++){
            ttf.read(tag);
            tr.tag = new String(tag);
            tr.checksum = ttf.readInt();
            tr.offset = ttf.readInt();
            tr.length = ttf.readInt();
            if("name".equalsIgnoreCase(tr.tag)){
                ntFound = true;
                break;
            }
            // A tag decoded to an empty string ends the search as not found.
            if(tr.tag==null || tr.tag.length()==0){
                ntFound = false;
                break;
            }
        }
        // Reached the end of entries and could not find Name Table
        if(!ntFound)
            return;
        ttf.seek(tr.offset);
        NameTableHeader nth = new NameTableHeader();
        nth.format=ttf.readShort();
        nth.count=ttf.readShort();
        nth.stringOffset=ttf.readShort();
        NameRecord record = new NameRecord();
        for(int i=0; i<nth.count;i++){
            record.platformId=ttf.readShort();
            record.encodingId=ttf.readShort();
            record.languageId=ttf.readShort();
            record.nameId=ttf.readShort();
            record.length=ttf.readShort();
            record.stringOffset=ttf.readShort();
            
            // save current position, to read next record
            position = ttf.getFilePointer();
            byte[] stringData = new byte[record.length];
            // String start = table offset + storage offset + record offset. Example: 1000 + 200 +
            // 10 = 1210.
            ttf.seek( tr.offset + record.stringOffset + nth.stringOffset );
            ttf.read( stringData );
            // Decoded as big-endian UTF-16. A later record with the same nameId replaces an
            // earlier one, so the last record in the table wins.
            String value = new String( stringData, "utf-16" );
            
            names.put( record.nameId, value );
            
            // return the position to read next record
            ttf.seek( position );
        }
    }

    @Override
    public String toString() {
        return names.toString();
    }
        
    private static class TableRecord{
        /** entry tag */
        String tag;
        /** checksum */
        int checksum;
        /** offset from the begin of the file */
        int offset;
        /** table length */
        int length;
    }
    
    private static class NameTableHeader{
        /**Format selector=0.*/
        int format;
        /**The number of name records in this table*/
        int count;
        /**Offset to start of string storage 
         * (bytes from start of table)*/
        int stringOffset;
    }
    
    private static class NameRecord{
        /**Platform ID*/
        int platformId;   
        /**Platform-sepecific encoding ID*/
        int encodingId;   
        /**Language ID*/
        int languageId;   
        /**Name ID*/
        int nameId;  
        /**String length (bytes)*/
        int length;    
        /**Offset from start of storage area(bytes)*/
        int stringOffset;
    }

}
