/*
 * Binds MomentActivity's back button and album RecyclerView from the given root view and sends
 * back-button clicks through a debouncing listener to the activity's onClick. unbind, allowed only
 * once, nulls both fields and detaches that listener.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class MomentActivity_ViewBinding implements Unbinder {
    private MomentActivity target;
    private View momentBackView;

    public MomentActivity_ViewBinding(final MomentActivity target, View source) {
        this.target = target;

        View view;
        // Throws IllegalStateException naming this field and method if the layout lacks the id.
        view = Utils.findRequiredView(source, R.id.moment_back, "field 'momentBack' and method 'onClick'");
        target.momentBack = Utils.castView(view, R.id.moment_back, "field 'momentBack'", ImageButton.class);
        momentBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.momentRecycler = Utils.findRequiredViewAsType(source, R.id.moment_recycler, "field 'momentRecycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MomentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.momentBack = null;
        target.momentRecycler = null;

        // Detaching the listener releases the activity reference it captured.
        momentBackView.setOnClickListener(null);
        momentBackView = null;
    }

}
