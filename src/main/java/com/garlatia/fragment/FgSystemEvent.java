/*
 * Shows the message list held by AppMain in a ListView through SystemEventAdapter. The view is
 * inflated once and kept, and every onCreateView hands the adapter the current list, so the screen
 * reflects messages added since the last time it was shown.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlatia.AppMain;
import com.garlatia.adapter.SystemEventAdapter;
import com.garlatia.entity.MessageInfo;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

import java.util.ArrayList;

public class FgSystemEvent extends Fragment implements View.OnClickListener {
	private SystemEventAdapter adapter;
	ListView listView;
	ShowProgress sp ;
	
	private Activity con;
	private View view;

	public AppMain appMain; 
	
    private ArrayList<MessageInfo> nodeList;
    
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 	con = getActivity();
	        appMain = (AppMain) con.getApplication();
	        super.onCreate(savedInstanceState);
		}
	
	 
    /**
     * setData runs on every call, not only after the first inflation, so a re-shown fragment picks
     * up the latest list.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (view == null) {
            initeView(inflater, container);
        }
        setData();
        // A cached view can still belong to its previous container; removing it first avoids the
        // exception Android raises when adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    
    private void initeView(LayoutInflater inflater, ViewGroup root) {
        view = inflater.inflate(R.layout.fg_system_event, root, false);
        listView = (ListView) view.findViewById(R.id.lvLive);
        adapter = new SystemEventAdapter(con);
        listView.setAdapter(adapter);
    }
    
    /**
     * Passes AppMain's list object straight to the adapter without copying it here.
     */
    private void setData() {
        nodeList = appMain.getMsgList();
        adapter.setNodeList(nodeList);
    }

 

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
	@Override
	public void onClick(View v) {
	}

}
