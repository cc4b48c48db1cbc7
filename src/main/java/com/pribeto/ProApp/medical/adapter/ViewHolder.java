/*
 * Caches a drug row's delete icon and name and description views.
 */
package com.pribeto.ProApp.medical.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 添加药品列表Adapter的ViewHolder
 */
class ViewHolder
{
    ImageView iv_delete_drug;
    TextView tv_drugs_name;
    TextView tv_drug_desc;
}
