/*
 * Click handler that switches the pager held by its TabViewFactory to the fixed page index it was
 * built with, so tapping a tab selects that page.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.view.View;

public class TabClickListener implements View.OnClickListener
{
    public final TabViewFactory factory;
    public final int position;

    public TabClickListener(TabViewFactory f,int position)
    {
        this.factory=f;
        this.position=position;
    }
    @Override
    public void onClick(View view) {
        factory.pager.setCurrentItem(this.position);
    }
}
