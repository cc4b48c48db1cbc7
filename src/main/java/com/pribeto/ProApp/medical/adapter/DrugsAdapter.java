/*
 * Shows each DrugsBean from the base list adapter as a row built from list_add_drugs_item. getView
 * inflates a row and finds its child views only when no recycled row is passed in, keeping them in
 * a ViewHolder stored as the row's tag. It then fills in the name and description on every call.
 */
package com.pribeto.ProApp.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.DrugsBean;
import com.pribeto.ProApp.userservice.adapter.BaseObjectListAdapter;

import java.util.List;

/**
 * Adapter for the list of added drugs, showing each drug's name and description.
 */
public class DrugsAdapter extends BaseObjectListAdapter
{

    /**
     * Reassigned on every getView call, so it only refers to the row being bound and keeps nothing
     * between calls.
     */
    private ViewHolder holder;

    /**
     * The base adapter keeps the context and list, and provides the mContext and getItem that
     * getView uses.
     */
    public DrugsAdapter(Context c, List<? extends Object> datas)
    {
        super(c, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        holder = null;
        // A null convertView means no row can be reused, so findViewById runs only for newly
        // inflated rows.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_add_drugs_item,
                    null);

            holder.tv_drugs_name = (TextView) convertView
                    .findViewById(R.id.tv_drugs_name);
            holder.tv_drug_desc = (TextView) convertView
                    .findViewById(R.id.tv_drug_desc);
            holder.iv_delete_drug = (ImageView) convertView
                    .findViewById(R.id.iv_delete_drug);

            convertView.setTag(holder);

        }
        else
        {
            // This relies on every row this adapter creates having a ViewHolder set as its tag.
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast needs every list item to be a DrugsBean.
        DrugsBean bean = (DrugsBean) getItem(position);
        // Text is set for reused rows too, so a recycled row never keeps the previous item's
        // values.
        holder.tv_drugs_name.setText(bean.getDrugName());
        holder.tv_drug_desc.setText(bean.getDrugDescription());
        holder.iv_delete_drug.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }

        });

        return convertView;
    }

}
