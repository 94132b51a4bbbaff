/*
 * Connects the settings screen's layout to a SettingActivity. The constructor looks up each
 * required view under the given root and stores it in the activity's fields. Clicks on nine of
 * these views go to the activity's single onClick. Those nine views are also kept in this object's
 * own fields, so that unbind can detach their listeners later. unbind clears every activity field
 * and listener once, and a second call throws IllegalStateException, so it must run exactly once
 * after construction.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields this binding fills. It is null after unbind, which is how a
     * repeated unbind is detected.
     */
    private SettingActivity target;
    /**
     * These views are held only so unbind can remove their click listeners. Views without a
     * listener are not kept here.
     */
    private View viewClean;
    private View viewIvBack;
    private View viewSetVersion;
    private View viewSetAdView;
    private View viewSetLogOut;
    private View viewPrivacyPolicy;
    private View viewTermOfUse;
    private View viewSetFeedbackView;
    private View viewSetWmView;

    /**
     * Every lookup is required: if an id is missing from view, or the view has the wrong type, the
     * call fails with an exception whose message uses the given field description. The layout must
     * therefore contain all of these ids.
     */
    public SettingActivity_ViewBinding(SettingActivity settingActivity, View view) {
        this.target = settingActivity;
        // findRequiredView followed by castView keeps the untyped View, which is stored below for
        // later listener removal. Display-only views use findRequiredViewAsType instead.
        View ivBackView = Utils.findRequiredView(view, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        settingActivity.ivBack = Utils.castView(ivBackView, R.id.iv_back, "field 'ivBack'", ImageButton.class);
        this.viewIvBack = ivBackView;
        // DebouncingOnClickListener filters rapid repeat clicks, so a double tap does not run the
        // activity's handler twice in a row.
        ivBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                // Every clickable view calls the same activity onClick, so the activity must tell
                // them apart by view id.
                settingActivity.onClick(view2);
            }
        });
        // Display-only views get no listener and no entry in this binding's own fields.
        settingActivity.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        settingActivity.cache = Utils.findRequiredViewAsType(view, R.id.cache, "field 'cache'", TextView.class);
        settingActivity.cacheSize = Utils.findRequiredViewAsType(view, R.id.cache_size, "field 'cacheSize'", TextView.class);
        View cleanView = Utils.findRequiredView(view, R.id.clean, "field 'clean' and method 'onClick'");
        settingActivity.clean = Utils.castView(cleanView, R.id.clean, "field 'clean'", TextView.class);
        this.viewClean = cleanView;
        cleanView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingActivity.onClick(view2);
            }
        });
        settingActivity.about = Utils.findRequiredViewAsType(view, R.id.about, "field 'about'", TextView.class);
        View termOfUseView = Utils.findRequiredView(view, R.id.term_of_use, "field 'termOfUse' and method 'onClick'");
        settingActivity.termOfUse = Utils.castView(termOfUseView, R.id.term_of_use, "field 'termOfUse'", TextView.class);
        this.viewTermOfUse = termOfUseView;
        termOfUseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingActivity.onClick(view2);
            }
        });
        View privacyPolicyView = Utils.findRequiredView(view, R.id.privacy_Policy, "field 'privacyPolicy' and method 'onClick'");
        settingActivity.privacyPolicy = Utils.castView(privacyPolicyView, R.id.privacy_Policy, "field 'privacyPolicy'", TextView.class);
        this.viewPrivacyPolicy = privacyPolicyView;
        privacyPolicyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingActivity.onClick(view2);
            }
        });
        // version and set_version are separate ids. The TextView here is display-only, while
        // set_version is bound at the end only for its click.
        settingActivity.version = Utils.findRequiredViewAsType(view, R.id.version, "field 'version'", TextView.class);
        settingActivity.versionNumber = Utils.findRequiredViewAsType(view, R.id.version_number, "field 'versionNumber'", TextView.class);
        // The set_log_out_view container is bound as a plain LinearLayout without a listener. The
        // clickable child set_log_out is bound next.
        settingActivity.setLogOutView = Utils.findRequiredViewAsType(view, R.id.set_log_out_view, "field 'setLogOutView'", LinearLayout.class);
        View logOutView = Utils.findRequiredView(view, R.id.set_log_out, "field 'setLogOut' and method 'onClick'");
        settingActivity.setLogOut = Utils.castView(logOutView, R.id.set_log_out, "field 'setLogOut'", TextView.class);
        this.viewSetLogOut = logOutView;
        logOutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingActivity.onClick(view2);
            }
        });
        settingActivity.setUid = Utils.findRequiredViewAsType(view, R.id.set_uid, "field 'setUid'", TextView.class);
        View wmView = Utils.findRequiredView(view, R.id.set_wm_view, "field 'setWmView' and method 'onClick'");
        settingActivity.setWmView = Utils.castView(wmView, R.id.set_wm_view, "field 'setWmView'", LinearLayout.class);
        this.viewSetWmView = wmView;
        wmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingActivity.onClick(view2);
            }
        });
        View adView = Utils.findRequiredView(view, R.id.set_ad_view, "field 'setAdView' and method 'onClick'");
        settingActivity.setAdView = Utils.castView(adView, R.id.set_ad_view, "field 'setAdView'", LinearLayout.class);
        this.viewSetAdView = adView;
        adView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingActivity.onClick(view2);
            }
        });
        View feedbackView = Utils.findRequiredView(view, R.id.set_feedback_view, "field 'setFeedbackView' and method 'onClick'");
        settingActivity.setFeedbackView = Utils.castView(feedbackView, R.id.set_feedback_view, "field 'setFeedbackView'", LinearLayout.class);
        this.viewSetFeedbackView = feedbackView;
        feedbackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingActivity.onClick(view2);
            }
        });
        // Both switches are bound without listeners, so their toggles are not routed through this
        // binding.
        settingActivity.setWmBtn = Utils.findRequiredViewAsType(view, R.id.set_pay_wm_btn, "field 'setWmBtn'", Switch.class);
        settingActivity.setAdBtn = Utils.findRequiredViewAsType(view, R.id.set_pay_ad_btn, "field 'setAdBtn'", Switch.class);
        // set_version has no field in the activity. It is looked up only to attach the click
        // handler, which is why the description names just the method.
        View versionView = Utils.findRequiredView(view, R.id.set_version, "method 'onClick'");
        this.viewSetVersion = versionView;
        versionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingActivity.onClick(view2);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading target and then nulling it makes a repeated call fall through to the throw
        // below, instead of calling methods on view fields that were already set to null.
        SettingActivity settingActivity = this.target;
        if (settingActivity != null) {
            this.target = null;
            settingActivity.ivBack = null;
            settingActivity.title = null;
            settingActivity.cache = null;
            settingActivity.cacheSize = null;
            settingActivity.clean = null;
            settingActivity.about = null;
            settingActivity.termOfUse = null;
            settingActivity.privacyPolicy = null;
            settingActivity.version = null;
            settingActivity.versionNumber = null;
            settingActivity.setLogOutView = null;
            settingActivity.setLogOut = null;
            settingActivity.setUid = null;
            settingActivity.setWmView = null;
            settingActivity.setAdView = null;
            settingActivity.setFeedbackView = null;
            settingActivity.setWmBtn = null;
            settingActivity.setAdBtn = null;
            // Each listener is removed before its view reference is dropped. Otherwise the view
            // would keep the anonymous listener, which holds the activity.
            this.viewIvBack.setOnClickListener(null);
            this.viewIvBack = null;
            this.viewClean.setOnClickListener(null);
            this.viewClean = null;
            this.viewTermOfUse.setOnClickListener(null);
            this.viewTermOfUse = null;
            this.viewPrivacyPolicy.setOnClickListener(null);
            this.viewPrivacyPolicy = null;
            this.viewSetLogOut.setOnClickListener(null);
            this.viewSetLogOut = null;
            this.viewSetWmView.setOnClickListener(null);
            this.viewSetWmView = null;
            this.viewSetAdView.setOnClickListener(null);
            this.viewSetAdView = null;
            this.viewSetFeedbackView.setOnClickListener(null);
            this.viewSetFeedbackView = null;
            this.viewSetVersion.setOnClickListener(null);
            this.viewSetVersion = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
