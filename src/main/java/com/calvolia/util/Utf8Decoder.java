package com.calvolia.util;

/**
 * Lead bytes consume their continuation bytes through ++c without checking their 10xxxxxx prefix
 * or the length bound.
 */
class Utf8Decoder
{
      
    public static String decode( byte[] wbytes, int offset, int length )
    {
        int c = 0;
        StringBuffer result = new StringBuffer();
        for( c = offset; c < offset+length; ++c )
        {
            if( ( wbytes[c] & 0x80 ) == 0 )
            { // 000000..00007F maps to 0xxxxxxx.
                // The top bit is clear here, so the byte is non-negative and maps directly to its
                // ASCII char.
                result.append( ( char )wbytes[c] );
            }
            else if( ( wbytes[c] & 0xE0 ) == 0xC0 )
            {  // 000080..0007FF maps to 110xxxxx 10xxxxxx (starts with a leading 'C' or higher).
                result.append( ( char ) ( ( ( ( wbytes[c] & 0x1F ) << 6 ) << 0 )
                        | ( ( ( wbytes[++c] & 0x3F ) << 0 ) << 0 ) ) );
            }
            else if( ( wbytes[c] & 0xF0 ) == 0xE0 )
            {  // 000800..00FFFF maps to 1110xxxx 10xxxxxx 10xxxxxx (starts with a leading 'E' or higher).
                result.append( ( char ) ( ( ( ( wbytes[c] & 0x0F ) << 12 ) << 0 )
                        | ( ( ( wbytes[++c] & 0x3F ) << 6 ) << 0 )
                        | ( ( ( wbytes[++c] & 0x3F ) << 0 ) << 0 ) ) );
            }
            else if( ( wbytes[c] & 0xF8 ) == 0xF0 )
            { // 010000..1FFFFF maps to 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx (a 'lead surrogate').
                int cp = ( ( ( ( wbytes[c] & 0x07 ) << 18 ) << 0 )
                        | ( ( ( wbytes[++c] & 0x3F ) << 12 ) << 0 )
                        | ( ( ( wbytes[++c] & 0x3F ) << 6 ) << 0 )
                        | ( ( ( wbytes[++c] & 0x3F ) << 0 ) << 0 ) ) - 0x10000;
                result.append( ( char ) ( 0xD800 + ( cp >> 10 ) ) );
                result.append( ( char ) ( 0xDC00 + ( cp & 0x3FF ) ) );
            }
            else
            {
                // Stray continuation bytes and lead bytes from 0xF8 up become '?' (0x3F).
                result.append(( char ) ( 0x3F << 0 ) );
            }
        }
        return result.toString();

    }

}
