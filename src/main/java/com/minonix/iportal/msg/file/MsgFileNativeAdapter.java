/*
 * Feeds locally stored message files to an AdapterView: picture files get a square thumbnail cell
 * and every other file gets a row with an icon, name, time and size. getView picks the layout from
 * getItemViewType and reuses recycled views through a ViewHolder tag. It then sets click behaviour
 * from the static flags MsgFileSelectActivity.fromType and isEdit, so a click either toggles
 * selection or opens DialogFileNativeDetailActivity. Selected items go into one of two static
 * lists, FileUploadActivity.fileItemSelectList or MsgFileSelectActivity.fileItemSelectList, chosen
 * by Urls.TargetType. FileUtil.allFilesCount and allFilesSize keep running totals for the
 * selection, and every toggle that gets past the 20-file cap posts a MsgFilesSelectEvent on the
 * default EventBus.
 */
package com.minonix.iportal.msg.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.event.MsgFilesSelectEvent;
import com.minonix.iportal.service.js.FileUploadActivity;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no selection state of its own: all tick states are read back from the static selection
 * lists on each bind, so a recycled view always shows the state of the item it now displays.
 */
public class MsgFileNativeAdapter extends BaseAdapter {

    /**
     * The two view-type ids must stay in the range 0 to getViewTypeCount() - 1, which is why they
     * are 0 and 1.
     */
    private final int PIC_TYPE = 0;
    private final int NOT_PIC_TYPE = 1;

    private Context ctx;
    private LayoutInflater inflater;
    /**
     * The caller's list is stored by reference, so changes made to it show up once the owner calls
     * notifyDataSetChanged.
     */
    private List<FileItem> data;

    /**
     * Caches child views for both layouts; a row fills only the first six fields and a picture
     * cell only the last two, and the others stay null.
     */
    private class ViewHolder {
        ImageView fileIcon;
        ImageView selectIcon;
        TextView fileName;
        TextView modifyTime;
        TextView fileLength;
        TextView fileOpen;
        ImageView picFileView;
        ImageView picSelectView;
    }

    public MsgFileNativeAdapter(Context ctx, List<FileItem> data) {
        this.ctx = ctx;
        this.data = data;
        // The inflater is created once from the same context that later launches the detail
        // activity.
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the FileItem itself; getView casts it back, so the list must hold only FileItem
        // entries.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is reordered or
        // filtered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A case-insensitive match on FileUtil.PICTURE_FILE_TYPE sends the item to the thumbnail
        // layout; any other file type uses the row layout.
        if (data.get(position).getFileType().equalsIgnoreCase(FileUtil.PICTURE_FILE_TYPE)) {
            return PIC_TYPE;
        } else {
            return NOT_PIC_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so that the recycler
        // keeps one pool per layout and only ever hands back a convertView of the matching type.
        return 2;
    }

    @SuppressLint({"SimpleDateFormat", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final FileItem item = (FileItem) getItem(position);

        // The ChatFile supplies the format for the icon, the size for the running totals and the
        // path for the thumbnail load.
        final ChatFile chatFile = item.getChatDocument().getFile();

        if (getItemViewType(position) == NOT_PIC_TYPE) {
            if (convertView == null) {
                // Inflated without a parent, so layout params on the XML root are not applied;
                // this is why the InflateParams lint warning is suppressed.
                convertView = inflater.inflate(R.layout.item_msg_use_wordfile, null);
                holder = new ViewHolder();
                holder.fileIcon = convertView.findViewById(R.id.file_icon);
                holder.selectIcon = convertView.findViewById(R.id.select_icon);
                holder.fileName = convertView.findViewById(R.id.file_name);
                holder.modifyTime = convertView.findViewById(R.id.modify_time);
                holder.fileLength = convertView.findViewById(R.id.file_size);
                holder.fileOpen = convertView.findViewById(R.id.file_open);

                // The holder is stored as the tag so a recycled row skips the findViewById
                // lookups; the cast below is safe only because rows and cells never share a pool.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.fileName.setText(item.getChatDocument().getName());
            // The item's timestamp is treated as epoch milliseconds by the Date constructor before
            // DateUtil formats it.
            holder.modifyTime.setText(DateUtil.getDateStr2(new Date(item.getTimeStamp())));
            holder.fileLength.setText(item.getFileSize());
            FileUtil.showFileImage(holder.fileIcon, chatFile.getFormat(), ctx);

            // Captured as a final local so the click listener below can flip the icon of this very
            // row without another lookup.
            final ImageView selectIcon = holder.selectIcon;

            if (MsgFileSelectActivity.fromType == 1) //选择模式
            {
                holder.selectIcon.setVisibility(View.VISIBLE);

                holder.fileOpen.setVisibility(View.GONE);

                // The tick is redrawn on every bind from list membership, because a recycled row
                // still shows the previous item's icon.
                if (Urls.TargetType == 201 || Urls.TargetType == 319) {
                    if (FileUploadActivity.fileItemSelectList.contains(item)) {
                        holder.selectIcon.setImageResource(R.drawable.selecte_y);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.selecte_b);
                    }
                } else {
                    if (MsgFileSelectActivity.fileItemSelectList.contains(item)) {
                        holder.selectIcon.setImageResource(R.drawable.selecte_y);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.selecte_b);
                    }
                }

                // A fresh listener is set on every bind so it closes over the current item rather
                // than the one the row showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike in edit mode for pictures, the target list here is chosen at
                        // click time, so a change to Urls.TargetType after binding is still
                        // respected.
                        if (Urls.TargetType == 201 || Urls.TargetType == 319) //选中项保存在FileUploadActivity中
                        {
                            if (!FileUploadActivity.fileItemSelectList.contains(item)) {
                                // The cap is checked only when adding. At a count of 20, a click
                                // on an unticked row shows the toast and returns before any state
                                // changes or the event is posted, but deselecting is always
                                // allowed.
                                if (FileUtil.allFilesCount >= 20) {
                                    ToastUtil.show("最多只能选择20个文件!");
                                    return;
                                }

                                selectIcon.setImageResource(R.drawable.selecte_y);

                                // Size and count are updated together with the list so the totals
                                // stay in step with it; adding a 300-byte file to a 1000-byte
                                // total gives 1300 and raises the count by one.
                                FileUtil.allFilesSize += chatFile.getSize();
                                FileUtil.allFilesCount++;
                                FileUploadActivity.fileItemSelectList.add(item);
                            } else {
                                selectIcon.setImageResource(R.drawable.selecte_b);

                                FileUtil.allFilesSize -= chatFile.getSize();
                                FileUtil.allFilesCount--;
                                FileUploadActivity.fileItemSelectList.remove(item);
                            }
                        } else {
                            if (!MsgFileSelectActivity.fileItemSelectList.contains(item)) {
                                if (FileUtil.allFilesCount >= 20) {
                                    ToastUtil.show("最多只能选择20个文件!");
                                    return;
                                }

                                selectIcon.setImageResource(R.drawable.selecte_y);

                                FileUtil.allFilesSize += chatFile.getSize();
                                FileUtil.allFilesCount++;
                                MsgFileSelectActivity.fileItemSelectList.add(item);
                            } else {
                                selectIcon.setImageResource(R.drawable.selecte_b);

                                FileUtil.allFilesSize -= chatFile.getSize();
                                FileUtil.allFilesCount--;
                                MsgFileSelectActivity.fileItemSelectList.remove(item);
                            }
                        }
                        // Posted after every accepted toggle, whether it added or removed an item,
                        // so subscribers re-read the shared totals and lists.
                        MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                        EventBus.getDefault().post(event);
                    }
                });
            } else if (MsgFileSelectActivity.fromType == 2) { //文件管理按钮显示
                if (MsgFileSelectActivity.isEdit) //编辑模式
                {
                    holder.fileOpen.setVisibility(View.GONE);
                    holder.selectIcon.setVisibility(View.VISIBLE);

                    if (Urls.TargetType == 201 || Urls.TargetType == 319) {
                        if (FileUploadActivity.fileItemSelectList.contains(item)) {
                            holder.selectIcon.setImageResource(R.drawable.selecte_y);
                        } else {
                            holder.selectIcon.setImageResource(R.drawable.selecte_b);
                        }
                    } else {
                        if (MsgFileSelectActivity.fileItemSelectList.contains(item)) {
                            holder.selectIcon.setImageResource(R.drawable.selecte_y);
                        } else {
                            holder.selectIcon.setImageResource(R.drawable.selecte_b);
                        }
                    }

                    // Same toggle rules as in selection mode: cap at 20 on add, totals and list
                    // updated together, then the event is posted.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Urls.TargetType == 201 || Urls.TargetType == 319) //选中项保存在FileUploadActivity中
                            {
                                if (!FileUploadActivity.fileItemSelectList.contains(item)) {
                                    if (FileUtil.allFilesCount >= 20) {
                                        ToastUtil.show("最多只能选择20个文件!");
                                        return;
                                    }

                                    selectIcon.setImageResource(R.drawable.selecte_y);

                                    FileUtil.allFilesSize += chatFile.getSize();
                                    FileUtil.allFilesCount++;
                                    FileUploadActivity.fileItemSelectList.add(item);
                                } else {
                                    selectIcon.setImageResource(R.drawable.selecte_b);

                                    FileUtil.allFilesSize -= chatFile.getSize();
                                    FileUtil.allFilesCount--;
                                    FileUploadActivity.fileItemSelectList.remove(item);
                                }
                            } else {
                                if (!MsgFileSelectActivity.fileItemSelectList.contains(item)) {
                                    if (FileUtil.allFilesCount >= 20) {
                                        ToastUtil.show("最多只能选择20个文件!");
                                        return;
                                    }

                                    selectIcon.setImageResource(R.drawable.selecte_y);

                                    FileUtil.allFilesSize += chatFile.getSize();
                                    FileUtil.allFilesCount++;
                                    MsgFileSelectActivity.fileItemSelectList.add(item);
                                } else {
                                    selectIcon.setImageResource(R.drawable.selecte_b);

                                    FileUtil.allFilesSize -= chatFile.getSize();
                                    FileUtil.allFilesCount--;
                                    MsgFileSelectActivity.fileItemSelectList.remove(item);
                                }
                            }
                            MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                            EventBus.getDefault().post(event);
                        }
                    });
                } else { //非编辑模式
                    // Outside edit mode a click anywhere on the row opens the detail screen,
                    // passing the ChatFile under the "chatFile" extra key.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent detail_intent = new Intent(ctx,
                                    DialogFileNativeDetailActivity.class);
                            detail_intent.putExtra("chatFile", item.getChatDocument().getFile());

                            ctx.startActivity(detail_intent);
                        }
                    });
                    // The select icon is hidden and the open button shown, the reverse of edit
                    // mode, so a recycled row never keeps both.
                    holder.selectIcon.setVisibility(View.GONE);

                    holder.fileOpen.setVisibility(View.VISIBLE);
                    // The open button starts the same detail activity with the same extra as a
                    // click on the row.
                    holder.fileOpen.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onClick(View v) {
                            Intent detail_intent = new Intent(ctx,
                                    DialogFileNativeDetailActivity.class);
                            detail_intent.putExtra("chatFile", item.getChatDocument()
                                    .getFile());

                            ctx.startActivity(detail_intent);
                        }
                    });
                }
            }
        } else {
            if (convertView == null) {
                // The picture cell layout is inflated without a parent, like the row layout.
                convertView = inflater.inflate(R.layout.item_msg_picfile, null);
                holder = new ViewHolder();
                holder.picFileView = convertView.findViewById(R.id.pic_file_icon);
                holder.picSelectView = convertView.findViewById(R.id.pic_select_icon);

                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams params = holder.picFileView.getLayoutParams();
                // The cell is sized so four squares and five 5 dp gaps fill the screen width; if
                // dp2px returns 15 on a 1080-pixel screen, each side is (1080 - 75) / 4 = 251
                // pixels.
                params.width = (dm.widthPixels - UICommonUtil.dp2px(ctx, 5) * 5) / 4;
                // Height follows width to make the thumbnail square, and the sizing is done only
                // on inflate because recycled cells keep their params.
                params.height = params.width;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Glide loads the local file by path, and app_icon_bg shows until the image is ready
            // or in place of a recycled cell's old image.
            Glide.with(ctx).load("file:///" + chatFile.getPath())
                    .placeholder(R.drawable.app_icon_bg).into(holder.picFileView);

            // Both views are captured as final locals so the listeners change alpha and tick
            // visibility on this cell.
            final ImageView picView = holder.picFileView;
            final ImageView selectView = holder.picSelectView;

            if (MsgFileSelectActivity.fromType == 1) //选择模式
            {
                // The tick's visibility is restored from list membership on every bind, because
                // the cell may be recycled.
                if (Urls.TargetType == 201 || Urls.TargetType == 319) {
                    if (FileUploadActivity.fileItemSelectList.contains(item)) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                } else {
                    if (MsgFileSelectActivity.fileItemSelectList.contains(item)) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                }

                // The listener goes on the thumbnail rather than on the whole cell, so only taps
                // on the image toggle selection.
                holder.picFileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Urls.TargetType == 201 || Urls.TargetType == 319) //选中项保存在FileUploadActivity中
                        {
                            if (!FileUploadActivity.fileItemSelectList.contains(item)) {
                                if (FileUtil.allFilesCount >= 20) {
                                    ToastUtil.show("最多只能选择20个文件!");
                                    return;
                                }

                                // An alpha of 100 out of 255 dims a selected picture; removal puts
                                // it back to fully opaque.
                                picView.setAlpha(100);
                                selectView.setVisibility(View.VISIBLE);

                                FileUtil.allFilesSize += chatFile.getSize();
                                FileUtil.allFilesCount++;
                                FileUploadActivity.fileItemSelectList.add(item);
                            } else {
                                picView.setAlpha(255);
                                selectView.setVisibility(View.GONE);

                                FileUtil.allFilesSize -= chatFile.getSize();
                                FileUtil.allFilesCount--;
                                FileUploadActivity.fileItemSelectList.remove(item);
                            }
                        } else {

                            // Same toggle on the MsgFileSelectActivity list when Urls.TargetType
                            // is neither 201 nor 319.
                            if (!MsgFileSelectActivity.fileItemSelectList.contains(item)) {
                                if (FileUtil.allFilesCount >= 20) {
                                    ToastUtil.show("最多只能选择20个文件!");
                                    return;
                                }

                                picView.setAlpha(100);
                                selectView.setVisibility(View.VISIBLE);

                                FileUtil.allFilesSize += chatFile.getSize();
                                FileUtil.allFilesCount++;
                                MsgFileSelectActivity.fileItemSelectList.add(item);
                            } else {
                                picView.setAlpha(255);
                                selectView.setVisibility(View.GONE);

                                FileUtil.allFilesSize -= chatFile.getSize();
                                FileUtil.allFilesCount--;
                                MsgFileSelectActivity.fileItemSelectList.remove(item);
                            }
                        }

                        // Posted after an accepted add or remove, but not after the cap's early
                        // return.
                        MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                        EventBus.getDefault().post(event);
                    }
                });

            } else if (MsgFileSelectActivity.isEdit) { //编辑模式
                // Unlike the row branch, edit mode here applies whenever fromType is not 1, and
                // the target list is fixed at bind time because each listener touches only one
                // list.
                if (Urls.TargetType == 201 || Urls.TargetType == 319) {
                    if (FileUploadActivity.fileItemSelectList.contains(item)) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }

                    // Toggles membership in FileUploadActivity's list with the same 20-file cap
                    // and shared totals.
                    holder.picFileView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FileUploadActivity.fileItemSelectList.contains(item)) {
                                if (FileUtil.allFilesCount >= 20) {
                                    ToastUtil.show("最多只能选择20个文件!");
                                    return;
                                }

                                picView.setAlpha(100);
                                selectView.setVisibility(View.VISIBLE);

                                FileUtil.allFilesSize += chatFile.getSize();
                                FileUtil.allFilesCount++;
                                FileUploadActivity.fileItemSelectList.add(item);
                            } else {
                                picView.setAlpha(255);
                                selectView.setVisibility(View.GONE);

                                FileUtil.allFilesSize -= chatFile.getSize();
                                FileUtil.allFilesCount--;
                                FileUploadActivity.fileItemSelectList.remove(item);
                            }

                            MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                            EventBus.getDefault().post(event);
                        }
                    });
                } else {
                    if (MsgFileSelectActivity.fileItemSelectList.contains(item)) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }

                    // Toggles membership in MsgFileSelectActivity's list with the same cap and
                    // totals.
                    holder.picFileView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!MsgFileSelectActivity.fileItemSelectList.contains(item)) {
                                if (FileUtil.allFilesCount >= 20) {
                                    ToastUtil.show("最多只能选择20个文件!");
                                    return;
                                }

                                picView.setAlpha(100);
                                selectView.setVisibility(View.VISIBLE);

                                FileUtil.allFilesSize += chatFile.getSize();
                                FileUtil.allFilesCount++;
                                MsgFileSelectActivity.fileItemSelectList.add(item);
                            } else {
                                picView.setAlpha(255);
                                selectView.setVisibility(View.GONE);

                                FileUtil.allFilesSize -= chatFile.getSize();
                                FileUtil.allFilesCount--;
                                MsgFileSelectActivity.fileItemSelectList.remove(item);
                            }
                            MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            } else { //浏览模式，点击打开文件详情
                // A recycled row may come from edit mode with the tick shown.
                selectView.setVisibility(View.GONE);
                // In browse mode a tap on the thumbnail opens the detail screen with the ChatFile
                // under the "chatFile" key.
                holder.picFileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detail_intent = new Intent(ctx, DialogFileNativeDetailActivity.class);
                        detail_intent.putExtra("chatFile", item.getChatDocument().getFile());
                        ctx.startActivity(detail_intent);
                    }
                });
            }
            // A recycled row keeps the alpha of the item it last showed, so it follows the tick.
            picView.setAlpha(selectView.getVisibility() == View.VISIBLE ? 100 : 255);
        }

        // The same view is returned whether it was newly inflated or recycled, now bound to this
        // position.
        return convertView;
    }

}
