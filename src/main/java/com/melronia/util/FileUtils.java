/*
 * Reads and writes files in the app's private files directory and on arbitrary paths, and checks
 * whether a stored file is older than a given age. It also resolves a content or file Uri to a
 * filesystem path and names a file's type from its first two bytes. The methods are independent
 * static helpers; expire builds on exists. Text is written and read with the platform default
 * charset, so save and read are symmetric.
 */
package com.melronia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Calendar;

public class FileUtils {

	/**
	 * Write a string to a private app file
	 * 
	 * @throws IOException
	 */
	public static void save(Context mContext, String filename, String string)
			throws IOException {
		// Mode 0 is Context.MODE_PRIVATE, so an existing file is replaced rather than appended to.
		FileOutputStream mFileOutputStream = mContext.openFileOutput(filename, 0);
		mFileOutputStream.write(string.getBytes());
		mFileOutputStream.close();
	}

	/**
	 * Read a private app file as a string
	 */
	public static String read(Context mContext, String filename)
			throws IOException {
		FileInputStream mFileInputStream = mContext.openFileInput(filename);
		byte[] content = new byte[1024];
		int len = 0;
		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1; an empty file yields an empty string.
		while (true) {
			len = mFileInputStream.read(content);
			if (len == -1) {
				break;
			}
			mByteArrayOutputStream.write(content, 0, len);
		}
		content = mByteArrayOutputStream.toByteArray();
		mByteArrayOutputStream.close();
		mFileInputStream.close();
		return new String(content);
	}

	/**
	 * Read a file as bytes
	 */
	public static byte[] readBytes(String filename) throws IOException {
		InputStream mFileInputStream = new FileInputStream(filename);
		byte[] content = new byte[1024];
		int len = 0;
		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		while (true) {
			len = mFileInputStream.read(content);
			if (len == -1) {
				break;
			}
			mByteArrayOutputStream.write(content, 0, len);
		}
		mFileInputStream.close();
		content = mByteArrayOutputStream.toByteArray();
		return content;
	}

	/**
	 * file exists
	 */
	public static boolean exists(Context mContext, String filename) {
		String filePath = mContext.getFilesDir().getPath() + File.separator
				+ filename;
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Returns true when the file is missing or was last modified more than seconds ago. For
	 * example, seconds = 60 and a file modified 90000 ms ago gives 90000 > 60000, so true. seconds
	 * * 1000 is computed in int, so values above 2147483 wrap around.
	 */
	public static boolean expire(Context mContext, String filename, int seconds) {
		boolean flag = true;
		if (FileUtils.exists(mContext, filename)) {
			String filePath = mContext.getFilesDir().getPath()
					+ File.separator + filename;
			File file = new File(filePath);

			Calendar mCalendar = Calendar.getInstance();
			long mCalendarTime = mCalendar.getTimeInMillis();
			long fileTime = file.lastModified();
			long differn = mCalendarTime - fileTime;
			if (differn > (seconds * 1000)) {
				Log.i("file", "file expire");
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/***
	 * 從Uri取得真實路徑
	 * @param context
	 * @param uri
	 * @return path
	 * @throws URISyntaxException
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException {  
	    // For content Uris, asks the resolver for the "_data" column and returns the first row's
	    // value. Null comes back when there is no row or any exception occurs, including a null
	    // cursor. File Uris return their path, and other schemes return null.
	    if ("content".equalsIgnoreCase(uri.getScheme())) {  
	       String[] projection = { "_data" };  
	        try {  
	            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);  
	            try {
	                int column_index = cursor.getColumnIndexOrThrow("_data");  
	                if (cursor.moveToFirst()) {  
	                    return cursor.getString(column_index);  
	                }  
	            } finally {
	                cursor.close();
	            }
	       } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	    }  
	    else if ("file".equalsIgnoreCase(uri.getScheme())) {  
	       return uri.getPath();  
	   }  
	   return null;  
	}  
	
	/***
	 * 取得檔案類型
	 * @param filePath
	 * @return
	 */
	public static String getFileType(String filePath){  
        // Returns null if the file cannot be opened, and "" if it is empty.
        InputStream is = null;  
        try {  
            is = new FileInputStream(filePath);  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        }  
        if (is == null) {  
            return null;  
        }  
        byte[] b = new byte[2];  
        String filecode = "";  
        String result = "";  
        try {  
            if (is.read(b) != -1) {  
                for (int i = 0; i < b.length; i++) {  
                    // Each byte is taken as unsigned and its decimal text is appended, so bytes 71
                    // and 73 give "7173", which the switch maps to "gif". If only one byte is
                    // present, the second stays 0 and the code ends in "0".
                    filecode = filecode + Integer.toString(b[i] & 0xFF);  
                }  
            } else {  
                return result;  
            }  
            int code = Integer.parseInt(filecode);  
            switch (code) {  
                case 7173:  
                    result = "gif";  
                    break;  
                case 6677:  
                    result = "bmp";  
                    break;  
                case 13780:  
                    result = "png";  
                    break;  
                case 7790:  
                    result = "exe";  
                    break;  
                case 8297:  
                    result = "rar";  
                    break;  
                case 8075:  
                    result = "zip";  
                    break;  
                case 255216:  
                    result = "jpg";  
                    break;  
                case 7784:  
                    result = "midi";  
                    break;  
                default:  
                    // Codes not in the table are returned with the digit string appended, for
                    // example "unknown type: 1234".
                    result = "unknown type: " + filecode;  
            }  
        } catch (NumberFormatException e) {  
        } catch (IOException e) {  
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return result;  
    }
}
