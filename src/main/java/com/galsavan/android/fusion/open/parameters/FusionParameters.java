/*
 * Wraps a string-to-string map with typed getters that parse the value at read time. A missing
 * key, or a key stored with a null value, yields null, false or zero. A present value that will
 * not parse raises NumberFormatException from the matching parse method, except in getBoolean.
 * Nothing here is synchronised.
 */
package com.galsavan.android.fusion.open.parameters;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数
 */
public class FusionParameters {

    private Map<String, String> values;

    public FusionParameters() {
        values = new HashMap<>();
    }

    /**
     * Copies every entry into the new map, so later puts on the source map are not seen. A null
     * map gives an empty instance.
     */
    public FusionParameters(Map<String, String> map) {
        this();

        if ( map != null ) {
            for ( String key : map.keySet() ) {
                put( key, map.get( key ) );
            }
        }
    }

    public boolean contains( String key ) {
        return values.containsKey( key );
    }

    /**
     * Boolean.parseBoolean is true only for "true", ignoring case, so "TRUE" gives true while
     * "yes" or "1" give false.
     */
    public Boolean getBoolean( String key ) {
        String str = getString( key );
        if ( str != null ) {
            return Boolean.parseBoolean( str );
        }
        return false;
    }

    public Byte getByte( String key ) {
        String str = getString( key );
        if ( str == null ) {
            return (byte)0;
        }
        // Range is checked: "200" throws NumberFormatException because it exceeds the byte limit
        // of 127.
        return Byte.parseByte( str );
    }

    public Double getDouble( String key ) {
        String str = getString( key );
        if ( str == null ) {
            return 0.0;
        }
        return Double.parseDouble( str );
    }

    public Float getFloat( String key ) {
        String str = getString( key );
        if ( str == null ) {
            return 0f;
        }
        return Float.parseFloat( str );
    }

    /**
     * "12" gives 12, an absent key gives 0, and "" or "1.5" throw NumberFormatException.
     */
    public int getInt( String key ) {
        String str = getString( key );
        if ( str == null ) {
            return 0;
        }
        return Integer.parseInt( str );
    }

    public Long getLong( String key ) {
        String str = getString( key );
        if ( str == null ) {
            return 0L;
        }
        return Long.parseLong( str );
    }

    public Short getShort( String key ) {
        String str = getString( key );
        if ( str == null ) {
            return (short)0;
        }
        return Short.parseShort( str );
    }

    /**
     * containsKey and get together give the same result as get alone; a stored null also comes
     * back as null.
     */
    public String getString( String key ) {
        if ( values.containsKey( key ) ) {
            return values.get( key );
        }
        return null;
    }

    public void put( String key, String value ) {
        values.put( key, value );
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // The output follows HashMap iteration order, not insertion order.
        for ( String key : values.keySet() ) {
            builder.append( key );
            builder.append( "=" );
            builder.append( values.get( key ) );
            builder.append( "\n" );
        }

        return builder.toString();
    }

}
