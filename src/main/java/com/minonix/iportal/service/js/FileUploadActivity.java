package com.minonix.iportal.service.js;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The file upload screen. For target types 201 and 319 the message files chosen for upload are
 * kept here.
 */
public class FileUploadActivity extends SudyActivity {

    public static List<FileItem> fileItemSelectList = new ArrayList<>();
}
