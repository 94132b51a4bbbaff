/*
 * Shows either a web page or a template list, depending on which intent extra arrives.
 * BaseActivity.onCreate binds the views, then calls setupViews and then initContent. initContent
 * reads the "inputLink" or "list_id" extra and reveals only the matching part of the shared
 * layout. In list mode a placeholder with a sliding image stays up until the embedded
 * HomeTabFragment reports its data ready; that cancels the shared animator and removes the
 * placeholder. The back button and the toolbar navigation both close the activity.
 */
package com.dralania.showtime.mememaker.activity;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.OnClick;

import app.cover.ui.HomeTabFragment;
import app.util.ThreadUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.utils.AnimatorUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Revision(R.layout.activity_web)
public class WebActivity extends BaseActivity {
    /**
     * WebActivity_ViewBinding fills these fields when BaseActivity binds and sets them back to
     * null on unbind, which is why onDataReady checks webFragment.
     */
    @BindView(R.id.web)
    CoordinatorLayout web;
    @BindView(R.id.web_view)
    LinearLayout webView;
    @BindView(R.id.web_back)
    ImageButton webBack;
    @BindView(R.id.web_web)
    WebView webWeb;

    @BindView(R.id.template_appbar)
    AppBarLayout templateAppbar;
    @BindView(R.id.template_collapsing)
    CollapsingToolbarLayout templateCollapsing;
    @BindView(R.id.template_toolbar)
    Toolbar templateToolbar;
    @BindView(R.id.template_fragment)
    FrameLayout webFragment;
    @BindView(R.id.web_content_false)
    RelativeLayout falseLabel;
    @BindView(R.id.web_animation_view)
    ImageView webAnim;

    private String inputUrl;
    /**
     * Kept so onDataReady can cancel the placeholder animation started at the end of initContent;
     * it is null again once cancelled.
     */
    private AnimatorSet animator;
    private int listId;
    private String listName;

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. It
     * returns an empty string for null or empty input, or when the algorithm is unavailable.
     */
    public static String md5(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final byte[] bytes = digest.digest(data.getBytes());

            final StringBuilder md5 = new StringBuilder();
            for (final byte result : bytes) {
                // Masking turns a signed byte into 0 to 255, so -16 becomes 240 and prints as "f0"
                // instead of a sign-extended value.
                int value = result & 0xFF;
                String hex = Integer.toHexString(value);
                // Single-digit values get a leading zero to keep two characters per byte: 10 gives
                // "a", written as "0a", so 16 digest bytes give 32 characters.
                if (hex.length() == 1) {
                    md5.append(0);
                }
                md5.append(hex);
            }

            return md5.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";

        }
    }

    /**
     * Called through the debounced listener set up in WebActivity_ViewBinding. The id check keeps
     * any other view routed here from closing the page.
     */
    @OnClick({R.id.web_back})
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.web_back) {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initContent(Bundle savedInstanceState) {
        // The link extra wins when both extras are present. If neither is present, or the link is
        // present but null, nothing in the layout is made visible.
        if (getIntent().hasExtra("inputLink")) {
            inputUrl = getIntent().getStringExtra("inputLink");
            if (inputUrl != null) {
                webView.setVisibility(View.VISIBLE);

                webWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webWeb.getSettings().setJavaScriptEnabled(true);
                webWeb.getSettings().setSupportZoom(true);
                webWeb.getSettings().setBuiltInZoomControls(true);
                webWeb.getSettings().setUseWideViewPort(true);
                webWeb.getSettings().setLoadWithOverviewMode(true);
                webWeb.getSettings().setAppCacheEnabled(true);
                webWeb.getSettings().setDomStorageEnabled(true);
                webWeb.loadUrl(inputUrl);
                // Each link the page follows is handed to loadUrlSafely, which loads it on the
                // main thread.
                webWeb.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        loadUrlSafely(view, url);
                        return false;
                    }
                });
            }

        } else if (getIntent().hasExtra("list_id")) {
            templateAppbar.setVisibility(View.VISIBLE);
            falseLabel.setVisibility(View.VISIBLE);
            // listId defaults to 0 when the extra holds no int, and listName falls back to empty
            // so the collapsing title is never null.
            listId = getIntent().getIntExtra("list_id", 0);
            listName = getIntent().getStringExtra("list_name");
            if (listName == null) {
                listName = "";
            }
            setSupportActionBar(templateToolbar);
            // Right-to-left languages use the mirrored back icon
            if (MyApplication.language.equals("ar")) {
                templateToolbar.setNavigationIcon(R.drawable.right_back_black);
            } else {
                templateToolbar.setNavigationIcon(R.drawable.left_back_black);
            }

            templateToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            templateCollapsing.setTitle(listName);
            templateCollapsing.setCollapsedTitleTextColor(Color.BLACK);
            templateCollapsing.setExpandedTitleColor(Color.BLACK);

            HomeTabFragment fragment = HomeTabFragment.newInstance(listId, true, 0);
            fragment.setListener(new HomeTabFragment.TabListener() {
                @Override
                public void onTabChanged(int tabId, boolean cache) {

                }

                @Override
                public void onDataReady() {
                    // webFragment is null once the bindings are cleared in onDestroy, so a
                    // callback arriving after the activity is gone does nothing.
                    if (webFragment != null) {
                        webFragment.setVisibility(View.VISIBLE);
                        // Clearing the reference after cancel keeps a second onDataReady from
                        // cancelling again. Removing falseLabel takes the placeholder out of the
                        // coordinator layout.
                        if (animator != null) {
                            animator.cancel();
                            animator = null;
                        }
                        web.removeView(falseLabel);
                    }
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.template_fragment, fragment).commit();

            // Placeholder animation shown until the list data is ready
            animator = new AnimatorSet();
            // screenWidth comes from MyApplication.onCreate, so the end value scales with the
            // device's display width.
            animator.play(AnimatorUtils.animateTranslationX(webAnim, -300, MyApplication.screenWidth + 300, 1700, 0, true));
            animator.start();
        }
    }

    @Override
    public void setupViews() {
        StatusBarUtils.setupStatusBar(this, true);
        // This runs before initContent, so the mirrored icon is already in place on the back
        // button used in web-link mode.
        if (MyApplication.language.equals("ar")) {
            Glide.with(this)
                    .load(R.drawable.right_back_black)
                    .into(webBack);
        }
    }

    /**
     * WebView calls must run on the main thread, so the load is posted through ThreadUtils
     * whichever thread calls this.
     */
    public void loadUrlSafely(WebView webView, String url) {
        ThreadUtils.runOnMainThread(() -> {
            webView.loadUrl(url);
        });
    }
}
