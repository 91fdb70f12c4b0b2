/*
 * Returns the MeuCodigoAberto folder at the external storage root, creating it with mkdirs when it
 * is absent, or null when external storage is not mounted.
 */
package com.prirerix.meucodigoaberto.core.utils;

import android.os.Environment;

import java.io.File;

public class MediaFolder {

	public static File getAppFolder(){
		File dir = null;
		
		//  make sure the mount exists
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory() + File.separator + "MeuCodigoAberto");
			
			if(!dir.isDirectory()){
				dir.mkdirs();
			}
		}
		
		return dir;
	}
}
