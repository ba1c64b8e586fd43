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

import tabpages.TabPage;
import tabpages.TabPages;
import tabpages.TabPagesAdapter;

/**
 * Hosts two tabs, device info and device history. Both pages are given the same bundle, so they
 * see the same arguments.
 */
public class deviceTabFragment extends Fragment
{
    public OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {

    }
    public deviceTabFragment() {
    }

    @Override
    public void T(Bundle bundle) {
        super.T(bundle);
        E0(true);
        if (this.p != null) {
            String param1 = this.p.getString("param1");
            String param2 = this.p.getString("param2");
        }
    }

    @Override
    public View V(LayoutInflater inflater, final ViewGroup container,Bundle bundle)
    {
        return inflater.inflate(R.layout.fragment_device_tab, container, false);
    }

    @Override
    public void Y() {
        O=true;
    }

    @Override
    public void i0(final View view,Bundle savedInstanceState)
    {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        FragmentManager childFM = r();

        //using custom tab layout
        TabPages pages = new TabPages(s().getApplicationContext());
        Bundle bundle=this.p;
        pages.add(new TabPage(pages.context.getString(R.string.device_info),1.0f, deviceDetailsFragment.class.getName(),bundle));
        pages.add(new TabPage(pages.context.getString(R.string.device_history),1.0f, deviceHistoryFragment.class.getName(),bundle));

        TabPagesAdapter pagerAdapter= new TabPagesAdapter(childFM, pages);
        // The custom tab view is set before setViewPager, because SmartTabLayout creates its tab
        // views when the pager is attached.
        viewPagerTab.setCustomTabView(new TabViewFactory(this,viewPager));
        // The adapter must be on the pager before setViewPager, which builds one tab per adapter
        // page.
        viewPager.setAdapter(pagerAdapter);
        viewPagerTab.setViewPager(viewPager);
    }

    @Override
    public void R(Context context) {
        super.R(context);
        // A host context without OnFragmentInteractionListener makes attaching fail at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            this.listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
