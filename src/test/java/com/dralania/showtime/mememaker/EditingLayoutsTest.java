/*
 * Inflates each editing-screen and list-item layout in a themed Activity and hands every one to
 * ScreenLayoutsTest.assertBound, which checks the listed ids and types and inflates any ViewStub
 * it meets. The table in layouts() drives it: one row per layout, rows are inflated in table
 * order, and the single test stops at the first row whose view is absent or of the wrong type,
 * naming the id. Unlike ScreenLayoutsTest, rows carry no root type, so the class of the inflated
 * root is not checked here.
 */
package com.dralania.showtime.mememaker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cjt2325.cameralibrary.JCameraView;
import com.daasuu.epf.GlPlayerView;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;
import com.dralania.showtime.mememaker.view.CropImageLayout;
import com.dralania.showtime.mememaker.view.CustomScrollView;
import com.dralania.showtime.mememaker.view.HorizontalScrollPickView;
import com.dralania.showtime.mememaker.view.RefineImageLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;

/**
 * The layouts of the editing screens inflate in an Activity, as in the app (HorizontalScrollPickView
 * reads the screen width from its Activity), and every view their code binds (the *_ViewBinding
 * files, findViewById calls) is there with the type the code casts it to. A ViewStub in the list is
 * inflated once found, so the views of its layout can be listed after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditingLayoutsTest {

    /**
     * Each row is {name, layout id, pairs}, where pairs alternates an R.id value and the class its
     * view must be an instance of, e.g. {R.id.thumb, ImageView.class} for new_item_crop_list. Rows
     * are untyped Object arrays read by index and cast in the test, so a row of another shape
     * fails with a ClassCastException, and a pairs array of odd length makes assertBound read past
     * its end. An empty pairs array, as for custom_player_controller, checks only that the layout
     * inflates.
     */
    private static Collection<Object[]> layouts() {
        // Pairs are checked in order, and that order matters where a ViewStub appears: in
        // new_status_view, stub_empty and stub_error are inflated when reached and replace
        // themselves in the tree, so entries placed after them may name views from the stubs'
        // layouts, while the same entries placed before would be reported missing. View.class
        // accepts any view, so it checks presence only; a class such as ImageView also accepts its
        // subclasses. An id may repeat across rows, as cropimg_back does in two layouts, since
        // each row is searched in its own tree.
        return Arrays.asList(new Object[][]{
                {"activity_camera", R.layout.activity_camera, new Object[]{
                        R.id.camera_back, ImageButton.class, R.id.camera_camera, JCameraView.class,
                        R.id.camera_Layout, LinearLayout.class, R.id.camera_button, ImageView.class,
                        R.id.camera_switch, HorizontalScrollPickView.class, R.id.camera_sourceNum, TextView.class,
                        R.id.camera_view, View.class}},
                {"activity_shot_tip", R.layout.activity_shot_tip, new Object[]{
                        R.id.shot_back, ImageButton.class, R.id.shot_permission_camera, TextView.class,
                        R.id.shot_permission_storage, TextView.class, R.id.shot_try, TextView.class}},
                {"activity_crop", R.layout.activity_crop, new Object[]{
                        R.id.crop_back, ImageButton.class, R.id.crop_done, TextView.class,
                        R.id.crop_time, TextView.class, R.id.show_video_view, RelativeLayout.class,
                        R.id.crop_status, ImageView.class, R.id.crop_player, PlayerView.class,
                        R.id.crop_text, TextView.class, R.id.crop_border, ImageView.class,
                        R.id.crop_seek, View.class, R.id.crop_showImg, RecyclerView.class,
                        R.id.crop_frame, ImageView.class, R.id.crop_left, View.class,
                        R.id.crop_right, View.class, R.id.crop_mask_left, View.class,
                        R.id.crop_mask_right, View.class, R.id.crop_scroll_view, CustomScrollView.class,
                        R.id.crop_mute, ImageView.class}},
                {"activity_crop_img", R.layout.activity_crop_img, new Object[]{
                        R.id.cropimg_back, ImageButton.class, R.id.cropimg_clip_view, CropImageLayout.class,
                        R.id.cropimg_done, TextView.class}},
                {"activity_lottie_cropimg", R.layout.activity_lottie_cropimg, new Object[]{
                        R.id.cropimg_back, ImageButton.class, R.id.cropimg_clip_view, CropImageLayout.class,
                        R.id.cropimg_done, TextView.class, R.id.cropimg_text, TextView.class}},
                {"activity_demo", R.layout.activity_demo, new Object[]{
                        R.id.text_img, ImageView.class, R.id.text_edit, EditText.class,
                        R.id.text_btn, View.class}},
                {"activity_files", R.layout.activity_files, new Object[]{
                        R.id.files_back, ImageButton.class, R.id.files_spinner, NiceSpinner.class,
                        R.id.files_grid, RecyclerView.class, R.id.files_next, TextView.class,
                        R.id.files_clips, TextView.class, R.id.files_camera, LinearLayout.class,
                        R.id.files_camera_text, TextView.class, R.id.files_recyclerview, RecyclerView.class,
                        R.id.files_camera_img, ImageButton.class, R.id.guide_select_view, RelativeLayout.class,
                        R.id.guide_select_btn, TextView.class, R.id.guide_select_lottie, LottieAnimationView.class}},
                {"activity_imgfiles", R.layout.activity_imgfiles, new Object[]{
                        R.id.imgfiles_back, ImageButton.class, R.id.imgfiles_spinner, NiceSpinner.class,
                        R.id.imgfiles_grid, RecyclerView.class, R.id.imgfiles_import, TextView.class}},
                {"activity_merge", R.layout.activity_merge, new Object[]{
                        R.id.merge_back, ImageButton.class, R.id.merge_next, TextView.class,
                        R.id.merge_camera_text, TextView.class, R.id.merge_camera, LinearLayout.class,
                        R.id.merge_video_recyclerview, RecyclerView.class, R.id.merge_text_recyclerview, RecyclerView.class,
                        R.id.merge_btn_group, LinearLayout.class, R.id.merge_video_btn, TextView.class,
                        R.id.merge_text_btn, TextView.class, R.id.bottom_video, LinearLayout.class,
                        R.id.bottom_text, LinearLayout.class, R.id.merge_status, ImageView.class,
                        R.id.merge_time_part, TextView.class, R.id.merge_time_total, TextView.class,
                        R.id.merge_seekbar, SeekBar.class, R.id.merge_camera_img, ImageButton.class,
                        R.id.player_view_mp, GlPlayerView.class, R.id.preview_parent, FrameLayout.class,
                        R.id.render_mask, ImageView.class, R.id.render_border, View.class,
                        R.id.render_group, RelativeLayout.class, R.id.merge_top_bar, LinearLayout.class,
                        R.id.merge_bottom_bar, LinearLayout.class, R.id.merge_status_group, RelativeLayout.class,
                        R.id.render_text, TextView.class, R.id.merge_export_title, LinearLayout.class,
                        R.id.render_progress, TextView.class, R.id.render_progress_point, TextView.class,
                        R.id.merge_spinner, LinearLayout.class, R.id.merge_spinner_text, TextView.class,
                        R.id.guide_export_view, LinearLayout.class, R.id.guide_export_btn, TextView.class,
                        R.id.guide_export_lottie, LottieAnimationView.class, R.id.guide_export_hide, LinearLayout.class,
                        R.id.merge_top_dration, TextView.class, R.id.player_no_wm, ImageView.class,
                        R.id.player_wm, ImageView.class}},
                {"activity_preview", R.layout.activity_preview, new Object[]{
                        R.id.preview_back, ImageButton.class, R.id.preview_recycler, RecyclerView.class,
                        R.id.preview_complaint_view, LinearLayout.class,
                        R.id.preview_complaint_btn, TextView.class,
                        R.id.guide_use_view, RelativeLayout.class, R.id.guide_use_btn_view, RelativeLayout.class,
                        R.id.guide_use_btn, TextView.class, R.id.guide_use_ad, TextView.class,
                        R.id.guide_use_lottie, LottieAnimationView.class,
                        R.id.guide_slide_view, LinearLayout.class,
                        R.id.guide_slide_lottie, LottieAnimationView.class,
                        R.id.guide_like_view, RelativeLayout.class, R.id.guide_like_love, ImageView.class,
                        R.id.guide_like_lottie, LottieAnimationView.class}},
                {"activity_recall", R.layout.activity_recall, new Object[]{
                        R.id.recall_back, ImageButton.class, R.id.recall_player, GlPlayerView.class,
                        R.id.recall_tips_btn, ImageButton.class, R.id.recall_tips, TextView.class,
                        R.id.recall_edit, LinearLayout.class, R.id.recall_sava, LinearLayout.class,
                        R.id.recall_post, LinearLayout.class, R.id.recall_share, TextView.class,
                        R.id.recall_status, ImageView.class, R.id.recall_ugc_view, LinearLayout.class,
                        R.id.recall_img, ImageView.class, R.id.recall_text, TextView.class,
                        R.id.recall_del, View.class}},
                {"activity_refiles", R.layout.activity_refiles, new Object[]{
                        R.id.refiles_back, ImageButton.class, R.id.refiles_spinner, NiceSpinner.class,
                        R.id.refiles_grid, RecyclerView.class, R.id.refiles_import, TextView.class}},
                {"activity_refine", R.layout.activity_refine, new Object[]{
                        R.id.refine_back, ImageButton.class, R.id.refine_next, TextView.class,
                        R.id.refine_view, RelativeLayout.class, R.id.refine_crop_img, RefineImageLayout.class,
                        R.id.refine_recyclerview, RecyclerView.class, R.id.refine_portrait_bg, ImageView.class,
                        R.id.refine_face_instruct, ImageView.class, R.id.refine_reset, LinearLayout.class,
                        R.id.refine_reset_img, ImageView.class, R.id.refine_reset_text, TextView.class,
                        R.id.refine_flip, LinearLayout.class}},
                {"new_item_crop_list", R.layout.new_item_crop_list, new Object[]{
                        R.id.thumb, ImageView.class}},
                {"new_item_grid", R.layout.new_item_grid, new Object[]{
                        R.id.grid_sign, TextView.class, R.id.grid_dur, TextView.class,
                        R.id.grid_video, ImageView.class}},
                {"item_merge_video", R.layout.item_merge_video, new Object[]{
                        R.id.merge_video_img, ImageView.class, R.id.merge_video_clear, ImageView.class,
                        R.id.merge_video_num, TextView.class, R.id.merge_video_mask, View.class,
                        R.id.merge_video_replace, TextView.class, R.id.merge_video_edit, TextView.class}},
                {"new_item_merge_text", R.layout.new_item_merge_text, new Object[]{
                        R.id.merge_text_img, ImageView.class, R.id.merge_text_mask, TextView.class,
                        R.id.merge_text_text, TextView.class, R.id.merge_text_num, TextView.class,
                        R.id.files_list_mask, ImageView.class}},
                {"item_lfiles_video", R.layout.item_lfiles_video, new Object[]{
                        R.id.lfiles_video_img, ImageView.class, R.id.lfiles_video_border, ImageView.class,
                        R.id.lfiles_video_clear, ImageView.class, R.id.lfiles_video_num, TextView.class,
                        R.id.lfiles_video_mask, ImageView.class, R.id.lfiles_video_edit, TextView.class}},
                {"item_refine_list", R.layout.item_refine_list, new Object[]{
                        R.id.item_refine_img, ImageView.class, R.id.item_refine_border, ImageView.class,
                        R.id.item_refine_text, TextView.class}},
                {"refresh_head", R.layout.refresh_head, new Object[]{
                        R.id.refresh_img, ImageView.class, R.id.refresh_text, TextView.class}},
                {"line_layout", R.layout.line_layout, new Object[]{
                        R.id.loadingView, View.class}},
                {"new_status_view", R.layout.new_status_view, new Object[]{
                        R.id.status_loading, View.class, R.id.stub_empty, ViewStub.class,
                        R.id.stub_error, ViewStub.class, R.id.refresh, TextView.class}},
                {"custom_player_controller", R.layout.custom_player_controller, new Object[]{}},
                {"dialog_text_input", R.layout.dialog_text_input, new Object[]{
                        R.id.text_input_edit, EditText.class, R.id.text_input_ok, View.class,
                        R.id.text_input_cancel, View.class}},
        });
    }

    /**
     * One test walks every row rather than one test per layout, so the first failing row ends the
     * walk and the rows after it are not checked in that run.
     */
    @Test
    public void inflatesWithBoundViews() {
        // The controller's get() returns the Activity without running any lifecycle method; it
        // serves only as the Context for inflation, which keeps views that need an Activity as
        // their Context working.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // The theme must be set before the first inflation, since attributes in the layouts
        // resolve against it; AppCompat widgets need an AppCompat theme, which
        // Theme_AppCompat_Light_NoActionBar provides.
        context.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // layouts() builds a new table on each call; here it is called once.
        for (Object[] screen : layouts()) {
            // The new FrameLayout is passed as parent with attachToRoot false, so the inflater
            // builds LayoutParams for the root from its layout_ attributes without adding it to
            // any tree, and each row gets its own parent. The root therefore has no parent, which
            // would matter only if a row listed a ViewStub that is itself the root, since
            // ViewStub.inflate needs a parent. screen[1] is the layout id and screen[2] the pairs.
            ScreenLayoutsTest.assertBound(LayoutInflater.from(context).inflate((Integer) screen[1], new FrameLayout(context), false), (Object[]) screen[2]);
        }
    }
}
