package com.dralania.showtime.mememaker.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * A text view showing the selected item of a list. A tap opens a dropdown of the other items
 * (ListSpinnerAdapter hides the selected one); picking one selects it and reports its index in
 * the full list to the listeners.
 */
public class NiceSpinner extends AppCompatTextView {

    private final TextConverter textConverter = new ToStringTextConverter();
    private final ListView listView;
    private final PopupWindow popupWindow;
    private List<?> items;
    private ListSpinnerAdapter<?> adapter;
    private int selectedIndex;
    private int rowTextColor = Color.WHITE;
    private OnSpinnerItemSelectedListener spinnerItemSelectedListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        listView = new ListView(context);
        listView.setOnItemClickListener((parent, view, position, id) -> select(parent, view, position, id));
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E6222222")));
        popupWindow.setOutsideTouchable(true);
        setOnClickListener(v -> toggleDropDown());
    }

    /**
     * Shows these items with the first one selected. No listener is called.
     */
    public <T> void setItems(List<T> items) {
        this.items = items;
        this.selectedIndex = 0;
        buildAdapter();
        setText(items.isEmpty() ? "" : textConverter.convert(items.get(0)));
    }

    public <T> void attachDataSource(List<T> items) {
        setItems(items);
    }

    /**
     * Colours the shown text and the dropdown rows.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        rowTextColor = color;
        // The constructor of TextView may get here before the fields are set.
        if (items != null) {
            buildAdapter();
        }
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.spinnerItemSelectedListener = listener;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    private void buildAdapter() {
        adapter = new ListSpinnerAdapter<>(getContext(), items, rowTextColor, (int) getTextSize(), textConverter, SpinnerGravity.CENTER);
        adapter.setSelectedPosition(selectedIndex);
        listView.setAdapter(adapter);
    }

    private void toggleDropDown() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (adapter != null && adapter.getCount() > 0) {
            popupWindow.setWidth(getWidth());
            popupWindow.showAsDropDown(this);
        }
    }

    /**
     * Maps a dropdown row back to the full list: rows at or after the selected item stand one
     * further on.
     */
    private void select(AdapterView<?> parent, View view, int position, long id) {
        int index = position >= selectedIndex ? position + 1 : position;
        selectedIndex = index;
        adapter.setSelectedPosition(index);
        adapter.notifyDataSetChanged();
        setText(textConverter.convert(items.get(index)));
        popupWindow.dismiss();
        if (spinnerItemSelectedListener != null) {
            spinnerItemSelectedListener.onItemSelected(this, view, index, id);
        }
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(parent, view, index, id);
        }
    }
}
