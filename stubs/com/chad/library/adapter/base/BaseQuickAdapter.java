// Stand-in for BaseRecyclerViewAdapterHelper 2.x: a RecyclerView adapter inflating one row layout, with item and child clicks.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows are always plain BaseViewHolder instances cast to K, unlike the library, which creates the
 * K subclass by reflection; this stub also has no header, footer, empty or load-more views.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
	protected int mLayoutResId;
	protected List<T> mData = new ArrayList<>();
	OnItemClickListener onItemClickListener;
	OnItemChildClickListener onItemChildClickListener;

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}

	public BaseQuickAdapter(int layoutResId) {
		mLayoutResId = layoutResId;
	}

	protected abstract void convert(K helper, T item);

	public void bindToRecyclerView(RecyclerView recyclerView) {
		recyclerView.setAdapter(this);
	}

	public List<T> getData() {
		return mData;
	}

	public void replaceData(Collection<? extends T> data) {
		if (data != mData) {
			mData.clear();
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemChildClickListener(OnItemChildClickListener listener) {
		onItemChildClickListener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		final K holder = (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
		holder.adapter = this;
		holder.itemView.setOnClickListener(v -> {
			int p = holder.getAdapterPosition();
			if (onItemClickListener != null && p != RecyclerView.NO_POSITION) onItemClickListener.onItemClick(this, v, p);
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		convert(holder, mData.get(position));
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}
}
