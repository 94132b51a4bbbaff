/*
 * Holds the row rendering shared by spinner adapters. Each row is a TextView from
 * spinner_list_item, with text from the TextConverter and color and gravity from constructor
 * values. Subclasses supply getCount, getItem and getItemAt. selectedPosition, set through
 * setSelectedPosition, is the index they skip. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.dralania.showtime.mememaker.spinner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;

public abstract class BaseSpinnerAdapter<T> extends BaseAdapter {

    private final TextConverter textConverter;
    private int textColor;
    private int textSize;
    private final SpinnerGravity gravity;
    /**
     * This field is package-private and starts at 0, so until setSelectedPosition is called the
     * subclasses skip item 0.
     */
    int selectedPosition;

    BaseSpinnerAdapter(Context context, int textColor, int textSize, TextConverter converter, SpinnerGravity gravity) {
        this.textConverter = converter;
        this.textSize = textSize;
        this.textColor = textColor;
        this.gravity = gravity;
    }

    void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private void applyGravity(TextView tv) {
        // SpinnerGravity has exactly these three constants, so every value sets a gravity.
        switch (gravity) {
            case START:
                tv.setGravity(Gravity.START);
                break;
            case CENTER:
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case END:
                tv.setGravity(Gravity.END);
                break;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGropu) {
        final TextView tv;
        Context context = viewGropu.getContext();

        // A new row is inflated and its TextView cached in a ViewHolder tag. A recycled row reuses
        // that holder and avoids another findViewById.
        if ( view == null ) {
            view = View.inflate(context, R.layout.spinner_list_item, null);
            tv = view.findViewById(R.id.text_view_spinner);
            view.setTag(new BaseSpinnerAdapter.ViewHolder(tv));
        } else {
            ViewHolder vh = (ViewHolder)view.getTag();
            tv = vh.textView;
        }

        // getItem is the subclass's shifted lookup, so the row text skips the selected item. The
        // raw-typed converter receives the item as Object.
        tv.setText(textConverter.convert(getItem(position)));
        tv.setTextColor(textColor);

        // Gravity is set again on every bind, so a recycled row never keeps an alignment from
        // earlier.
        applyGravity(tv);
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract int getCount();

    public abstract T getItem(int position);

    public abstract T getItemAt( int position);

    private static class ViewHolder {
        TextView textView;

        ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }
}
