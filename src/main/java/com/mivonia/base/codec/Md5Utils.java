/*
 * Computes the MD5 digest of a string and renders it as 32 lowercase hex characters; md5Half
 * returns the middle 16. Text is turned into bytes with the given charset, or with the platform
 * default when the charset name is null or empty.
 */
package com.mivonia.base.codec;

import java.security.MessageDigest;

public class Md5Utils {
	
	private static final String[] HEX_DIGITS={  
		 "0", "1", "2", "3", "4", "5", "6", "7", "8",  
		 "9", "a", "b", "c", "d", "e", "f"  
	};  
	
	/** 
	 * 转换字节数组为16进制字串 
	 * @param b 字节数组 
	 * @return 16进制字串 
	 */  
	private static String toHex(byte[] b){  
		StringBuffer resultSb=new StringBuffer();  
		for(int i=0;i<b.length;i++){  
		resultSb.append(byteToHex(b[i]));  
		}
		
		return resultSb.toString();  
	} 
	
	private static String byteToHex(byte b) {  
		int n=b;  
		// Maps a signed byte to 0..255, e.g. -1 becomes 255, which gives "ff".
		if(n<0){  
		n=256+n;  
		}  
		int d1=n/16;  
		int d2=n%16;  
		return HEX_DIGITS[d1]+HEX_DIGITS[d2];  
	}

	/**
	 * MD5摘要，charsetName为空时使用缺省的JAVA字符集
	 */
	public static String md5(String pswd, String charsetName) {  
		String result = null;  
		try {  
			result=new String(pswd);  
			MessageDigest md=MessageDigest.getInstance("MD5");
			if(charsetName == null || charsetName.isEmpty()){
				result=toHex(md.digest(result.getBytes())); 
			}else{
				result=toHex(md.digest(result.getBytes(charsetName))); 
			}
			  
		} catch (Exception e) {  
			// Any failure, such as an unknown charset name, surfaces as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}  
		
		return result;
	}
	
	public static String md5Half(String pswd, String charsetName) {  
		final String md5 = md5(pswd, charsetName);
		
		// Takes characters 8 through 23 of the hex string, which are digest bytes 4 through 11.
		return md5.substring(8, 24);
	}
	
}
