package com.minonix.iportal.util;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.minonix.iportal.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtil {

    /** The app's folder on the shared storage: crash logs, message files, downloads. */
    public static final String PERSONAL_PATH = Environment.getExternalStorageDirectory().getPath() + "/iPortal";

    /** FileItem's file type of a picture. */
    public static final String PICTURE_FILE_TYPE = "picture";

    /** Bytes and number of the message files chosen. */
    public static long allFilesSize;
    public static int allFilesCount;

    /** The whole file as UTF-8 text; "" when it can't be read. */
    public static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            SeuLogUtil.error(e);
            return "";
        }
    }

    /** Shows the icon of the file format: Word, Excel, PDF, or one for the rest. */
    public static void showFileImage(ImageView imageView, String format, Context context) {
        switch (format == null ? "" : format.toLowerCase(Locale.ROOT)) {
            case "doc":
            case "docx":
                imageView.setImageResource(R.drawable.file_word);
                break;
            case "xls":
            case "xlsx":
                imageView.setImageResource(R.drawable.file_excel);
                break;
            case "pdf":
                imageView.setImageResource(R.drawable.file_pdf);
                break;
            default:
                imageView.setImageResource(R.drawable.file_other);
        }
    }
}
