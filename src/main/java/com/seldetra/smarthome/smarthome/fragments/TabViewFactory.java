/*
 * Builds each tab header for a SmartTabLayout by inflating a custom layout and labelling its
 * TextView with the adapter's page title. Tabs at index 3 and above also get a TabClickListener,
 * which reads this factory's pager when tapped, so the pager passed to the constructor is the one
 * those tabs drive.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.seldetra.smarthome.smarthome.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

public class TabViewFactory implements SmartTabLayout.TabProvider {

    public final ViewPager pager;
    public TabViewFactory(deviceTabFragment f, ViewPager pager) {
     this.pager=pager;
    }
    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

        // attachToRoot is false because the view is returned to the tab layout rather than added
        // to the container here.
        View view =LayoutInflater.from(container.getContext()).inflate(R.layout.custom_smarttab,container,false);
        container.getContext().getResources();

        TextView item = view.findViewById(R.id.customTab);

        // ARGB value with alpha zero, so the label's background is fully transparent.
        item.setBackgroundColor(0x00000000);
        switch(position) {
            // the first three tabs get no click listener of their own
            case 0:
            case 1:
            case 2:
                // Assumes the adapter is a FragmentPagerItemAdapter; any other adapter fails here with
                // ClassCastException.
                item.setText(((FragmentPagerItemAdapter)adapter).getPageTitle(position));
                break;
            // Each listener keeps its own index; for example the tab at position 3 calls
            // pager.setCurrentItem(3) when tapped.
            default:
                item.setText(((FragmentPagerItemAdapter)adapter).getPageTitle(position));
                // set the listener to it
                int finalPosition = position;
                item.setOnClickListener(new TabClickListener(this,finalPosition));
        }

        return view;
    }


}
