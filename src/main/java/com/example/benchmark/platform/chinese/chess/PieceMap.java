/*
 * HashMap whose get returns a fixed default value instead of null for lookups that find nothing.
 */
package com.example.benchmark.platform.chinese.chess;

import java.util.HashMap;

public class PieceMap<K, V> extends HashMap<K, V> {  
    public static final long serialVersionUID = 4969298970777188136L;  
    public V defaultValue;  


	public PieceMap(V defaultValue) {  
        super();  
        this.defaultValue = defaultValue;  
    }  

    

	@Override  
    public V get(Object key) {  
        V val = super.get(key);  
        // A key mapped to null also yields defaultValue, the same as an absent key.
        return val == null ? this.defaultValue : val;  
    }  


}
