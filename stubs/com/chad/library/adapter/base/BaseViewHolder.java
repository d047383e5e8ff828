// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseViewHolder: chainable setters on the row's views.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Child clicks report the adapter position unchanged, with no header offset, because this stub's
 * adapter has no headers.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
	private final SparseArray<View> views = new SparseArray<>();
	BaseQuickAdapter adapter;

	public BaseViewHolder(View view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View v = views.get(viewId);
		if (v == null) views.put(viewId, v = itemView.findViewById(viewId));
		return (V) v;
	}

	public BaseViewHolder setText(int viewId, CharSequence value) {
		((TextView) getView(viewId)).setText(value);
		return this;
	}

	public BaseViewHolder setChecked(int viewId, boolean checked) {
		((Checkable) getView(viewId)).setChecked(checked);
		return this;
	}

	/** visible true shows the view, false makes it GONE. */
	public BaseViewHolder setGone(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** Clicks on this child go to the adapter's OnItemChildClickListener. */
	public BaseViewHolder addOnClickListener(int viewId) {
		View v = getView(viewId);
		v.setClickable(true);
		v.setOnClickListener(c -> {
			int p = getAdapterPosition();
			if (adapter != null && adapter.onItemChildClickListener != null && p != RecyclerView.NO_POSITION)
				adapter.onItemChildClickListener.onItemChildClick(adapter, c, p);
		});
		return this;
	}
}
