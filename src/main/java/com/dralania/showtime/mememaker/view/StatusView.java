/*
 * Switches a frame between a loading view, an empty view, an error view with a retry button, and a
 * content view supplied by the caller, showing one and hiding the others. The loading view is part
 * of the base layout, while the empty and error views sit in ViewStubs and are inflated the first
 * time they are shown. A RetryListener is told when the retry button is released.
 */
package com.dralania.showtime.mememaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.LogUtils;

public class StatusView extends FrameLayout {

    private FrameLayout container;
    private View successView;
    private View loadingView;
    private View emptyView;
    private TextView retryButton;
    private View errorView;
    private RetryListener retryListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.refresh) {
                LogUtils.logDebug("StatusView", "onClick: 点击刷新按钮 ");
                if (retryListener != null) retryListener.refresh();
            }
        }
    };

    /**
     * Each hide helper skips a view that was never inflated or set.
     */
    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() == VISIBLE) emptyView.setVisibility(GONE);
    }

    private void hideErrorView() {
        if (errorView != null && errorView.getVisibility() == VISIBLE) errorView.setVisibility(GONE);
    }

    private void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) loadingView.setVisibility(GONE);
    }

    private void hideSuccessView() {
        if (successView != null && successView.getVisibility() == VISIBLE) successView.setVisibility(GONE);
    }

    private void findLoadingView() {
        loadingView = container.findViewById(R.id.status_loading);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this view as root, the layout is attached here and inflate returns the root, so
        // container is the StatusView itself.
        container = (FrameLayout) inflater.inflate(R.layout.new_status_view, this);
        findLoadingView();
    }

    /**
     * Shrinks the button to 80 percent while pressed and restores it on release or cancel; only a
     * release calls refresh. Returning true consumes the events.
     */
    private boolean onRetryTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                retryButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                retryButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                if (retryListener != null) retryListener.refresh();
                break;
            case MotionEvent.ACTION_CANCEL:
                retryButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            default:
                break;
        }
        return true;
    }

    private void showEmptyView() {
        // Once inflated, the stub leaves the hierarchy, so later calls find null here and show the
        // stored view instead.
        ViewStub viewStub = container.findViewById(R.id.stub_empty);
        if (viewStub != null) {
            emptyView = viewStub.inflate();
        } else {
            emptyView.setVisibility(VISIBLE);
        }
        hideErrorView();
        hideLoadingView();
        hideSuccessView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showErrorView() {
        ViewStub viewStub = container.findViewById(R.id.stub_error);
        if (viewStub != null) {
            errorView = viewStub.inflate();
            retryButton = findViewById(R.id.refresh);
            // Attached only when the stub is inflated, which happens once.
            retryButton.setOnTouchListener((View v, MotionEvent e) -> onRetryTouch(v, e));
        } else {
            errorView.setVisibility(VISIBLE);
        }
        hideLoadingView();
        hideEmptyView();
        hideSuccessView();
    }

    private void showLoadingView() {
        // The loading view comes from the base layout, so unlike the stub views it needs no
        // inflating.
        if (loadingView != null) loadingView.setVisibility(VISIBLE);
        hideErrorView();
        hideEmptyView();
        hideSuccessView();
    }

    /**
     * Shows successView, if one was set, and hides every status view.
     */
    private void showSuccessView() {
        if (successView != null) successView.setVisibility(VISIBLE);
        hideEmptyView();
        hideLoadingView();
        hideErrorView();
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // 1：加载中，2：出错，3：空，4：隐藏全部状态视图，其他：加载中
    public void showState(int state) {
        switch (state) {
            case 1:
                showLoadingView();
                break;
            case 2:
                showErrorView();
                break;
            case 3:
                showEmptyView();
                break;
            case 4:
                showSuccessView();
                break;
            default:
                showLoadingView();
                break;
        }
    }

    public void setOnRetryGetDataListener(RetryListener l) {
        // A null listener is ignored, so a listener that has been set cannot be cleared here.
        if (l != null) retryListener = l;
    }

    /**
     * Only the first call has any effect. The view is inflated without a parent, so the layout
     * attributes on its root are dropped and it is given MATCH_PARENT; index 0 places it beneath
     * the status views.
     */
    public void setSuccessView(int layoutId) {
        if (successView == null) {
            successView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(successView, 0, frameLayoutParams);
        }
    }

    public interface RetryListener {
        void refresh();
    }

}
