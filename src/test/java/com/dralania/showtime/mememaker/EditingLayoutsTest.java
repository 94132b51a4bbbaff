package com.dralania.showtime.mememaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dralania.showtime.mememaker.view.CustomScrollView;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;

/**
 * The layouts of the editing screens inflate, and every view their code binds (the *_ViewBinding
 * files, findViewById calls) is there with the type the code casts it to. A ViewStub in the list is
 * inflated once found, so the views of its layout can be listed after it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditingLayoutsTest {

    // Left out until their custom view classes are in the build:
    // activity_camera (com.cjt2325.cameralibrary.JCameraView, view.HorizontalScrollPickView),
    // activity_crop_img and activity_lottie_cropimg (view.CropImageLayout),
    // activity_files, activity_imgfiles, activity_refiles (spinner.NiceSpinner),
    // activity_merge, activity_recall (com.daasuu.epf.GlPlayerView),
    // activity_refine (view.RefineImageLayout).
    @Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        return Arrays.asList(new Object[][]{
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
                {"activity_demo", R.layout.activity_demo, new Object[]{
                        R.id.text_img, ImageView.class, R.id.text_edit, EditText.class,
                        R.id.text_btn, View.class}},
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
        });
    }

    private final int layout;
    private final Object[] views;

    public EditingLayoutsTest(String name, int layout, Object[] views) {
        this.layout = layout;
        this.views = views;
    }

    @Test
    public void inflatesWithBoundViews() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        assertNotNull(root);
        for (int i = 0; i < views.length; i += 2) {
            int id = (Integer) views[i];
            Class<?> type = (Class<?>) views[i + 1];
            View view = root.findViewById(id);
            String name = context.getResources().getResourceEntryName(id);
            assertNotNull(name + " missing", view);
            assertTrue(name + " is " + view.getClass().getName() + ", not " + type.getName(),
                    type.isInstance(view));
            if (view instanceof ViewStub) {
                assertNotNull(name + " inflates nothing", ((ViewStub) view).inflate());
            }
        }
    }
}
