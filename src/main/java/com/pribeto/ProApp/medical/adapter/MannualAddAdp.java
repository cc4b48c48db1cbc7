/*
 * Pages through a fixed list of prebuilt views in a LazyViewPager. instantiateItem adds the view
 * at the requested index and returns it as the page key, destroyItem removes it, and
 * isViewFromObject compares by identity. The two-argument constructor supplies the list that
 * getCount and instantiateItem read.
 */
package com.pribeto.ProApp.medical.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.pribeto.ProApp.db.model.DrugRemaindBean;
import com.pribeto.ProApp.db.model.DrugsBean;
import com.pribeto.ProApp.medical.act.MannualAddAct;
import com.pribeto.ProApp.medical.view.LazyViewPager;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class MannualAddAdp extends PagerAdapter
{

    private String begin;
    private int position;
    private String end;

    /**
     * Index in this list is the page position.
     */
    List<View> viewList;

    List<DrugRemaindBean> drugList;

    private MannualAddAct act;

    private AdpterInterface adpterInterface;

    public MannualAddAdp()
    {
        super();
    }

    public MannualAddAdp(List<View> viewList, MannualAddAct act)
    {
        super();
        this.viewList = viewList;
        this.act = act;
    }

    @Override
    public int getCount()
    {
        return viewList.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((LazyViewPager) container).removeView((View) object);
        LogUtils.e("展示的ViewPager的destroyItem::" + position + "页");
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Every page counts as removed whenever the data changes, so the visible pages are
        // rebuilt.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position)
    {

        View v = viewList.get(position);
        // The page's id equals its index, so page 2 gets id 2.
        v.setId(position);
        ((LazyViewPager) container).addView(v);
        LogUtils.e("展示的ViewPager的instantiateItem::" + position + "页");
        return v;
    }

    /**
     * A later call replaces the earlier callback.
     */
    public void setAdpterInterface(AdpterInterface listener)
    {
        this.adpterInterface = listener;
    }

    public interface AdpterInterface
    {
        public DrugsBean selectDurg();
    }

}
