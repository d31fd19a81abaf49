/*
 * Click callbacks for a view inside a list row and for a child within a grouped list.
 */
package com.garrevex.icsterm.def;

import android.view.View;

public class InterfaceDef
{
    public interface OnInnerItemClickListener
    {
        void OnClicked(int position, View clicked , View v);
    }

    public interface OnInnerItemGroupClickListener
    {
        void OnGroupClicked(int groupPosition, int childPosition, View group ,View child);
    }
}
