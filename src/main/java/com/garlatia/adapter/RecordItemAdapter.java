/*
 * Adds nothing to SearchAdapter; it passes the context and list straight through.
 */
package com.garlatia.adapter;

import android.content.Context;

import com.Player.Source.TVideoFile;

import java.util.List;

/**
 * Record file rows, as {@link SearchAdapter}.
 */
public class RecordItemAdapter extends SearchAdapter {

	public RecordItemAdapter(Context context, List<TVideoFile> data) {
		super(context, data);
	}
}
