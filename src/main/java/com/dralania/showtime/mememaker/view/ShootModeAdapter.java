package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of the camera's shot-count picker: one label per mode. The selected label is white and
 * bold, the others grey.
 */
public class ShootModeAdapter extends HorizontalScrollPickView.ItemAdapter {

    private final Context context;
    private final String[] names;

    public ShootModeAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public View createView(int position, ViewGroup parent, LayoutInflater inflater) {
        TextView view = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setText(names[position]);
        // The picker lays its items out once, so each label is as wide as its bold (selected) text.
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setMinWidth((int) Math.ceil(view.getPaint().measureText(names[position])) + 2 * padding);
        onItemDeselected(view);
        return view;
    }

    @Override
    public void onItemLaidOut(View itemView) {
    }

    @Override
    public void onItemDeselected(View itemView) {
        TextView view = (TextView) itemView;
        view.setTextColor(Color.parseColor("#99FFFFFF"));
        view.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onItemSelected(View itemView) {
        TextView view = (TextView) itemView;
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
