/*
 * Reports free and total space for a storage path as one "free / total" string, read through
 * StatFs and formatted with Formatter for the given Context. It returns "" when the path does not
 * exist or StatFs or formatting throws.
 */
package com.brimevo.comm;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class MemoryDiskHelper {

	
	private static final String TAG = "MemoryDisk";

	public static String getDevSizeInfos(String devpath,Context ctx) {

		try {

			File devFile = new File(devpath);

			if (devFile.exists()) {

				StatFs statFs = null;

				try {
					statFs = new StatFs(devFile.getPath());
				} catch (Exception e) {
					LogUnit.printStackTrace(e);
					return "";
				}

				long devTotalSize = statFs.getTotalBytes();
				long devAvailableSize = statFs.getAvailableBytes();

				String allsizestr = Formatter.formatFileSize(ctx, devTotalSize);
				String fremsizestr = Formatter.formatFileSize(ctx, devAvailableSize);

				return fremsizestr + " / " + allsizestr;

			}

		} catch (Exception e) {
			
			LogUnit.printStackTrace(e);
		}

		return "";

	}
	
}
