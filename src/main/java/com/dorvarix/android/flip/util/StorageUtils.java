package com.dorvarix.android.flip.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/** Size of the external storage, as display strings. */
public class StorageUtils {

    public static String getSDTotalSize(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The int getters are the ones API 16 has.
        return Formatter.formatFileSize(context, (long) stat.getBlockCount() * stat.getBlockSize());
    }

    public static String getSDAvailableSize(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, (long) stat.getAvailableBlocks() * stat.getBlockSize());
    }
}
