/*
 * Compresses media files by building an ffmpeg argument array and handing it to LoadJNI.run, which
 * writes the result to a new temp file. compressVideo re-encodes to H.264 and AAC at 640x360 and
 * 96k audio, and compressAudio re-encodes to 64k stereo mp3. A video whose extension is exactly
 * "3gp" is returned untouched as the input path. Otherwise each method returns the temp file's
 * absolute path, or null if the temp file cannot be created or the run throws.
 */
package com.prirerix.meucodigoaberto.core.utils;

import android.content.Context;

import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;

public class MediaCompression{
	
	private Context context;
	
	public MediaCompression(Context context){
		this.context = context;
	}
	
	public String compressVideo(String inPath){
		String outPath = inPath;
		
		// getExtension compares case-sensitively, so "clip.3GP" does not match and is re-encoded.
		if(!getExtension(inPath).equals("3gp")){ //these are already compressed
			
			LoadJNI loader = new LoadJNI();
			File tmpFile = null;
			
			try {
				// A null directory places the file in the default temp directory. The file already
				// exists before ffmpeg runs, so the "-y" flag is needed to overwrite it instead of
				// prompting.
				tmpFile = File.createTempFile("compressed", ".mp4", null);
				outPath = tmpFile.getPath();
				
				String [] complexCommand = {
						"ffmpeg",
						"-y",
						"-i",
						inPath, "-strict", "experimental",
						"-vcodec", "libx264",
						"-preset", "ultrafast",
						"-crf", "24",
						"-acodec", "aac",
						"-ar", "44100",
						"-ac", "2",
						"-b:a", "96k",
						"-s", "640x360",
						outPath };
				
				try {
					  
						// LoadJNI.run is given the app's private files folder as its working
						// folder.
						String workFolder = context.getApplicationContext().getFilesDir().getAbsolutePath();
						
					   loader.run(complexCommand, workFolder, context);
					
				} catch (Throwable e) {
					e.printStackTrace();
					return null;// if it fails, we return null instead of the out file
				} 
				
				
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			outPath = tmpFile.getAbsolutePath();
		}
		
		return outPath;
	}
	
	public String compressAudio(String inPath){
		String outPath = null;
		
		LoadJNI loader = new LoadJNI();
		File tmpFile = null;
		
		try {
			tmpFile = File.createTempFile("compressed", ".mp3", null);
			outPath = tmpFile.getPath();
			String [] complexCommand = {
					"ffmpeg",
					"-y",
					"-i",
					inPath, 
					"-ar", "44100",
					"-ac", "2",
					"-ab", "64k",
					"-f","mp3", outPath };
			
			try {
				  
					String workFolder = context.getApplicationContext().getFilesDir().getAbsolutePath();
					
				   loader.run(complexCommand, workFolder, context);
				
			} catch (Throwable e) {
				e.printStackTrace();
				return null; //if it fails, we return null instead of the out file
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		outPath = tmpFile.getAbsolutePath();
		return outPath;
	}
	
	public String getExtension(String path){
		// With no dot, lastIndexOf gives -1 and the whole path comes back: "a/b.mp4" gives "mp4",
		// and "a/b" gives "a/b".
		int lastDot = path.lastIndexOf('.');
		return path.substring(lastDot+1);
	}
}
