package com.taldetra.mob.android.scheduler.ui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Classe di utility per le stringhe di opzioni
 */
public class StringUtils
{

    /**
     * Crei una mappa a partire dalla stringa delle opzioni.
     * 
     * @param delimiter Il delimitatore per le singole opzioni
     * @param separator Il carattere che separa la chiave dal valore
     * @param options La stringa delle opzioni
     * @return La mappa chiave/valore delle opzioni, in ordine di inserimento
     */
    public static Map<String, String> optionsToMap(String delimiter, char separator, String options)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        
        if(options != null)
        {
            // StringTokenizer skips empty tokens, so repeated delimiters add no entries.
            StringTokenizer tokenizer = new StringTokenizer(options, delimiter);
            
            while(tokenizer.hasMoreTokens())
            {
                String option = tokenizer.nextToken();
                
                int index = option.indexOf(separator);
                // This splits at the first separator character, so "a=b=c" gives a -> "b=c". An option
                // with no separator character, or ending with it, is stored whole as a key with a null
                // value, so "c=" becomes key "c=".
                if(index != -1 && index != option.length()-1)
                {
                    try
                    {
                    String k = option.substring(0, index);
                    String v = option.substring(index+1);
                    
                    // A repeated key overwrites the value but keeps its first position in the map.
                    map.put(k, v);
                    } catch(Exception e) {}
                }
                else
                {
                    map.put(option, null);
                }
            }
        }
        
        return map;
    }
    
}
