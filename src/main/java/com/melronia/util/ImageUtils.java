/*
 * Turns images into JPEG files and bitmaps. conver decodes a source file at reduced size, shrinks
 * it with zoomBitmap to fit 800 by 600, writes it as JPEG at quality 80, and recycles the bitmap
 * on every exit path. save writes a caller's bitmap at full quality to a file named by the current
 * time under the cache path, then recycles that bitmap, so callers must not use a bitmap after
 * handing it to save.
 */
package com.melronia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class ImageUtils {
	public static File conver(String oFile,String dFile){
		File sFile = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inTempStorage = new byte[12288];
		// A sample size of 2 keeps every second pixel in each direction, so a 3200x2400 source
		// decodes as 1600x1200 before zoomBitmap runs.
		options.inSampleSize = 2;
		FileInputStream fs = null;
		Bitmap mBitmap = null;
		try{
			try {
				fs = new FileInputStream(oFile);
				mBitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
			} catch (Exception e) {
				Log.e("image", "conver image decode failed!");
				// Returning here still runs the outer finally, where mBitmap is still null, so
				// nothing is recycled.
				return null;
			} finally{
				if(fs != null)try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
			// a file that is no picture decodes to null: no thumbnail, as when decoding throws
			if (mBitmap == null) return null;
			mBitmap = zoomBitmap(mBitmap,800,600);
			sFile =  new File(dFile);
			if(!sFile.getParentFile().exists()){
				sFile.getParentFile().mkdirs();
			}
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(sFile));
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} catch (FileNotFoundException e1) {
				Log.e("File", "file can not find!");
				// Write failures return null, and the outer finally still recycles the scaled
				// bitmap.
				return null;
			} catch (IOException e) {
				Log.e("File","file out failed!");
				return null;
			} finally{
				if(bos != null)try{
					bos.close();
				}catch (IOException e) {
					Log.e("File","close out put file BufferedOutputStream failed!");
				}
			}
		}finally{
			// Runs on success and on every failure path, so the scaled bitmap is always freed; the
			// returned File refers only to the JPEG written to disk.
			if(mBitmap != null && !mBitmap.isRecycled()){
				mBitmap.recycle();
			}
			System.gc();
		}
		return sFile;
	}

	/**
	 * Shrinks bm by one whole-number divisor so it fits inside owidth by oheight and keeps its
	 * aspect ratio. Each rate is a rounded-up ratio: 1000x500 against 800x600 gives rates 2 and 1,
	 * the larger one wins, and the result is 500x250. A bitmap already smaller than the box gives
	 * rates of 1 and comes back at its own size.
	 */
	public static Bitmap zoomBitmap(Bitmap bm,int owidth,int oheight){
	    int width   = bm.getWidth();
	    int height  = bm.getHeight();
		int swRate = width/owidth,shRate = height/oheight;
        if(width%owidth != 0)swRate += 1;
        if(height%oheight != 0)shRate += 1;
        if(swRate > shRate){
	        width   = width/swRate;
	        height  = height/swRate;
	    }else{
	        width   = width/shRate;
	        height  = height/shRate;
	    }
	       
	    Matrix matrix = new Matrix();  
	    // The scale factors come from the integer-divided sizes, so rounding down in width/rate
	    // carries into the matrix.
	    float scaleWidht = (float) (width)/bm.getWidth();
	    float scaleHeight = (float) (height)/bm.getHeight();
	    matrix.postScale(scaleWidht, scaleHeight);    
	    Bitmap newbmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,true);   
	      
	    return newbmp;   
	}
	
    public static Bitmap parseImg(InputStream in){
        return BitmapFactory.decodeStream(in);
    }
	
	/**
	 * Returns the path of the written JPEG, or null when the bitmap is null or the write fails.
	 * The file name is the current time in milliseconds, placed in a temp folder under
	 * Config.getCachePath.
	 */
	public static String save(Bitmap bitmap,Context context){
		if(bitmap == null){
			return null;
		}
        File sFile = new File(Config.getCachePath(context) + 
        		"temp" + File.separator + 
        		Calendar.getInstance().getTimeInMillis() + ".jpg");
        if(!sFile.getParentFile().exists()){
            sFile.getParentFile().mkdirs();
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(sFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally{
            if(bos != null)try{
                bos.close();
            }catch (IOException e) {
                Log.e("File","close out put file BufferedOutputStream failed!");
            }
            // The bitmap is recycled on failure as well as on success, so the caller's bitmap is
            // unusable once this returns.
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
            System.gc();
        }
		
		return sFile.getPath();
		
	}
}
