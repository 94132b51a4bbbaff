package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.a.f_2;
import com.scwang.smart.refresh.layout.b.b_2;
import com.dralania.showtime.mememaker.R;

/**
 * Pull-to-refresh header whose text and image follow the refresh state; only Refreshing animates.
 */
public class CustomHeaderView extends LinearLayout implements com.scwang.smart.refresh.layout.a.d_2 {
    private Context context;
    private ImageView imageView;
    private AnimationDrawable animationDrawable;
    private TextView tipView;

    public CustomHeaderView(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public CustomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    private void initView() {
        View v = View.inflate(this.context, R.layout.refresh_head, this);
        this.imageView = (ImageView) v.findViewById(R.id.refresh_img);
        this.tipView = (TextView) v.findViewById(R.id.refresh_text);
        // setText in p still updates this hidden view.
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
        // The null check covers a finish before any Refreshing state has started the animation.
        if(this.animationDrawable != null && this.animationDrawable.isRunning()) {
            this.animationDrawable.stop();
        }

        return 0;
    }

    @Override
    public void p(f_2 refreshLayout, b_2 oldState, b_2 newState) {
        switch(newState) {
            // Pull and release states show a static frame in place of the animation.
            case PullDownToRefresh:
                tipView.setText(context.getResources().getString(R.string.refresh_down));
                imageView.setImageResource(R.drawable.refresh_load_0);
                break;
            case ReleaseToRefresh:
                tipView.setText(context.getResources().getString(R.string.refresh_release));
                imageView.setImageResource(R.drawable.refresh_load_0);
                break;
            case Refreshing:
                tipView.setText(context.getResources().getString(R.string.refresh_load));
                imageView.setImageResource(R.drawable.refresh_anim);
                // refresh_anim must inflate to an AnimationDrawable or this cast throws.
                this.animationDrawable = (AnimationDrawable) imageView.getDrawable();
                this.animationDrawable.start();
                break;
            // Other states leave the text and the image unchanged.
            default:
                break;
        }

    }

    @Override
    public void d(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean f() {
        return false;
    }
}
