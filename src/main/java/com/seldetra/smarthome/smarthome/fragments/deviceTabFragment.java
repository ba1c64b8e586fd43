/*
 * Fragment that shows one device as two swipeable tabs, device info and device history, each a
 * child fragment built with this fragment's own arguments bundle. onAttach requires the host
 * context to implement OnFragmentInteractionListener and throws otherwise. onViewCreated builds
 * the page list and adapter, installs TabViewFactory as the custom tab view, and then links the
 * tab strip to the pager.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.seldetra.smarthome.smarthome.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

public class deviceTabFragment extends Fragment
{
    public OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {

    }
    public deviceTabFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        if (this.getArguments() != null) {
            String param1 = this.getArguments().getString("param1");
            String param2 = this.getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle bundle)
    {
        return inflater.inflate(R.layout.fragment_device_tab, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(final View view,Bundle savedInstanceState)
    {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        // The pages are child fragments, so they are managed with this fragment's lifecycle rather
        // than the activity's.
        FragmentManager childFM = getChildFragmentManager();

        //using custom tab layout
        FragmentPagerItems pages = new FragmentPagerItems(getContext().getApplicationContext());
        // The same bundle, possibly null, goes to both pages, so whatever the caller put in the
        // arguments, such as a device id, reaches each tab.
        Bundle bundle=this.getArguments();
        // The 1.0f is the page width, so each page fills the whole pager.
        pages.add(FragmentPagerItem.of(pages.getContext().getString(R.string.device_info),1.0f, deviceDetailsFragment.class,bundle));
        pages.add(FragmentPagerItem.of(pages.getContext().getString(R.string.device_history),1.0f, deviceHistoryFragment.class,bundle));

        FragmentPagerItemAdapter pagerAdapter= new FragmentPagerItemAdapter(childFM, pages);
        // The tab provider and the adapter must both be set before setViewPager, which builds the
        // tabs from them. With only positions 0 and 1 here, TabViewFactory adds no click listener
        // to either tab.
        viewPagerTab.setCustomTabView(new TabViewFactory(this,viewPager));
        viewPager.setAdapter(pagerAdapter);
        viewPagerTab.setViewPager(viewPager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the interface makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            this.listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
