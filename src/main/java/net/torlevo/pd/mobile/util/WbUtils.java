/*
 * Static helpers convert between objects and JSON with one shared Jackson mapper and hash strings
 * to uppercase hex; a private routine POSTs JSON over HTTP with a hash header. Failures are
 * swallowed and reported as a null result instead of being thrown.
 */
package net.torlevo.pd.mobile.util;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

public class WbUtils {
	   private static ObjectMapper objMapper=null;
	   /**
	    * 获取使用 yyyy-MM-dd HH:mm:ss 日期格式的 ObjectMapper
	    * @return ObjectMapper
	    */
	    @SuppressLint("SimpleDateFormat")
		public static ObjectMapper getObjMapper(){
	    	// Built on first use and then reused by fromJson and toJson, so both share the same
	    	// date format.
	    	if(objMapper==null){
	    		objMapper=new ObjectMapper();	
	    		objMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	    	}	
	    	return objMapper;    	
	    }
	    /**
	     * 通过json创建对象
	     *
	     */
	    public static <T> T  fromJson(String json,Class<T> t){
	    	T obj=null;
	    	// Any parse error, including malformed input, yields null, so callers must check the
	    	// result.
	    	try {
				obj=getObjMapper().readValue(json, t);				
			} catch (Exception e) {				
			}
	    	return obj;	    	
	    }
	    /**
	     *将对象转换为Json字符串
	     * @param obj
	     * @return String
	     */
	    public static String toJson(Object obj){
	    	String str=null;
	    	try {
				str=getObjMapper().writeValueAsString(obj);
			} catch (JsonProcessingException e) {
			}
	    	return str;
	    }
	    public static String getMD(String str,String type){
	    	try {
				MessageDigest md=MessageDigest.getInstance(type);
				byte[] result = md.digest(str.getBytes("utf-8"));
				StringBuilder builder = new StringBuilder();
				int hex;
				for (int i = 0; i < result.length; i++) {
					// Masking turns a signed byte such as -1 into 255 ("ff"); a byte of 10 gives
					// "a", padded to "0a", so each byte adds exactly two characters.
					hex = result[i] & 0xFF;
					String hexString = Integer.toHexString(hex);
					if (hexString.length() == 1) {
						hexString = '0' + hexString;
					}
					builder.append(hexString);
				}
				return builder.toString().toUpperCase();		
	    	} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
			}
	    	// Reached only when the algorithm name is unknown or UTF-8 is unsupported.
	    	return null;
	    }
		private String _sendMsg(String url, String data){
			String ret=null;
			try {
				URL httpUrl = new URL(url);
				HttpURLConnection httpConn = (HttpURLConnection) httpUrl.openConnection();
				httpConn.setRequestMethod("POST");//设置请求方式
				httpConn.setConnectTimeout(10*1000);// 设置连接超时时间（以毫秒为单位）
				httpConn.setReadTimeout(10*1000);// 设置读取超时时间（以毫秒为单位）
				httpConn.setDoInput(true);//从服务器读数据,默认true
				httpConn.setDoOutput(true);//向服务器写数据,默认false
				httpConn.setUseCaches(false); //不使用缓存
				httpConn.setRequestProperty("Charset", "utf-8");//设置请求头属性:请求的字符集
				httpConn.setRequestProperty("Content-type", "application/json");// 设置请求头属性:发送POST信息时,使用的内容类型
				httpConn.setRequestProperty("Accept-Encoding", "gzip");//设置请求头属性:服务器返回的数据,可接收的压缩类型
				// The header carries the MD5 of a fixed prefix followed by the body, or of the
				// prefix alone when data is null.
				httpConn.setRequestProperty("MD", getMD("MD_SALT_PLACEHOLDER"+(data==null?"":data), "MD5"));
				httpConn.setRequestProperty("isZip","false");
				httpConn.connect();
				if(data != null){//POST方式时写入数据
					DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
					dos.write(data.getBytes("utf-8"));
					dos.flush();
					dos.close();
				}
				BufferedReader buffReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				StringBuilder result = new StringBuilder();
				String readline;
				// Lines are joined without separators, so line breaks in the response are lost.
				while((readline = buffReader.readLine())!=null)
					result.append(readline);

				buffReader.close();
				ret=result.toString();
				httpConn.disconnect();
			} catch (Exception e) {
			}
			// Any failure, such as a 10-second timeout or an error status that makes
			// getInputStream throw, leaves ret null.
			return ret;
		}
}
