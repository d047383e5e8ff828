/*
 * Lists favorite devices by name, with a clear icon on each row. Clearing removes the device-id
 * key from the FgFavorite.fileName preferences. Only if that commit succeeds does it drop the row
 * from this adapter's list, set isFavorite to false on each node with the same id in the
 * application-wide list, and refresh. The list is held by reference, so a removal also changes the
 * caller's list.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgFavorite;
import com.rview.R;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
    Context context;
    private List<PlayNode> nodeList;
    private LayoutInflater inflater;

    private AppMain appMain;
    private SharedPreferences.Editor editor;
    public FavoriteAdapter(Context context, List<PlayNode> nodeList) {
        this.context = context;
        this.nodeList = nodeList;
        appMain = (AppMain) context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        // The same preferences file as the device list's favorite toggle, so clearing here
        // unchecks that toggle on its next bind.
        editor = context.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();
    }

    public List<PlayNode> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<PlayNode> nodeList) {
        // There is no refresh here; the caller must call notifyDataSetChanged.
        this.nodeList = nodeList;
    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the node.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder vh = null;
        if (itemView == null) {
            vh = new ViewHolder();
            itemView = inflater.inflate(R.layout.layout_favorite_item, null);
            vh.tv = (TextView) itemView.findViewById(R.id.show_name);
            vh.img = (ImageView) itemView.findViewById(R.id.item_clear);
            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }
        PlayNode node = nodeList.get(position);
        // A fresh listener carries this bind's position and device id, so a recycled row clears
        // the device it now shows.
        vh.img.setOnClickListener(new ClearItem(position,node.getDeviceId()));
        vh.tv.setText(node.getName());
        return itemView;
    }

    class ViewHolder {

        TextView tv;
        ImageView img;
    }

    class ClearItem implements View.OnClickListener {
        int position;
        String deviceId;
        public ClearItem(int position,String deviceId) {
            this.position = position;
            this.deviceId = deviceId;
        }

        @Override
        public void onClick(View v) {
            // The name and id are read at the stored position; the key removed is the id captured
            // at bind time.
            String name = nodeList.get(position).getName();
            String str = nodeList.get(position).getDeviceId();
            Log.w("name", "name------------>" + name + ";id----------->" + str);
            editor.remove(deviceId);
            // The list and in-memory flags change only after the write succeeds, keeping them in
            // step with the file.
            if (editor.commit()) {
                nodeList.remove(position);
                List<PlayNode> list = appMain.getNodeList();
                for (int i = 0; i < list.size(); i++) {
                    // The loop does not stop at the first match, so every node with this id is
                    // cleared.
                    if (str.equals(list.get(i).getDeviceId())) {
                        appMain.getNodeList().get(i).isFavorite = false;
                    }
                }
                notifyDataSetChanged();
            }
        }

    }
}
