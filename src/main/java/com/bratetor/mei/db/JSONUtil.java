/*
 * Parses JSON text with one static Jackson ObjectMapper behind a lazily created singleton. toList
 * reads a JSON array into an ArrayList whose elements are bound to the given class, and toMap
 * reads a JSON object into a Map; parse errors propagate as exceptions.
 */
package com.bratetor.mei.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class JSONUtil {  
  public static ObjectMapper obm=new ObjectMapper();  
  private static JSONUtil jsonutil=null;  
    private JSONUtil(){  
    }  
      
    public static JSONUtil getInstance(){  
        if(jsonutil==null){  
            jsonutil=new JSONUtil();    
        }  
        return jsonutil;  
    }  
      
     public List<?> toList(String value,Class<?> bean) throws Exception {  
         return obm.readValue(value,TypeFactory.collectionType(ArrayList.class,bean));  
     }  
     public Map<?,?> toMap(String value) throws Exception {  
         return obm.readValue(value,Map.class);  
     }  
   
}
