/*
 * Connects WebActivity's annotated fields to views found in an inflated layout and wires the back
 * button to onClick. The constructor resolves every id against the source view. unbind reverses
 * this by nulling each field and detaching the click listener, so the activity's fields hold views
 * only between the two calls.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dralania.showtime.mememaker.R;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    /**
     * Kept separately so unbind can remove the listener after the target's webBack field has been
     * cleared.
     */
    private View webBackView;

    public WebActivity_ViewBinding(final WebActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an error naming the quoted field when the id is missing or has
        // another view type, so a layout mismatch surfaces at bind time.
        target.web = Utils.findRequiredViewAsType(source, R.id.web, "field 'web'", CoordinatorLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.web_back, "field 'webBack' and method 'onClick'");
        target.webBack = Utils.castView(view, R.id.web_back, "field 'webBack'", ImageButton.class);
        webBackView = view;
        // The debouncing listener drops rapid repeat taps and forwards the rest to
        // WebActivity.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.webWeb = Utils.findRequiredViewAsType(source, R.id.web_web, "field 'webWeb'", WebView.class);
        target.templateAppbar = Utils.findRequiredViewAsType(source, R.id.template_appbar, "field 'templateAppbar'", AppBarLayout.class);
        target.templateCollapsing = Utils.findRequiredViewAsType(source, R.id.template_collapsing, "field 'templateCollapsing'", CollapsingToolbarLayout.class);
        target.templateToolbar = Utils.findRequiredViewAsType(source, R.id.template_toolbar, "field 'templateToolbar'", Toolbar.class);
        target.webFragment = Utils.findRequiredViewAsType(source, R.id.template_fragment, "field 'webFragment'", FrameLayout.class);
        target.falseLabel = Utils.findRequiredViewAsType(source, R.id.web_content_false, "field 'falseLabel'", RelativeLayout.class);
        target.webAnim = Utils.findRequiredViewAsType(source, R.id.web_animation_view, "field 'webAnim'", ImageView.class);
    }

    @Override
    public void unbind() {
        WebActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.web = null;
        target.webView = null;
        target.webBack = null;
        target.webWeb = null;
        target.templateAppbar = null;
        target.templateCollapsing = null;
        target.templateToolbar = null;
        target.webFragment = null;
        target.falseLabel = null;
        target.webAnim = null;

        webBackView.setOnClickListener(null);
        webBackView = null;
    }
}
