/*
 * Copies the app's fx.db file from a fixed internal databases path to copy/db/fx.db on external
 * storage, streaming it in 1 KB chunks. The two constants build the source path, and Copy creates
 * the target directory and file when they are missing before writing.
 */
package com.bratetor.mei.db;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUntil
{
	public static final String DB_NAME = "fx.db"; // 保存的数据库文件名
	public static final String DB_PATH = "/data/data/com.example.myfaxin/databases/"; // 在手机里存放数据库的位置

	/**
	 * Copies fx.db to copy/db/fx.db on external storage and overwrites any earlier copy. If the
	 * source is missing, it only logs. Returns whether the copy was made.
	 */
	public static boolean Copy()
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			String FiledbPath = DB_PATH + DB_NAME;
			File FiledbPath2 = new File(FiledbPath);

			if (FiledbPath2.exists())
			{

				File Dir = new File(Environment.getExternalStorageDirectory()
						+ "/copy/db");

				if (!Dir.exists())
				{
					Dir.mkdirs();
					Log.i("TAG", "------------>创建地址" + Dir.getPath());
				}

				File File = new File(Dir, "fx.db");
				if (!File.exists())
				{
					File.createNewFile();
					Log.i("TAG", "------------>创建文件" + File.getPath());
				}

				Log.i("TAG", "--->" + "copy start");

				is = new FileInputStream(FiledbPath2);
				// FileOutputStream truncates the target, so a longer earlier copy leaves no
				// trailing bytes behind.
				os = new FileOutputStream(File);
				byte[] buffer = new byte[1024];
				int len;

				while ((len = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				is.close();
				Log.i("TAG", "--->" + "copy ok");
				return true;
			}
			else
			{
				Log.i("TAG", "------------>" + "未发现数据库!");
			}

		} catch (IOException e)
		{
			// On any read or write failure the streams opened so far are closed, errors from
			// closing are ignored, and the method falls through to return false.
			e.printStackTrace();
			try
			{
				if (os != null)
				{
					os.close();
				}
				if (is != null)
				{
					is.close();
				}
			} catch (IOException e1)
			{
			}
		}
		return false;
	}

}
