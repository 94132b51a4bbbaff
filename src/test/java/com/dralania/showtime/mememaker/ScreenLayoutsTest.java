/*
 * Checks, layout by layout, that the start, home and account screens and their dialogs and items
 * inflate under R.style.AppTheme and expose the views their code binds. layouts() is the table;
 * inflatesWithBoundViews() inflates each row, checks the root's class and passes the rest to
 * assertBound, which EditingLayoutsTest also calls with its own table. assertBound is where ids
 * are looked up, types tested with isInstance and ViewStubs inflated, so a change to how it reads
 * pairs changes both tests at once.
 */
package com.dralania.showtime.mememaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.dralania.showtime.mememaker.view.CircleProgressBar;
import com.dralania.showtime.mememaker.view.ClipViewLayout;
import com.dralania.showtime.mememaker.view.LoadingLine;
import com.dralania.showtime.mememaker.view.RotationViewPage;
import com.dralania.showtime.mememaker.view.StatusView;
import com.facebook.login.widget.LoginButton;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.shehuan.niv.NiceImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;

/**
 * The layouts of the start, home and account screens, their dialogs and item views inflate under the
 * app's theme, and every view their code binds (the *_ViewBinding files, findViewById calls) is there
 * with the type the code casts it to; where the code casts the inflated root, so is the root.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenLayoutsTest {

    /**
     * Rows are {name, layout id, root type, pairs}. The name appears only in the root failure
     * message; the root type is tested with isInstance, so View.class accepts any root while
     * RelativeLayout.class, as for the guide_view rows, requires a RelativeLayout or a subclass.
     * Pairs alternate an R.id value and a class, e.g. R.id.cover_window with VideoView.class, and
     * must come in twos, since assertBound reads index i + 1 for each even i. Rows are untyped and
     * cast at use, so a misplaced element surfaces as a ClassCastException at run time, not at
     * compile time.
     */
    private static Collection<Object[]> layouts() {
        // Empty pairs, as for activity_splash and the four guide_view rows, leave only the
        // inflation and root checks. An id may appear in several rows (content, cancel and ok in
        // the new_dialog rows; home_item_img in item_home_list and item_like_list) because each
        // row is searched in its own freshly inflated tree. Within one tree findViewById returns
        // the first match of a depth-first walk, so an id repeated inside a single layout is
        // checked only at its first occurrence.
        return Arrays.asList(new Object[][]{
                {"activity_cover", R.layout.activity_cover, View.class, new Object[]{
                        R.id.cover_window, VideoView.class, R.id.cover_back, ImageButton.class,
                        R.id.cover_upload, TextView.class, R.id.cover_share_group, LinearLayout.class,
                        R.id.cover_play, ImageView.class, R.id.cover_share_system, TextView.class,
                        R.id.cover_share_view, HorizontalScrollView.class, R.id.cover_share_tiktok, LinearLayout.class,
                        R.id.cover_share_youtube, LinearLayout.class, R.id.cover_share_instagram, LinearLayout.class,
                        R.id.cover_share_facebook, LinearLayout.class, R.id.cover_share_twitter, LinearLayout.class,
                        R.id.cover_share_messenger, LinearLayout.class, R.id.cover_share_whatsapp, LinearLayout.class,
                        R.id.guide_share_view_1, ImageView.class, R.id.guide_share_view_2, RelativeLayout.class,
                        R.id.cover_share_other, View.class}},
                {"activity_guide", R.layout.activity_guide, View.class, new Object[]{
                        R.id.guide_viewpage, RotationViewPage.class, R.id.guide_potions, LinearLayout.class,
                        R.id.guide_content, TextView.class, R.id.guide_create, TextView.class,
                        R.id.guide_not, TextView.class}},
                {"activity_main", R.layout.activity_main, View.class, new Object[]{
                        R.id.main_frag, FrameLayout.class, R.id.main_view, View.class,
                        R.id.main_tab, LinearLayout.class, R.id.main_tab_temp, LinearLayout.class,
                        R.id.main_tab_temp_img, ImageView.class, R.id.main_tab_temp_text, TextView.class,
                        R.id.main_tab_cate, LinearLayout.class, R.id.main_tab_cate_img, ImageView.class,
                        R.id.main_tab_cate_text, TextView.class, R.id.main_tab_dis, LinearLayout.class,
                        R.id.main_tab_dis_img, ImageView.class, R.id.main_tab_dis_text, TextView.class,
                        R.id.main_tab_me, LinearLayout.class, R.id.main_tab_me_img, ImageView.class,
                        R.id.main_tab_me_text, TextView.class, R.id.main_moment_red, View.class,
                        R.id.main_temp_red, View.class}},
                {"activity_moment", R.layout.activity_moment, View.class, new Object[]{
                        R.id.moment_back, ImageButton.class, R.id.moment_recycler, RecyclerView.class}},
                {"activity_pay", R.layout.activity_pay, View.class, new Object[]{
                        R.id.pay_back, ImageButton.class, R.id.pay_n_view, LinearLayout.class,
                        R.id.pay_y_view, LinearLayout.class, R.id.pay_n_y, LinearLayout.class,
                        R.id.pay_n_n, LinearLayout.class, R.id.pay_month_view, RelativeLayout.class,
                        R.id.pay_month_card, CardView.class, R.id.pay_month_bor, RelativeLayout.class,
                        R.id.pay_month_price, TextView.class, R.id.pay_month_unit, TextView.class,
                        R.id.pay_week_view, RelativeLayout.class, R.id.pay_week_card, CardView.class,
                        R.id.pay_week_bor, RelativeLayout.class, R.id.pay_week_price, TextView.class,
                        R.id.pay_week_price_old, TextView.class, R.id.pay_week_unit, TextView.class,
                        R.id.pay_off, TextView.class, R.id.pay_content, TextView.class,
                        R.id.pay_btn_card, CardView.class, R.id.pay_btn, TextView.class,
                        R.id.pay_n_n_btn, CardView.class, R.id.pay_plan_content, TextView.class,
                        R.id.pay_ins_view, ScrollView.class, R.id.pay_ins_text, TextView.class,
                        R.id.pay_intent_view, LinearLayout.class, R.id.pay_terms, TextView.class,
                        R.id.pay_pp, TextView.class, R.id.pay_restore, TextView.class}},
                {"activity_setdata", R.layout.activity_setdata, View.class, new Object[]{
                        R.id.setdata_back, ImageButton.class, R.id.setdata_title, TextView.class,
                        R.id.setdata_avatar, ImageView.class, R.id.avatar_btn, RelativeLayout.class,
                        R.id.name_title, TextView.class, R.id.name_text, TextView.class,
                        R.id.name_btn, ImageButton.class}},
                {"activity_setname", R.layout.activity_setname, View.class, new Object[]{
                        R.id.setname_back, ImageButton.class, R.id.setname_title, TextView.class,
                        R.id.setname_content, TextView.class, R.id.setname_text, EditText.class,
                        R.id.setname_clear, ImageButton.class, R.id.setname_done, TextView.class}},
                {"activity_setphoto", R.layout.activity_setphoto, View.class, new Object[]{
                        R.id.setPhoto_back, ImageButton.class, R.id.setPhoto_title, TextView.class,
                        R.id.setphoto_view, RelativeLayout.class, R.id.setphoto_img, ClipViewLayout.class,
                        R.id.setphoto_done, TextView.class}},
                {"activity_setting", R.layout.activity_setting, View.class, new Object[]{
                        R.id.iv_back, ImageButton.class, R.id.title, TextView.class, R.id.cache, TextView.class,
                        R.id.cache_size, TextView.class, R.id.clean, TextView.class, R.id.about, TextView.class,
                        R.id.term_of_use, TextView.class, R.id.privacy_Policy, TextView.class,
                        R.id.version, TextView.class, R.id.version_number, TextView.class,
                        R.id.set_log_out_view, LinearLayout.class, R.id.set_log_out, TextView.class,
                        R.id.set_uid, TextView.class, R.id.set_wm_view, LinearLayout.class,
                        R.id.set_ad_view, LinearLayout.class, R.id.set_feedback_view, LinearLayout.class,
                        R.id.set_pay_wm_btn, Switch.class, R.id.set_pay_ad_btn, Switch.class,
                        R.id.set_version, View.class}},
                {"activity_splash", R.layout.activity_splash, View.class, new Object[]{}},
                {"activity_web", R.layout.activity_web, View.class, new Object[]{
                        R.id.web, CoordinatorLayout.class, R.id.web_view, LinearLayout.class,
                        R.id.web_back, ImageButton.class, R.id.web_web, WebView.class,
                        R.id.template_appbar, AppBarLayout.class,
                        R.id.template_collapsing, CollapsingToolbarLayout.class, R.id.template_toolbar, Toolbar.class,
                        R.id.template_fragment, FrameLayout.class, R.id.web_content_false, RelativeLayout.class,
                        R.id.web_animation_view, ImageView.class}},
                {"dialog_camera", R.layout.dialog_camera, View.class, new Object[]{
                        R.id.camera_dialog_cancel, ImageView.class, R.id.camera_dialog_camera, ImageView.class,
                        R.id.camera_dialog_video, ImageView.class}},
                {"dialog_down", R.layout.dialog_down, View.class, new Object[]{
                        R.id.down_progress, CircleProgressBar.class, R.id.down_point, TextView.class}},
                {"dialog_error", R.layout.dialog_error, View.class, new Object[]{
                        R.id.error_ok, View.class}},
                {"dialog_guide", R.layout.dialog_guide, View.class, new Object[]{
                        R.id.dialog_exit, TextView.class, R.id.dialog_try, TextView.class}},
                {"dialog_login", R.layout.dialog_login, View.class, new Object[]{
                        R.id.login_back, ImageView.class, R.id.login_title, TextView.class,
                        R.id.login_content, TextView.class, R.id.login_google, TextView.class,
                        R.id.login_facebook, TextView.class}},
                {"dialog_moment", R.layout.dialog_moment, View.class, new Object[]{
                        R.id.dialog_cancel, TextView.class, R.id.dialog_archive, TextView.class}},
                {"dialog_ok_cancel", R.layout.dialog_ok_cancel, View.class, new Object[]{
                        R.id.ok_cancel_ok, View.class, R.id.ok_cancel_cancel, View.class}},
                {"dialog_pay", R.layout.dialog_pay, View.class, new Object[]{
                        R.id.dialog_pay_back, ImageView.class, R.id.dialog_pay_pay, TextView.class,
                        R.id.dialog_pay_ad, LinearLayout.class}},
                {"dialog_pro_button", R.layout.dialog_pro_button, View.class, new Object[]{
                        R.id.pro_button_confirm, View.class, R.id.pro_button_close, View.class}},
                {"dialog_profile", R.layout.dialog_profile, View.class, new Object[]{
                        R.id.profile_title, TextView.class, R.id.profile_img, NiceImageView.class,
                        R.id.profile_name_left, TextView.class, R.id.profile_name, EditText.class,
                        R.id.profile_btn, TextView.class, R.id.profile_img_set, ImageView.class}},
                {"dialog_report", R.layout.dialog_report, View.class, new Object[]{
                        R.id.report_report, TextView.class, R.id.report_cancel, TextView.class,
                        R.id.report_type_group, RadioGroup.class, R.id.report_type_1, RadioButton.class,
                        R.id.report_type_2, RadioButton.class, R.id.report_type_3, RadioButton.class,
                        R.id.report_type_4, RadioButton.class, R.id.report_type_5, RadioButton.class,
                        R.id.report_type_6, RadioButton.class, R.id.report_type_7, RadioButton.class}},
                {"dialog_resolution", R.layout.dialog_resolution, View.class, new Object[]{
                        R.id.resolution_720, View.class, R.id.resolution_1080, View.class}},
                {"dialog_save", R.layout.dialog_save, View.class, new Object[]{
                        R.id.dialog_save, LinearLayout.class, R.id.dialog_del, LinearLayout.class,
                        R.id.dialog_cancel, LinearLayout.class}},
                {"dialog_select_type", R.layout.dialog_select_type, View.class, new Object[]{
                        R.id.select_type_video, TextView.class, R.id.select_type_link, TextView.class}},
                {"dialog_tips", R.layout.dialog_tips, View.class, new Object[]{
                        R.id.tips_ok, View.class}},
                {"dialog_upload_progress", R.layout.dialog_upload_progress, View.class, new Object[]{
                        R.id.upload_progress_text, TextView.class, R.id.upload_progress_bar, View.class,
                        R.id.upload_progress_cancel, View.class}},
                {"fragment_cover", R.layout.fragment_cover, View.class, new Object[]{
                        R.id.cover_recycler, RecyclerView.class, R.id.cover_complaint_view, LinearLayout.class,
                        R.id.cover_complaint_btn, TextView.class}},
                {"fragment_home", R.layout.fragment_home, View.class, new Object[]{
                        R.id.home_appbar, AppBarLayout.class, R.id.home_tab, TabLayout.class,
                        R.id.home_viewpager, ViewPager.class, R.id.home_status_view, StatusView.class,
                        R.id.home_view, LinearLayout.class, R.id.home_shuffle, RotationViewPage.class,
                        R.id.home_points, LinearLayout.class, R.id.home_banner, RelativeLayout.class,
                        R.id.home_content, RelativeLayout.class, R.id.home_content_false, RelativeLayout.class,
                        R.id.home_animation_view, ImageView.class, R.id.home_shot, ImageButton.class,
                        R.id.home_tips, TextView.class, R.id.home_pay_ed, ImageView.class,
                        R.id.home_pay_un, LottieAnimationView.class}},
                {"fragment_labels", R.layout.fragment_labels, View.class, new Object[]{
                        R.id.cate_title, TextView.class, R.id.labels_list, RecyclerView.class}},
                {"fragment_mine", R.layout.fragment_mine, LinearLayout.class, new Object[]{
                        R.id.mine_sign_out, LinearLayout.class, R.id.mine_sign_in, LinearLayout.class,
                        R.id.mine_set, ImageButton.class, R.id.mine_out_btn, TextView.class,
                        R.id.mine_in_edit, ImageView.class, R.id.mine_in_img, NiceImageView.class,
                        R.id.mine_in_name, TextView.class, R.id.mine_tab, TabLayout.class,
                        R.id.mine_viewpager, ViewPager.class, R.id.facebook_login_btn, LoginButton.class,
                        R.id.mine_pay, RelativeLayout.class, R.id.mine_pay_text, TextView.class,
                        R.id.mine_pay_btn, ImageView.class, R.id.mine_moment_view, LinearLayout.class,
                        R.id.mine_moment_recycler, RecyclerView.class, R.id.mine_moment_btn, TextView.class,
                        R.id.mine_moment_num, TextView.class}},
                {"fragment_mine_draft", R.layout.fragment_mine_draft, RelativeLayout.class, new Object[]{
                        R.id.mine_draft_view, RelativeLayout.class, R.id.mine_drafts_grid, RecyclerView.class,
                        R.id.frag_draft_not, LinearLayout.class}},
                {"fragment_mine_like", R.layout.fragment_mine_like, RelativeLayout.class, new Object[]{
                        R.id.frag_like_refresh, RefreshLayout.class, R.id.frag_like_recycle, RecyclerView.class,
                        R.id.frag_like_not, LinearLayout.class, R.id.mine_like_not_text, TextView.class,
                        R.id.mine_like_not_btn, ImageView.class}},
                {"fragment_mine_post", R.layout.fragment_mine_post, RelativeLayout.class, new Object[]{
                        R.id.frag_post_refresh, RefreshLayout.class, R.id.frag_post_recycle, RecyclerView.class,
                        R.id.frag_post_not, LinearLayout.class, R.id.mine_post_not_text, TextView.class,
                        R.id.mine_post_not_btn, ImageView.class}},
                {"fragment_mine_use", R.layout.fragment_mine_use, RelativeLayout.class, new Object[]{
                        R.id.frag_use_refresh, RefreshLayout.class, R.id.frag_use_recycle, RecyclerView.class,
                        R.id.frag_used_not, LinearLayout.class, R.id.mine_used_not_text, TextView.class,
                        R.id.mine_used_not_btn, ImageView.class}},
                {"fragment_preview", R.layout.fragment_preview, View.class, new Object[]{
                        R.id.preview_bg, ImageView.class, R.id.preview_status, ImageView.class,
                        R.id.preview_name, TextView.class, R.id.preview_love_text, TextView.class,
                        R.id.preview_share_text, TextView.class, R.id.preview_love_img, ImageView.class,
                        R.id.preview_btn, TextView.class, R.id.preview_ad_view, TextView.class,
                        R.id.preview_author_img, ImageView.class, R.id.preview_author_text, TextView.class,
                        R.id.preview_list_view, RelativeLayout.class, R.id.preview_ads_view, FrameLayout.class}},
                {"guide_view_1", R.layout.guide_view_1, RelativeLayout.class, new Object[]{}},
                {"guide_view_2", R.layout.guide_view_2, RelativeLayout.class, new Object[]{}},
                {"guide_view_3", R.layout.guide_view_3, RelativeLayout.class, new Object[]{}},
                {"guide_view_4", R.layout.guide_view_4, RelativeLayout.class, new Object[]{}},
                {"home_tab_item", R.layout.home_tab_item, View.class, new Object[]{
                        R.id.tab_text, TextView.class, R.id.tab_status, View.class}},
                {"item_cover_list", R.layout.item_cover_list, View.class, new Object[]{
                        R.id.cover_list_view, RelativeLayout.class, R.id.cover_video, PlayerView.class,
                        R.id.cover_img, ImageView.class, R.id.cover_status, ImageView.class,
                        R.id.cover_auth_photo, ImageView.class, R.id.cover_auth_name, TextView.class,
                        R.id.cover_btn_view, RelativeLayout.class, R.id.cover_use_btn, TextView.class,
                        R.id.cover_ad_btn_sign, TextView.class, R.id.cover_content, TextView.class,
                        R.id.cover_love_img, ImageView.class, R.id.cover_love_text, TextView.class,
                        R.id.cover_share_img, ImageView.class, R.id.cover_share_text, TextView.class,
                        R.id.cover_line, LoadingLine.class, R.id.cover_ad_view, RelativeLayout.class,
                        R.id.cover_ad_layout, FrameLayout.class, R.id.cover_ad_line, LoadingLine.class}},
                {"item_drafts_grid", R.layout.item_drafts_grid, View.class, new Object[]{
                        R.id.item_drafts_grid_img, ImageView.class, R.id.item_drafts_grid_name, TextView.class,
                        R.id.item_drafts_grid_delete, TextView.class, R.id.item_drafts_grid_more, ImageView.class}},
                {"item_files_video", R.layout.item_files_video, View.class, new Object[]{
                        R.id.files_video_img, ImageView.class, R.id.files_video_border, ImageView.class,
                        R.id.files_video_clear, ImageView.class, R.id.files_video_time, TextView.class,
                        R.id.files_video_num, TextView.class, R.id.files_video_mask, ImageView.class,
                        R.id.files_video_edit, TextView.class}},
                {"item_home_list", R.layout.item_home_list, View.class, new Object[]{
                        R.id.home_item_img, ImageView.class, R.id.home_item_gif, ImageView.class,
                        R.id.home_item_name, TextView.class, R.id.home_item_love, TextView.class,
                        R.id.home_item_btn, TextView.class, R.id.item_view, View.class,
                        R.id.item_template_view, LinearLayout.class, R.id.item_ads_view, FrameLayout.class,
                        R.id.home_item_sign, ImageView.class}},
                {"item_lable", R.layout.item_lable, View.class, new Object[]{
                        R.id.label_img, ImageView.class, R.id.label_view, View.class, R.id.labels_name, TextView.class}},
                {"item_lables", R.layout.item_lables, View.class, new Object[]{
                        R.id.labels_name, TextView.class, R.id.labels_label, RecyclerView.class}},
                {"item_like_list", R.layout.item_like_list, View.class, new Object[]{
                        R.id.home_item_img, ImageView.class, R.id.home_item_name, TextView.class,
                        R.id.home_item_love, TextView.class, R.id.home_item_btn, TextView.class,
                        R.id.item_view, View.class, R.id.home_item_sign, ImageView.class}},
                {"item_mine_list", R.layout.item_mine_list, View.class, new Object[]{
                        R.id.mine_item_img, ImageView.class, R.id.mine_item_name, TextView.class}},
                {"item_mine_moment", R.layout.item_mine_moment, View.class, new Object[]{
                        R.id.item_moment_img, ImageView.class, R.id.item_moment_flag, ImageView.class,
                        R.id.item_moment_text, TextView.class, R.id.item_moment_time, TextView.class,
                        R.id.moment_view1, RelativeLayout.class, R.id.moment_view2, RelativeLayout.class}},
                {"item_moment", R.layout.item_moment, View.class, new Object[]{
                        R.id.item_moment_img, ImageView.class, R.id.item_moment_text, TextView.class,
                        R.id.item_moment_time, TextView.class, R.id.item_moment_flag, ImageView.class}},
                {"mine_tab_item", R.layout.mine_tab_item, View.class, new Object[]{
                        R.id.tab_text, TextView.class}},
                {"new_activity_fragment", R.layout.new_activity_fragment, RelativeLayout.class, new Object[]{
                        R.id.frag_refresh, RefreshLayout.class, R.id.frag_recycle, RecyclerView.class}},
                {"new_dialog_finish", R.layout.new_dialog_finish, View.class, new Object[]{
                        R.id.content, TextView.class, R.id.cancel, TextView.class, R.id.ok, TextView.class}},
                {"new_dialog_grant", R.layout.new_dialog_grant, View.class, new Object[]{
                        R.id.content, TextView.class, R.id.cancel, TextView.class, R.id.ok, TextView.class,
                        R.id.iv_edit_cancel, ImageView.class}},
                {"new_dialog_permission", R.layout.new_dialog_permission, View.class, new Object[]{
                        R.id.title, TextView.class, R.id.content, TextView.class, R.id.cancel, TextView.class,
                        R.id.ok, TextView.class}},
                {"new_dialog_privacy", R.layout.new_dialog_privacy, View.class, new Object[]{
                        R.id.title, TextView.class, R.id.content, TextView.class, R.id.cancel, TextView.class,
                        R.id.ok, TextView.class}},
                {"new_loading", R.layout.new_loading, View.class, new Object[]{
                        R.id.tv_load_dialog, TextView.class, R.id.tv_load_progressbar, ProgressBar.class,
                        R.id.tv_load_lottie, LottieAnimationView.class}},
                {"preview_del_view", R.layout.preview_del_view, View.class, new Object[]{
                        R.id.preview_del_title, TextView.class, R.id.preview_del_btn, TextView.class,
                        R.id.preview_del_view, View.class}},
                {"preview_share_view", R.layout.preview_share_view, View.class, new Object[]{
                        R.id.share_view_whatsapp, LinearLayout.class, R.id.share_view_messenger, LinearLayout.class,
                        R.id.share_view_tiktok, LinearLayout.class, R.id.share_view_youtube, LinearLayout.class,
                        R.id.share_view_instagram, LinearLayout.class, R.id.share_view_facebook, LinearLayout.class,
                        R.id.share_view_twitter, LinearLayout.class, R.id.share_view_system, LinearLayout.class,
                        R.id.share_view, HorizontalScrollView.class, R.id.share_system, TextView.class}},
                {"spinner_list_item", R.layout.spinner_list_item, View.class, new Object[]{
                        R.id.text_view_spinner, TextView.class}},
        });
    }

    /**
     * A single test covers every row in table order; the first failing row ends it, and the
     * message carries the layout name or the id's entry name to show which row failed.
     */
    @Test
    public void inflatesWithBoundViews() {
        // A ContextThemeWrapper over the application applies AppTheme without creating an
        // Activity, unlike EditingLayoutsTest, so a view in these layouts that requires an
        // Activity as its Context would fail here. The layouts' attributes resolve against this
        // theme, so a change to AppTheme can break these inflations even when no layout file
        // changes.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // layouts() returns a new list on each call; it is built once here.
        for (Object[] screen : layouts()) {
            // Passing a new FrameLayout as parent with attachToRoot false gives the root
            // LayoutParams from its own layout_ attributes while leaving it detached, and inflate
            // then returns the layout's own root rather than the parent. The root type check below
            // depends on that: with attachToRoot true, inflate would return the FrameLayout.
            View root = LayoutInflater.from(context).inflate((Integer) screen[1], new FrameLayout(context), false);
            // isInstance also passes for subclasses, so a row asking for LinearLayout.class
            // accepts a root whose class extends it. The message names the layout and the actual
            // root class, e.g. "fragment_mine's root is android.widget.FrameLayout".
            assertTrue(screen[0] + "'s root is " + root.getClass().getName(), ((Class<?>) screen[2]).isInstance(root));
            // The pairs sit at index 3 here, one later than in EditingLayoutsTest's rows, because
            // the root type takes index 2.
            assertBound(root, (Object[]) screen[3]);
        }
    }

    /** Each id in views (id, type, id, type...) is in the root as a view of its type; a stub inflates. */
    static void assertBound(View root, Object[] views) {
        // Stepping by two walks the pairs: for dialog_error, {R.id.error_ok, View.class}, the loop
        // runs once with i = 0. An empty array skips the loop; an odd length throws
        // ArrayIndexOutOfBoundsException at views[i + 1] on the last step.
        for (int i = 0; i < views.length; i += 2) {
            // The cast throws ClassCastException if this element is not an Integer, as happens
            // when a pair is entered class first.
            int id = (Integer) views[i];
            Class<?> type = (Class<?>) views[i + 1];
            // findViewById searches the root and all its descendants, including views put in place
            // by a ViewStub inflated earlier in this same loop, which is why pairs after a stub
            // may name views from its layout.
            View view = root.findViewById(id);
            // The entry name is looked up before the null check so both failure messages can name
            // the id; an id that is not a resource throws Resources.NotFoundException here, before
            // any assertion runs.
            String name = root.getResources().getResourceEntryName(id);
            // A missing view fails with a message such as "pay_restore missing".
            assertNotNull(name + " missing", view);
            // isInstance accepts the class and its subclasses, so an ImageButton satisfies
            // ImageView.class and an EditText satisfies TextView.class; only a view outside the
            // class's hierarchy fails, with both the actual and the expected class named in the
            // message.
            assertTrue(name + " is " + view.getClass().getName() + ", not " + type.getName(),
                    type.isInstance(view));
            // A stub is inflated only after its type check; a row listing it with a class other
            // than ViewStub or View fails that check before reaching here.
            if (view instanceof android.view.ViewStub) {
                // ViewStub.inflate replaces the stub in its parent with the inflated view and
                // returns that view; it throws if the stub has no layout resource or no parent, so
                // a stub that is itself the inflated root cannot pass. After this call the stub is
                // no longer in the tree, so its id listed again later is reported missing unless
                // the inflated view carries that id.
                assertNotNull(name + " inflates nothing", ((android.view.ViewStub) view).inflate());
            }
        }
    }
}
