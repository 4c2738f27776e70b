/*
 * Scans the message-file folder once at creation and sorts each entry into pictures or documents
 * by its extension. Each group is shown through its own MsgFileNativeAdapter, pictures in the grid
 * and documents in the list. Selection state lives in public static fields: the two selected-file
 * lists and FileUtil's running count and byte total, all reset at the start of onCreate. Each
 * MsgFilesSelectEvent redraws the total line from FileUtil's counters. In browse mode the edit
 * button flips isEdit and makes both adapters redraw.
 */
package com.minonix.iportal.msg.file;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.content.obj.ChatDocument;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.event.MsgFilesSelectEvent;
import com.minonix.iportal.service.js.FileUploadActivity;
import com.minonix.iportal.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The message files saved under FileUtil.PERSONAL_PATH: pictures as thumbnails, four across, and
 * the other files as rows. Started with the intent extra "fromType": 1 to choose files, 2 (the
 * default) to browse them, with a button that turns editing on and off.
 */
public class MsgFileSelectActivity extends SudyActivity {

    public static final String MSG_FILES_PATH = FileUtil.PERSONAL_PATH + "/msg_files/";
    /**
     * These are lower-case extensions that put a file in the picture grid; any other extension
     * makes it a document row.
     */
    private static final List<String> PICTURE_FORMATS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * Static fields outlive this activity and are overwritten by each new onCreate.
     */
    public static int fromType;
    public static boolean isEdit;
    public static List<FileItem> fileItemSelectList = new ArrayList<>();

    private TextView selectTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_file_select);
        // A missing extra means browse mode, and only 2 shows the edit button below.
        fromType = getIntent().getIntExtra("fromType", 2);
        isEdit = false;
        // Clearing both lists and the counters keeps an earlier visit's selection out of the
        // totals shown here.
        fileItemSelectList.clear();
        FileUploadActivity.fileItemSelectList.clear();
        FileUtil.allFilesCount = 0;
        FileUtil.allFilesSize = 0;

        List<FileItem> pictures = new ArrayList<>();
        List<FileItem> documents = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which leaves both lists
        // empty.
        File[] files = new File(MSG_FILES_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // Takes the text after the last dot, lower-cased, so "Report.PDF" gives "pdf". A
                // name with no dot gives the whole name, because lastIndexOf returns -1 and
                // substring starts at 0.
                String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                boolean picture = PICTURE_FORMATS.contains(format);
                ChatDocument document = new ChatDocument(name, new ChatFile(file.length(), format, file.getPath()));
                // Pictures are typed PICTURE_FILE_TYPE; documents keep their extension as the
                // type.
                FileItem item = new FileItem(picture ? FileUtil.PICTURE_FILE_TYPE : format, document,
                        file.lastModified(), Formatter.formatFileSize(this, file.length()));
                (picture ? pictures : documents).add(item);
            }
        }
        // Declared final so the edit button's lambda can reach both adapters.
        final MsgFileNativeAdapter pictureAdapter = new MsgFileNativeAdapter(this, pictures);
        final MsgFileNativeAdapter documentAdapter = new MsgFileNativeAdapter(this, documents);
        ((GridView) findViewById(R.id.pic_grid)).setAdapter(pictureAdapter);
        ((ListView) findViewById(R.id.file_list)).setAdapter(documentAdapter);

        selectTotal = findViewById(R.id.select_total);
        // Shows the just-reset totals, 0 files, before any event arrives.
        showSelectTotal();

        if (fromType == 2) {
            final Button editButton = findViewById(R.id.edit_button);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(v -> {
                // A redraw of both adapters follows so their rows reflect the new mode.
                isEdit = !isEdit;
                editButton.setText(isEdit ? R.string.edit_done : R.string.edit);
                pictureAdapter.notifyDataSetChanged();
                documentAdapter.notifyDataSetChanged();
            });
        }
        // Registered only after selectTotal is set, so an event never finds it null.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from holding or calling a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets the TextView be updated whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgFilesSelectEvent event) {
        showSelectTotal();
    }

    private void showSelectTotal() {
        selectTotal.setText(getString(R.string.select_total, FileUtil.allFilesCount,
                Formatter.formatFileSize(this, FileUtil.allFilesSize)));
    }
}
