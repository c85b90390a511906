/*
 * A map of name/value strings filled by parsing delimited name=value text.
 */
package com.telnerel.data;

import java.util.HashMap;

public class ParamList extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public static ParamList getFromString(String S, String delim) {
    	// A null delimiter defaults to a comma.
    	delim = delim==null ? "," : delim;
    	ParamList PL = new ParamList();
    	PL.addParams(S, delim);
    	return PL;
    }
    
    
    public void addParams(ParamList PL) {
        for (String key : PL.keySet()) put(key, PL.get(key));
    }
    
    public void addParams(String S) {
        addParams(S, ",");
    }

    
    public void addParams(String S, String delim) {
        if (S==null || S.equals("")) return;
        // split treats delim as a regular expression.
        String[] SA = S.split(delim);
        int P;
        
        for (String PS : SA) {
        	P = PS.indexOf("=");
        	// Pieces without "=", or that start with it, are skipped, and a value keeps any later
        	// "=". Later duplicates overwrite earlier ones; for example, "a=1,b=x=y,=z,c" gives
        	// a→1 and b→x=y.
        	if (P>0) put(PS.substring(0,P), PS.substring(P+1));
        }
        
    }
    

}
