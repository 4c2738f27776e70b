/*
 * Shows a dialog-styled screen with three text rows built from the ChatFile passed in the intent.
 * The name comes from the last segment of the file's stored path, not from a ChatDocument name.
 * The size is turned into readable units by Formatter, and the format is shown as stored.
 */
package com.minonix.iportal.msg.file;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.content.obj.ChatFile;

import java.io.File;

/**
 * Details of the message file in the intent extra "chatFile": name, size and format.
 */
public class DialogFileNativeDetailActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail);
        // This works because ChatFile is Serializable. The extra must be present: without it
        // chatFile is null and the next line throws.
        ChatFile chatFile = (ChatFile) getIntent().getSerializableExtra("chatFile");
        ((TextView) findViewById(R.id.detail_name)).setText(getString(R.string.detail_name, new File(chatFile.getPath()).getName()));
        ((TextView) findViewById(R.id.detail_size)).setText(getString(R.string.detail_size, Formatter.formatFileSize(this, chatFile.getSize())));
        ((TextView) findViewById(R.id.detail_format)).setText(getString(R.string.detail_format, chatFile.getFormat()));
    }
}
