/*
 * Binds MultipleSelectBean items into rows of the layout passed in, using BaseQuickAdapter.
 */
package com.garlatia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garlatia.entity.MultipleSelectBean;
import com.rview.R;

public class MultipleSelectAdapter extends BaseQuickAdapter<MultipleSelectBean, BaseViewHolder> {

    public MultipleSelectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleSelectBean item) {
        // Checkbox clicks are routed to the adapter's item-child click listener; the bean's
        // checked state is not updated here, so that listener must update it.
        helper.setText(R.id.textView, item.getText())
                .addOnClickListener(R.id.checkBox)
                .setChecked(R.id.checkBox, item.isCheck());
    }
}
