/*
 * SmartRefreshLayout footer that shows only an image. It inflates refresh_head into itself and
 * hides the text view. On every state change it loads refresh_anim and starts it as a frame
 * animation, which onFinish stops. The remaining RefreshFooter callbacks are left empty, and the
 * footer translates with the content.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.dralania.showtime.mememaker.R;

public class CustomFooterView extends LinearLayout implements com.scwang.smart.refresh.layout.api.RefreshFooter {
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
        // Inflating with this as root attaches the layout's views to this LinearLayout, so
        // findViewById on v finds them.
        View v = View.inflate(this.context, R.layout.refresh_head, this);
        this.imageView = (ImageView) v.findViewById(R.id.refresh_img);
        this.tipView = (TextView) v.findViewById(R.id.refresh_text);
        this.tipView.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public com.scwang.smart.refresh.layout.constant.SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer move along with the content as it is pulled.
        return com.scwang.smart.refresh.layout.constant.SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(com.scwang.smart.refresh.layout.api.RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // The null check covers a finish that arrives before onStateChanged has started any animation.
        if(this.animationDrawable != null && this.animationDrawable.isRunning()) {
            this.animationDrawable.stop();
        }

        // The returned value is the time the layout waits for a finish animation; 0 asks for none.
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning false reports that this footer does not handle the no-more-data state.
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Runs for every transition, whatever newState is, so start is called on each one. The
        // cast requires refresh_anim to be an animation-list drawable.
        imageView.setImageResource(R.drawable.refresh_anim);
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }
}
