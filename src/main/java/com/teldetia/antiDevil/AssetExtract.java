package com.teldetia.antiDevil;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AssetExtract
{
	Context mCtx;
	AssetManager mAM;
	public AssetExtract(Context ctx)
	{
		mCtx = ctx;
		mAM = mCtx.getAssets();
	}
	
	/**
	 * Unpacks every file under "assets" in the zip at srcpath into the app directory and returns
	 * that assets folder's path. Returns null if reading or writing fails.
	 */
	public String Extract(String srcpath, String path)
	{
		File dir =  mCtx.getDir(path, Context.MODE_WORLD_READABLE);
		String assetsPath = dir.getAbsolutePath() + "/assets";
		File assetsDir = new File(assetsPath);
		// An existing folder counts as already extracted, so its contents are never rewritten on
		// later calls. Files are written to the ".part" folder first, which takes the name
		// assetsPath only once every file is in place.
		if(assetsDir.exists()) return assetsPath;
		File part = new File(assetsPath + ".part");

		ZipFile f = null;
		try
		{
			part.mkdir();
			f = new ZipFile(srcpath);
			Enumeration en = f.entries();
			while(en.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry)en.nextElement();
				String name = entry.getName();
				if(name.startsWith("assets"))
				{
					if(entry.isDirectory()) continue;
					// The "assets" prefix of the entry name is replaced by the ".part" folder.
					File destFile = new File(part + name.substring("assets".length()));
					File parentFile = destFile.getParentFile();
					parentFile.mkdirs();
					BufferedInputStream is = new  BufferedInputStream(f.getInputStream(entry));         
					int count;      
			        byte data[] = new byte[2048];        
			        
			        // write the files to the disk     
			        FileOutputStream fos= new FileOutputStream(destFile);       
			        BufferedOutputStream dest = new BufferedOutputStream(fos,2048);       
			        try {
			        	while ((count = is.read(data, 0, 2048)) != -1) {    
			        		dest.write(data, 0, count);       
			        	}       
			        	dest.flush();       
			        } finally {
			        	dest.close();       
			        	is.close();
			        }
				}
			}
			if(!part.renameTo(assetsDir)) return null;
		}catch(IOException e){e.printStackTrace();return null;}
		finally{if(f != null) try{f.close();}catch(IOException e){}}
		return assetsPath;

	}
}
