package com.dalrenex.facex.Wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a WheelView: getCount items, each made, or refilled into a view it made before, by
 * getView.
 */
public abstract class ViewAdapter {

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract int getCount();
}
