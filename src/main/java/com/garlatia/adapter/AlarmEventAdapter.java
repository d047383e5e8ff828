/*
 * Shows alarm messages as list rows, each with a device name, an alarm type, a time, an optional
 * snapshot thumbnail and a "new" marker. Every clickable part of a row gets a PlayItem listener
 * that carries the row position and device id. A click clears the message's new flag in the
 * application-wide alarm list, saves that list to an XML file and rebinds the adapter to it.
 * Depending on its flags, the click then opens the full picture viewer or starts playback of the
 * device, either through the main activity (theme 0) or by launching the live activity.
 */
package com.garlatia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garlatia.AcLive;
import com.garlatia.AcMain;
import com.garlatia.AppMain;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.ui.ShowAlarmPic;
import com.garlatia.utils.SaveRecord;
import com.garlatia.utils.SearchMsgThread;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmEventAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MessageInfo> nodeList = new ArrayList<>();
    /**
     * Shared across getView calls and only holds the holder of the row bound last; the click
     * listeners never read it, so they do not depend on it.
     */
    ViewHolder vh = null;
    Activity context;
    private AppMain appMain;
    private String Url;

    /**
     * Both prefixes are read once from string resources and put in front of the name and the
     * message in every row.
     */
    String namePrefix;
    String typePrefix;

    public AlarmEventAdapter(Activity context) {
        this.context = context;
        // The cast requires the application object to be AppMain, which supplies the alarm list,
        // the theme style and the node list used by PlayItem.
        appMain = (AppMain) context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        namePrefix = context.getString(R.string.modify_device_name);
        typePrefix = context.getString(R.string.alarm_type);
    }

    public List<MessageInfo> getNodeList() {
        return nodeList;
    }

    /**
     * Swaps the list reference and redraws; PlayItem passes the application's alarm list here, so
     * after any click the adapter shows that same list object.
     */
    public void setNodeList(List<MessageInfo> nodeList) {
        this.nodeList = nodeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views are looked up once and cached in the tag; a
        // recycled row reuses the cached holder.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_alarm_event_item, null);
            vh.view = (FrameLayout) convertView.findViewById(R.id.layout_view);
            vh.tv = (TextView) convertView.findViewById(R.id.show_name);
            vh.img = (ImageView) convertView.findViewById(R.id.item_play);
            vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
            vh.newIcon = (ImageView) convertView.findViewById(R.id.item_new);
            vh.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
            vh.showPic = (ImageButton) convertView.findViewById(R.id.btn_showpic);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MessageInfo node = nodeList.get(position);
        // 显示图片
        if (!TextUtils.isEmpty(node.getAlarm_small_image())) {
            vh.showPic.setVisibility(View.VISIBLE);
            // isPlay false with isShow true means a tap on the thumbnail opens the full picture.
            vh.showPic.setOnClickListener(new PlayItem(position, node.getId(), false, true));
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.show_image)//占位符 url地址为空相当于占位icon
                    .error(R.drawable.show_image);//失败icon
            Glide.with(context).load(node.getAlarm_small_image()).apply(options).into(vh.showPic);
        } else {
            vh.showPic.setVisibility(View.GONE);
        }
        if (node.isNew()) {
            vh.newIcon.setVisibility(View.VISIBLE);
            // With both flags false, a tap on the new marker only clears the flag and saves the
            // list.
            vh.newIcon.setOnClickListener(new PlayItem(position, node.getId(), false, false));
        } else {
            vh.newIcon.setVisibility(View.GONE);
        }
        vh.img.setOnClickListener(new PlayItem(position, node.getId(), true, false));
        vh.tv.setText(namePrefix + node.getName());
        vh.tvMessage.setText(typePrefix + node.getMessage());
        vh.tvTime.setText(node.getTime());
        return convertView;
    }

    class ViewHolder {
        FrameLayout view;
        ImageView img;
        TextView tv;
        TextView tvTime;
        TextView tvMessage;
        ImageView newIcon;
        ImageButton showPic;

    }

    /**
     * The two flags select the action, and position indexes both the application's alarm list and
     * nodeList, which are the same list once setNodeList has run.
     */
    class PlayItem implements View.OnClickListener {
        int position;
        String deviceId;
        boolean isPlay, isShow;

        public PlayItem(int p, String device, boolean isPlay, boolean isShow) {
            this.isPlay = isPlay;
            this.isShow = isShow;
            position = p;
            deviceId = device;
        }

        @Override
        public void onClick(View v) {
            MessageInfo ma = appMain.getAlarmList().get(position);
            ma.setNew(false);
            // The path is the app data directory (the parent of the files dir) plus
            // "//AlarmList.xml", stored in SearchMsgThread's static field before the list is
            // written there.
            SearchMsgThread.ALARM_FILE_PATH = context.getFilesDir().getParent() + "//AlarmList.xml";
            SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
            setNodeList(appMain.getAlarmList());
            // 显示大图
            if (isShow) {
                Intent intentShow = new Intent(context,ShowAlarmPic.class);
                String bitmapUrl = nodeList.get(position).getAlarm_small_image();
                // The viewer starts only when the URL is non-null, and it receives the URL as the
                // "PicUrl" extra.
                if(bitmapUrl!=null){
                   Log.i("test","pic url = "+bitmapUrl);
                    intentShow.putExtra("PicUrl",bitmapUrl);
                    context.startActivity(intentShow);
                }
            }
            if (isPlay) {
                // Theme 0 requires the context to be AcMain; playback goes to the first child node
                // whose sDevId equals the message id, and nothing happens if none matches.
                if (appMain.getThemeStyle() == 0) {
                    AcMain acMain = (AcMain) context;
                    List<PlayNode> list = appMain.getAllChildNodeList();
                    String id = nodeList.get(position).getId();
                    for (int i = 0; i < list.size(); i++) {
                        PlayNode childNode = list.get(i);
                        if (id.equals(childNode.node.sDevId)) {
                            acMain.toPlay(childNode);
                            break;
                        }
                    }
                } else {
                    // In other themes a minimal PlayNode is built whose TFileListNode holds only
                    // the device id and the message name, and it is passed as the "node" extra.
                    PlayNode node = new PlayNode();
                    TFileListNode file = new TFileListNode();
                    file.sDevId = deviceId;
                    file.sNodeName = nodeList.get(position).getName();
                    node.node = file;
                    context.startActivity(new Intent(context, AcLive.class).putExtra("node", node));
                }
            }
        }
    }
}
