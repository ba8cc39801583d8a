/*
 * Reads a classpath resource as UTF-8 text and turns its key=value lines into a Hashtable of
 * string pairs. readResource collects the raw bytes, loadProperties splits the text on newlines,
 * and parseLine adds entries line by line. A static table is built from resource "c" when the
 * class is first initialised.
 */
package com.android.dazhihui.ui.delegate.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class PropertiesLoader {

	/**
	 * Built once at class initialisation; a missing or unreadable resource yields an empty table,
	 * not an exception.
	 */
	private static Hashtable properties = loadProperties("c"); 

    public static Hashtable loadProperties(String path) {
		Hashtable result = new Hashtable();
		try {
			byte[] buf = readResource(path);

			String str = null;
			// If readResource returned null, this throws NullPointerException, which the catch
			// below turns into an empty result.
			str = new String(buf, "UTF-8");

			int start = 0;
			int end = -1;
			while((end = str.indexOf("\n", start)) != -1){
				String line = str.substring(start, end);
				parseLine(result, line);
				start = end + 1;
			}
			// Text after the last newline is parsed too, so a file with no trailing newline keeps
			// its last entry; a \r before each \n is removed by trim in parseLine.
			String line = str.substring(start, str.length());
			parseLine(result, line);
		}
		catch (Throwable e) {
			// Any failure prints the stack trace and returns whatever was parsed so far.
			e.printStackTrace();
			
		}
		return result;
    }
    
    private static void parseLine(Hashtable result, String line){
    	// Only a # in the first column marks a comment, so "  #x=1" still becomes an entry.
    	if (line.startsWith("#")) return; //ignore comments
    	
    	// Splits at the first '=': "a=b=c" gives key "a" and value "b=c"; lines without '=' are
    	// dropped, and a repeated key replaces the earlier value.
    	int pos = line.indexOf("=");
    	if (pos != -1) {
    	    String key = line.substring(0, pos).trim();
    	    
    	    String value = line.substring(pos+1).trim(); 
    		result.put(key, value);
    	}    	
    }
			
	public static byte[] readResource(String path) {
	    byte[] result = null;
	    try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        InputStream is;
	        is = new PropertiesLoader().getClass().getResourceAsStream("/"+path);
	        
	        byte[] bytes = new byte[1024];
	        int len;
	        
	        // Reads in 1024-byte chunks until end of stream; getResourceAsStream gives null for a
	        // missing resource, so is.read throws and the method returns null.
	        while ((len = is.read(bytes)) != -1) {
	            baos.write(bytes, 0, len);
	        }
	        is.close();
	        
	        result = baos.toByteArray();
	    }
	    catch (Exception e) {}
	    return result;    
	}
}
