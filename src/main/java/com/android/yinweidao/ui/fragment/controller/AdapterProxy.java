/*
 * Builds the list adapter that the paging controller installs after a non-empty first-page
 * refresh.
 */
package com.android.yinweidao.ui.fragment.controller;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public interface AdapterProxy<T>
{
    BaseAdapter createAdapter(Context context, List<T> data);
}
