package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.a.f_2;
import com.scwang.smart.refresh.layout.b.b_2;
import com.dralania.showtime.mememaker.R;

/**
 * Load-more footer that shows only an animation.
 */
public class CustomFooterView extends LinearLayout implements com.scwang.smart.refresh.layout.a.c_2 {
    private Context context;
    private ImageView imageView;
    private AnimationDrawable animationDrawable;
    private TextView tipView;

    public CustomFooterView(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    private void initView() {
        View v = View.inflate(this.context, R.layout.refresh_head, this);
        this.imageView = (ImageView) v.findViewById(R.id.refresh_img);
        this.tipView = (TextView) v.findViewById(R.id.refresh_text);
        // Hidden, so only the image is visible.
        this.tipView.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public com.scwang.smart.refresh.layout.b.c_2 getSpinnerStyle() {
        return com.scwang.smart.refresh.layout.b.c_2.a;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void o(com.scwang.smart.refresh.layout.a.e_2 kernel, int height, int extendHeight) {

    }

    @Override
    public void n(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void a(f_2 refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void q(f_2 refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int m(f_2 refreshLayout, boolean success) {
        // The null check covers a finish that arrives before p has started any animation.
        if(this.animationDrawable != null && this.animationDrawable.isRunning()) {
            this.animationDrawable.stop();
        }

        return 0;
    }

    @Override
    public boolean c(boolean noMoreData) {
        return false;
    }

    @Override
    public void p(f_2 refreshLayout, b_2 oldState, b_2 newState) {
        // Every state change reloads and restarts the animation. refresh_anim must inflate to an
        // AnimationDrawable or the cast throws.
        imageView.setImageResource(R.drawable.refresh_anim);
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void d(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean f() {
        return false;
    }
}
