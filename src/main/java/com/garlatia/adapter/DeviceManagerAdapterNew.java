/*
 * Backs a device-management list of PlayNode rows. getView inflates or recycles a row and wires
 * three controls: a settings button, a thumbnail that is clickable only for DVR nodes, and a
 * favorite toggle. It then styles the row either as a directory or through stateSetting. Favorites
 * are stored as keys named by device id in the FgFavorite.fileName preferences; the toggle is read
 * from that file on each bind and written back through CheckListener. Settings clicks open
 * AcAddDir for directories and AcModifyDevice otherwise. The handler's GET_OK path reads the
 * static info field, so info must be set before such a message arrives.
 */
package com.garlatia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.garlatia.AcAddDir;
import com.garlatia.AcModifyDevice;
import com.garlatia.AppMain;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.fragment.FgFavorite;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapterNew extends BaseAdapter {

    private Context con;
    private LayoutInflater inflater;
    private List<PlayNode> nodeList;
    OnClickItemToAddListener onClickItemToAddListener;
    int currentPosition;
    /**
     * Static, so every adapter instance shares it; the GET_OK branch of hander reads its
     * connection mode and channel number.
     */
    public static TDevNodeInfor info;
    private Drawable defaultImg;
    private Drawable cameraOffline;
    private Drawable offLineDvrImg;
    private Drawable onLineDvrImg;
    public TextView txtDelete;
    public TextView txtName;
    public TextView txtParameters;
    private ShowProgress pdLoading;
    /**
     * Message codes that hander switches on; any other code is ignored.
     */
    private final int GET_OK = 2, GET_FAIL = 3;
    AppMain appMain;
    private SharedPreferences.Editor editor;
    private Drawable online, offline;
    /**
     * Holds the holder of the row bound most recently and is overwritten on every getView call, so
     * it only describes that row.
     */
    private ViewHolder vh;

    public boolean parentIsDvr = false;
    private boolean showSelecter = false;
    public static final int MODIFY_DIR_SUCCESS = 4;
    public static final int MODIFY_DIR_FIALED = 5;
    FgMkListManager fgListManager;

    /**
     * GET_FAIL dismisses the progress dialog and shows a toast. GET_OK expects msg.obj to be a
     * PlayNode and starts AcModifyDevice through con, so unlike the settings-button path no result
     * is returned to the fragment.
     */
    @SuppressLint("HandlerLeak")
    public Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_FAIL:
                    pdLoading.dismiss();
                    Show.toast(con, con.getString(R.string.get_parameters_failed));
                    break;
                case GET_OK:
                    pdLoading.dismiss();
                    PlayNode node = (PlayNode) msg.obj;
                    Intent intent = new Intent(con, AcModifyDevice.class);
                    Log.w("modify", "modify:" + node.getName() + ";---->id:" + node.getDeviceId());
                    intent.putExtra("iConnMode", info.iConnMode);
                    intent.putExtra("iChNo", info.iChNo);
                    intent.putExtra("position", node.node.dwNodeId);
                    con.startActivity(intent);
                    break;
            }
        }
    };

    public void setOnClickItemToAddListener(OnClickItemToAddListener onClickItemToAddListener) {
        this.onClickItemToAddListener = onClickItemToAddListener;
    }

    public DeviceManagerAdapterNew(Context con, FgMkListManager fgListManager) {
        this.fgListManager = fgListManager;
        this.con = con;
        inflater = LayoutInflater.from(con);
        nodeList = new ArrayList<PlayNode>();
        defaultImg = con.getResources().getDrawable(R.drawable.list_channel);
        cameraOffline = con.getResources().getDrawable(R.drawable.list_channel_offline);
        offLineDvrImg = con.getResources().getDrawable(R.drawable.list_equipment_dis);
        onLineDvrImg = con.getResources().getDrawable(R.drawable.list_equipment);
        appMain = (AppMain) con.getApplicationContext();
        pdLoading = new ShowProgress(con);
        // One editor is kept for the adapter's lifetime; CheckListener puts or removes a key and
        // commits on each toggle.
        editor = con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();
        Resources resource = con.getResources();
        online = resource.getDrawable(R.drawable.camera_online);
        offline = resource.getDrawable(R.drawable.camera_offline);
        // Bounds are set to the intrinsic size because drawables placed directly on a TextView
        // with setCompoundDrawables need explicit bounds to show.
        online.setBounds(0, 0, online.getIntrinsicWidth(), online.getIntrinsicHeight());
        offline.setBounds(0, 0, offline.getIntrinsicWidth(), offline.getIntrinsicHeight());
    }

    /**
     * The caller's list is kept by reference, not copied, so the isFavorite and isSelectToPlay
     * flags set by CheckListener change the caller's nodes.
     */
    public void setNodeList(List<PlayNode> nodeList) {
        this.nodeList = nodeList;
        notifyDataSetChanged();
    }

    public List<PlayNode> getNodeList() {
        return nodeList;
    }

    public boolean isShowSelecter() {
        return showSelecter;
    }

    /**
     * 设置是否显示多选框
     *
     * @param showSelecter
     */
    public void setShowSelecter(boolean showSelecter) {
        // The refresh rebinds the visible rows so they pick up the new mode.
        this.showSelecter = showSelecter;
        notifyDataSetChanged();
    }

    public boolean isParentIsDvr() {
        return parentIsDvr;
    }

    /**
     * 此条目的父节点是否是DVR
     *
     * @param parentIsDvr
     */
    public void setParentIsDvr(boolean parentIsDvr) {
        // Unlike setShowSelecter, this does not refresh, so visible rows keep their look until the
        // next bind.
        this.parentIsDvr = parentIsDvr;
    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; code that needs the node must use getNodeList().get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        PlayNode node = nodeList.get(position);
        if (itemView == null) {
            vh = new ViewHolder();
            itemView = inflater.inflate(R.layout.device_manage_item_new, null);
            vh.tvName = (TextView) itemView.findViewById(R.id.show_name);
            vh.btnSetting = (Button) itemView.findViewById(R.id.item_stting);
            vh.imgThumb = (ImageView) itemView.findViewById(R.id.item_img);
            vh.imgState = (ImageView) itemView.findViewById(R.id.item_img1);
            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }

        // Listeners are rebuilt on every bind because a recycled row would otherwise still act on
        // the node it showed before.
        vh.btnSetting.setOnClickListener(new OnClickListstener(node));
        // Non-DVR rows get a null listener and are made unclickable, so a recycled DVR row's
        // handler cannot fire for a channel.
        vh.imgThumb.setOnClickListener(node.IsDvr() ? new OnClickListstener(node) : null);
        vh.imgThumb.setClickable(node.IsDvr());
        CompoundButton favorite = (CompoundButton) itemView.findViewById(R.id.ck_favorite);
        // The old listener is removed first so that the setChecked below does not fire the
        // previous row's CheckListener and rewrite preferences for another device.
        favorite.setOnCheckedChangeListener(null);
        // The checked state comes only from whether the device id exists as a key; the stored
        // value is ignored.
        favorite.setChecked(con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).contains("" + node.getDeviceId()));
        favorite.setOnCheckedChangeListener(new CheckListener(position));

        if (node.IsDirectory()) {
            // For example, a directory named Office with 3 children is shown as Office(3).
            vh.tvName.setText(node.getName() + "(" + node.getChildrenCount() + ")");
            vh.imgState.setVisibility(View.VISIBLE);
            // A recycled row drops the camera or DVR look it showed before.
            vh.imgThumb.setImageResource(android.R.drawable.ic_menu_camera);
            // Resource id 0 removes any expand or collapse background left over from a DVR row.
            vh.imgState.setBackgroundResource(0);
        } else {
            stateSetting(itemView, node, vh.tvName, vh.imgThumb, vh.imgState, position);
        }
        return itemView;
    }

    /**
     * 设置按钮的点击事件
     */
    public class OnClickListstener implements View.OnClickListener {
        PlayNode node;

        public OnClickListstener(PlayNode node) {
            super();
            this.node = node;
        }

        @Override
        public void onClick(View v) {
            // A thumbnail click, which is wired only for DVR rows, gathers the DVR's children from
            // the application-wide node list. It hands them, together with the DVR's node id, to
            // the listener, and does nothing when no listener is set.
            if (v.getId() == R.id.item_img) {
                if (onClickItemToAddListener != null) {
                    List<PlayNode> list = CommonData.GetDevChildrenList(node, appMain.getNodeList());
                    onClickItemToAddListener.playAllItemNode(list, node.node.dwNodeId);
                }
            } else if (node.IsDirectory()) {
                Intent intent = new Intent(con, AcAddDir.class);
                intent.putExtra("currentId", node.node.dwNodeId);
                intent.putExtra("isModify", true);
                con.startActivity(intent);
            } else {

                Intent intent = new Intent(con, AcModifyDevice.class);
                Log.w("modify", "modify:" + node.getName() + ";---->id:" + node.getDeviceId());
                intent.putExtra("iConnMode", node.node.iConnMode);
                intent.putExtra("iChNo", 0);
                intent.putExtra("position", node.node.dwNodeId);
                // The activity is started through the fragment so that FgMkListManager receives
                // the result under its requestCode.
                fgListManager.startActivityForResult(intent, FgMkListManager.requestCode);
            }
        }
    }

    /**
     * 多选选中
     */
    public class CheckListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * The position is captured at bind time and looked up in nodeList only when the change
         * event fires.
         */
        int position;

        public CheckListener(int position) {
            super();
            this.position = position;

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The favorite checkbox is tracked by device id in preferences; any other checkbox
            // marks the node for playback.
            if (buttonView.getId() == R.id.ck_favorite) {
                if (isChecked) {
                    nodeList.get(position).isFavorite = true;
                    // The value is an empty string because only the key's presence is checked when
                    // rows bind.
                    editor.putString(nodeList.get(position).getDeviceId(), "");
                } else {
                    nodeList.get(position).isFavorite = false;
                    editor.remove(nodeList.get(position).getDeviceId());
                }
                // commit writes synchronously, so the next bind reads the updated file.
                editor.commit();
            } else {
                PlayNode node = nodeList.get(position);
                if (node.IsDvr()) {// 如果是设备节点，点击的同时应该把子通道选中或则取消选中
                    // A DVR's channels are set to the same state before the DVR node itself.
                    setChildrenListToChoose(node, isChecked, appMain.getNodeList());
                }
                if (isChecked) {
                    nodeList.get(position).isSelectToPlay = true;
                } else {
                    nodeList.get(position).isSelectToPlay = false;
                }
            }

        }

        /**
         * 选中后的处理此次选中了节点同时也应该选择相关的子节点
         *
         * @param node
         */
        private void setChildrenListToChoose(PlayNode node, boolean isSelectToPlay,
                                             List<PlayNode> list) {
            for (int i = 0; i < list.size(); i++) {
                PlayNode tmpNode = list.get(i);
                // Only direct children match. For example, for a DVR whose dwNodeId is 7, every
                // node in the list whose dwParentNodeId is 7 gets the new flag.
                if (tmpNode.node.dwParentNodeId == node.node.dwNodeId) {
                    tmpNode.isSelectToPlay = isSelectToPlay;
                }
            }
            // The refresh lets any visible child rows show their new selection state.
            notifyDataSetChanged();
        }

    }

    /**
     * 设置item的样式
     *
     * @param itemView
     * @param node
     * @param tvName
     * @param imgThumb
     * @param imgState
     * @param position
     */
    void stateSetting(View itemView, PlayNode node, TextView tvName, ImageView imgThumb,
                      ImageView imgState, int position) {
        tvName.setText("" + node.getName());
        // DVR rows show an expand state icon, list_put_open when isExanble and list_put_away
        // otherwise, plus a DVR icon chosen by online state.
        if (node.IsDvr()) {
            imgState.setVisibility(View.VISIBLE);
            if (node.isExanble) {
                imgState.setBackgroundResource(R.drawable.list_put_open);
            } else {
                imgState.setBackgroundResource(R.drawable.list_put_away);
            }
            if (node.isOnline()) {
                imgThumb.setImageDrawable(onLineDvrImg);
            } else {
                imgThumb.setImageDrawable(offLineDvrImg);
            }
        } else {
            // INVISIBLE rather than GONE keeps the space, so channel names stay aligned with DVR
            // names.
            imgState.setVisibility(View.INVISIBLE);
            if (node.isOnline()) {
                imgThumb.setImageDrawable(defaultImg);
            } else {
                imgThumb.setImageDrawable(cameraOffline);
            }
        }
    }

    /**
     * Caches one row's views, and is stored with setTag so recycled rows skip findViewById.
     */
    class ViewHolder {
        Button btnSetting;
        TextView tvName;
        ImageView imgThumb;
        ImageView imgState;
    }
}
