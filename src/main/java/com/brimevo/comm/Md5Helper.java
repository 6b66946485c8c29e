/*
 * Produces lowercase hex MD5 digests of UTF-8 text; SignMsg appends KtvConfig.signkey to the
 * message before hashing.
 */
package com.brimevo.comm;

import com.brimevo.core.KtvConfig;

import java.security.MessageDigest;

public class Md5Helper {		
	
	public static String SignMsg(String msg)
	{		
		msg=msg+KtvConfig.signkey;

		return getSign(msg);
	}
	
	public static String getSign(String msg)
	{
		String sign="";
		try{
			MessageDigest md = MessageDigest.getInstance("md5");
		    byte[] md5bytes = md.digest(msg.getBytes("utf-8"));
		    for(byte b:md5bytes){
		    	// Masking gives 0 to 255, and values below 16 get a leading 0, so each byte gives
		    	// two characters: 0x0a becomes 0a.
		    	int res=b&0xff;
		    	if(res<16 && res >=0)
		    		sign+="0"+Integer.toHexString(res);
		    	else
		    		sign+=Integer.toHexString(res);
		    }
		}
		catch(Exception e)
		{
			LogUnit.printStackTrace(e);
		}
		
		return sign;
	}
}
