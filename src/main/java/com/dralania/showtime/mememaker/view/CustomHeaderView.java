/*
 * SmartRefreshLayout pull-to-refresh header built from the same refresh_head layout. While the
 * user pulls, or is past the release point, it shows a still frame. Once refreshing starts, it
 * swaps in the refresh_anim frame animation, which onFinish stops. Each of these states also sets
 * a matching string on the text view. Both constructors inflate the layout, so the header can be
 * created in code or from XML. The other RefreshHeader callbacks are left empty.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.dralania.showtime.mememaker.R;

public class CustomHeaderView extends LinearLayout implements com.scwang.smart.refresh.layout.api.RefreshHeader {
    private Context context;
    private ImageView imageView;
    private AnimationDrawable animationDrawable;
    private TextView tipView;

    public CustomHeaderView(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    /**
     * Used when the header is declared in a layout file. It inflates the same views as the code
     * constructor.
     */
    public CustomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    private void initView() {
        View v = View.inflate(this.context, R.layout.refresh_head, this);
        this.imageView = (ImageView) v.findViewById(R.id.refresh_img);
        this.tipView = (TextView) v.findViewById(R.id.refresh_text);
        // setText in onStateChanged still updates this hidden view.
        this.tipView.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public com.scwang.smart.refresh.layout.constant.SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down with the content while it is pulled.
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

    /**
     * The null check covers a finish that arrives without a Refreshing state, when no animation
     * was started. Returning 0 asks for no extra finish delay.
     */
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        if(this.animationDrawable != null && this.animationDrawable.isRunning()) {
            this.animationDrawable.stop();
        }

        return 0;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // The pull and release states show the still refresh_load_0 frame, which replaces any
        // animation left from an earlier refresh. Every other state, including the end of
        // refreshing, leaves the image as it is.
        switch(newState) {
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
                // The drawable is read back after setImageResource and cast, so refresh_anim must
                // be an animation-list. It is stored so onFinish can stop it.
                this.animationDrawable = (AnimationDrawable) imageView.getDrawable();
                this.animationDrawable.start();
                break;
            default:
                break;
        }

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is declined, so onHorizontalDrag stays empty.
        return false;
    }
}
