/*
 * Robolectric tests drive MsgFileSelectActivity over three files written before each test into the
 * folder it lists, launching it with a "fromType" extra and reading its list rows, picture grid
 * and selection label. Each click is followed by draining the main looper, so work the activity
 * posts has run before anything is asserted. Selection is checked through static state that
 * outlives one activity: FileUtil.allFilesCount and allFilesSize, and the fileItemSelectList
 * fields of MsgFileSelectActivity and FileUploadActivity. The png shows as the first grid cell and
 * the pdf and docx as list rows.
 */
package com.minonix.iportal.msg.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.service.js.FileUploadActivity;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsgFileSelectActivityTest {

    /**
     * Files go under the activity's own MSG_FILES_PATH so that it finds them when it starts.
     */
    private final File folder = new File(MsgFileSelectActivity.MSG_FILES_PATH);
    private final File picture = new File(folder, "a.png");
    private final File pdf = new File(folder, "b.pdf");
    private final File word = new File(folder, "c.docx");
    private MsgFileSelectActivity activity;

    @Before
    public void setUp() throws IOException {
        folder.mkdirs();
        // size is multiplied before each write, so the png gets 100 bytes, the pdf 1000 and the
        // docx 10000; distinct sizes let a summed total show which files were counted.
        int size = 10;
        for (File file : new File[]{picture, pdf, word}) {
            // Try-with-resources closes each stream, so the full length is on disk before the
            // activity reads it.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[size *= 10]);
            }
        }
    }

    @After
    public void tearDown() {
        // TargetType is static and one test sets it to 201, so it is reset here to keep it from
        // reaching later tests.
        Urls.TargetType = 0;
        // Every test calls launch, so activity is set by the time this runs.
        activity.finish();
    }

    private void launch(int fromType) {
        Intent intent = new Intent().putExtra("fromType", fromType);
        // setup() takes the activity through creation to a resumed, visible state, and idle() then
        // runs what it posted to the main looper while starting.
        activity = Robolectric.buildActivity(MsgFileSelectActivity.class, intent).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only rows currently laid out as children are searched, not the adapter, so a file that is
     * not on screen fails with the AssertionError below.
     */
    private View row(File file) {
        ListView list = activity.findViewById(R.id.file_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.file_name)).getText().toString().equals(file.getName())) {
                return row;
            }
        }
        throw new AssertionError(file + " not shown");
    }

    private View thumbnail() {
        // Child 0 of the grid is the only picture, a.png.
        return ((GridView) activity.findViewById(R.id.pic_grid)).getChildAt(0).findViewById(R.id.pic_file_icon);
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private String openedPath() {
        // getNextStartedActivity removes the intent from the queue, so each call checks one new
        // start.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogFileNativeDetailActivity.class.getName(), detail.getComponent().getClassName());
        return ((ChatFile) detail.getSerializableExtra("chatFile")).getPath();
    }

    private void assertSelected(int count, long size) {
        assertEquals(count, FileUtil.allFilesCount);
        assertEquals(size, FileUtil.allFilesSize);
        // The label must match select_total filled with the count and Formatter's text for the
        // byte total.
        assertEquals(activity.getString(R.string.select_total, count, Formatter.formatFileSize(activity, size)),
                ((TextView) activity.findViewById(R.id.select_total)).getText().toString());
    }

    @Test
    public void browseShowsTheFilesAndOpensTheirDetails() {
        // With fromType 2 a click on a row opens the detail activity instead of selecting, as the
        // asserts below show.
        launch(2);

        View row = row(pdf);
        assertEquals(DateUtil.getDateStr2(new Date(pdf.lastModified())), ((TextView) row.findViewById(R.id.modify_time)).getText());
        assertEquals(Formatter.formatFileSize(activity, pdf.length()), ((TextView) row.findViewById(R.id.file_size)).getText());
        // getCreatedFromResId shows which drawable resource the icon came from, so the pdf and
        // docx rows are checked for icons by file type.
        assertEquals(R.drawable.file_pdf, shadowOf(((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.file_word, shadowOf(((ImageView) row(word).findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());

        // A click on the row and a click on its file_open button each start the detail activity
        // for the same pdf.
        click(row);
        assertEquals(pdf.getPath(), openedPath());
        click(row.findViewById(R.id.file_open));
        assertEquals(pdf.getPath(), openedPath());
        click(thumbnail());
        // peek leaves the intent queued, so openedPath below still finds it, and detail is kept to
        // build the detail activity by hand.
        Intent detail = shadowOf(activity).peekNextStartedActivity();
        assertEquals(picture.getPath(), openedPath());

        DialogFileNativeDetailActivity details = Robolectric.buildActivity(DialogFileNativeDetailActivity.class, detail).setup().get();
        assertEquals("文件名：a.png", ((TextView) details.findViewById(R.id.detail_name)).getText().toString());
        assertEquals("格式：png", ((TextView) details.findViewById(R.id.detail_format)).getText().toString());
    }

    @Test
    public void selectTogglesFilesUpToTwenty() {
        // With fromType 1 clicks select instead of opening.
        launch(1);
        assertSelected(0, 0);

        click(row(pdf));
        click(thumbnail());
        // Two files: 1000 bytes for the pdf plus 100 for the png gives 1100.
        assertSelected(2, pdf.length() + picture.length());
        assertEquals(2, MsgFileSelectActivity.fileItemSelectList.size());
        assertEquals(R.drawable.selecte_y, shadowOf(((ImageView) row(pdf).findViewById(R.id.select_icon)).getDrawable()).getCreatedFromResId());

        // A second click on the pdf deselects it, leaving the png's 100 bytes and the selecte_b
        // icon.
        click(row(pdf));
        assertSelected(1, picture.length());
        assertEquals(R.drawable.selecte_b, shadowOf(((ImageView) row(pdf).findViewById(R.id.select_icon)).getDrawable()).getCreatedFromResId());

        // Setting the static counter to 20 reaches the limit without creating twenty files; the
        // next click is refused with a toast and neither the list nor the count changes.
        FileUtil.allFilesCount = 20;
        click(row(word));
        assertEquals("最多只能选择20个文件!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MsgFileSelectActivity.fileItemSelectList.size());
        assertEquals(20, FileUtil.allFilesCount);
    }

    @Test
    public void selectKeepsTheChoiceInTheUploadListForTargetType201() {
        // Set before launch, so the click adds the docx to FileUploadActivity's list while the
        // activity's own list stays empty; the counters still show 1 file of 10000 bytes.
        Urls.TargetType = 201;
        launch(1);

        click(row(word));

        assertEquals(1, FileUploadActivity.fileItemSelectList.size());
        assertTrue(MsgFileSelectActivity.fileItemSelectList.isEmpty());
        assertSelected(1, word.length());
    }

    @Test
    public void editSelectsAndTurningItOffReturnsToBrowse() {
        launch(2);
        View editButton = activity.findViewById(R.id.edit_button);

        // Turning edit on hides the open button and makes row and grid clicks select; the null
        // from getNextStartedActivity shows that no activity was started.
        click(editButton);
        assertEquals(View.GONE, row(pdf).findViewById(R.id.file_open).getVisibility());
        click(row(pdf));
        click(thumbnail());
        assertSelected(2, pdf.length() + picture.length());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Turning edit off shows the open button again, and a row click opens the pdf as in
        // browsing.
        click(editButton);
        assertEquals(View.VISIBLE, row(pdf).findViewById(R.id.file_open).getVisibility());
        click(row(pdf));
        assertEquals(pdf.getPath(), openedPath());
    }
}
