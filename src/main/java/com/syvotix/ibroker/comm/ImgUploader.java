/*
 * Keeps failed upload tasks in a lazily created static map keyed by id. UploadImgService takes
 * them back out of this map when a retry is requested.
 */
package com.syvotix.ibroker.comm;

import java.util.HashMap;
import java.util.Map;

public class ImgUploader {
	public static boolean IsUpload;
	
	private static Map<Integer, UploadImgThread> upfailList=null;
	
	public static Map<Integer, UploadImgThread> getUpfailList() {
		return upfailList;
	}

	public static void AddFailList(Integer  key,UploadImgThread upThread) {
		if(upfailList==null){
			upfailList=new HashMap<Integer, UploadImgThread>();
		}
		upfailList.put(key, upThread);
	}
	
	
}
