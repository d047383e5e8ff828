/*
 * Binds each SingleSelectBean to a row of the given layout by putting its text into the textView
 * view; the quick-adapter base class inflates and recycles the rows.
 */
package com.garlatia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garlatia.entity.SingleSelectBean;
import com.rview.R;

public class SingleSelectAdapter extends BaseQuickAdapter<SingleSelectBean, BaseViewHolder> {

    public SingleSelectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SingleSelectBean item) {
        helper.setText(R.id.textView, item.getText());
    }
}
