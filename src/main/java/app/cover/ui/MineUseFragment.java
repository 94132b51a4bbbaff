/*
 * Pages through the used-template list with a counter that refresh resets to 1 and load-more
 * increments, skipping records that lack a preview image or video. Every list change, rollback and
 * status message goes through one handler, so new items are in place before message 16 stops the
 * indicators, redraws the grid and toggles the empty view. A MyDataReceiver listening for the
 * used-update broadcast restarts the refresh, and onDestroy unregisters it and clears the handler
 * queue. Tapping a thumbnail copies the item's details and the whole list into AppConfig and opens
 * NPreviewActivity.
 */
package app.cover.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import app.util.ThreadUtils;
import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.MessageDialog;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.NPreviewActivity;
import com.dralania.showtime.mememaker.bean.TempOutParam;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.receiver.MyIntentReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.WrapContentLinearLayoutManager;
import com.dralania.showtime.mememaker.view.CustomFooterView;
import com.dralania.showtime.mememaker.view.CustomHeaderView;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.util.ArrayList;

/**
 * Shows records from ApiClient.getMineUsed as square thumbnails, ten per request. It supports
 * pull-to-refresh and load-more, and shows an empty view when nothing is held.
 */
public class MineUseFragment extends Fragment {
    private LayoutInflater inflater;
    /**
     * Set in onCreate; toasts, Glide, broadcasts and receiver registration depend on it.
     */
    private Context context;
    private UseAdapter adapter;
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private TextView emptyText;
    private ImageView emptyButton;
    /**
     * Pixel side length of each square thumbnail, set in onCreateView and applied on every bind.
     */
    private int itemSize;
    /**
     * Page of the most recent request; 1 clears the list before adding, higher pages append.
     */
    private int page = 1;
    /**
     * Adapter's backing list, changed only through tasks posted to the handler and shared by
     * reference with AppConfig.templateList on a tap.
     */
    private ArrayList<TemplateBean> templates;
    private MyDataReceiver dataReceiver;

    public MineUseFragment() {
        this.templates = new ArrayList<>();
    }

    /**
     * Message 16 closes both indicators, redraws all rows and shows the empty view only for an
     * empty list; 0 toasts msg.obj. Returning false lets Handler's own handleMessage run
     * afterwards, which this class does not override.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                    if (templates.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Builds a message with code key and the string value as its object, and queues it on the
     * given handler.
     */
    public void postMessage(Handler mHandler, int key, String value) {
        Message msg = new Message();
        msg.what = key;
        msg.obj = value;
        mHandler.sendMessage(msg);
    }

    private com.scwang.smart.refresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
            if (MediaUtils.isNetworkAvailable(getActivity())) {
                // Reset before loading so the callback clears the list and any pending rollback of
                // an older request no longer matches.
                page = 1;
                loadPage(page);
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here message 16 is queued before the error toast, so the indicator stops
                        // first and the toast follows.
                        postMessage(handler, 16, String.valueOf(page));
                        postMessage(handler, 0, getResources().getString(R.string.network_error));
                    }
                });
            }
        }
    };

    private com.scwang.smart.refresh.layout.listener.OnLoadMoreListener loadMoreListener = new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
        @Override
        public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
            if (MediaUtils.isNetworkAvailable(getActivity())) {
                // Advanced before the request; restorePage steps it back if the request fails.
                page += 1;
                loadPage(page);
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postMessage(handler, 16, String.valueOf(page));
                        postMessage(handler, 0, getResources().getString(R.string.network_error));
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_mine_use,
                container, false);
        refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout) view.findViewById(R.id.frag_use_refresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.frag_use_recycle);
        emptyView = (LinearLayout) view.findViewById(R.id.frag_used_not);
        emptyText = (TextView) view.findViewById(R.id.mine_used_not_text);
        emptyButton = (ImageView) view.findViewById(R.id.mine_used_not_btn);
        // A 720-pixel-wide display gives (720 - 96) / 2 = 312 pixels per thumbnail side.
        int width = (getActivity().getWindowManager().
                getDefaultDisplay().getWidth() - 96) / 2;
        itemSize = width;

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), 2, 1, false));

        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 24, true));
        adapter = new UseAdapter();
        recyclerView.setAdapter(adapter);

        // Header, footer and listeners for pull-to-refresh and load-more
        refreshLayout.setRefreshHeader(new CustomHeaderView(context));
        refreshLayout.setRefreshFooter(new CustomFooterView(context));
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more waits for the user's pull instead of starting on its own at the list end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Fires the refresh listener at once, so page 1 is requested whenever the view is created.
        refreshLayout.autoRefresh();

        emptyText.setOnTouchListener((v, event) -> onTextTouch(v, event));
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(MyIntentReceiver.viewIntentAction);
                context.sendBroadcast(intent);
            }
        });
        // Drops a receiver from an earlier onCreateView call so only one stays registered.
        if (dataReceiver != null) {
            context.unregisterReceiver(dataReceiver);
        }
        dataReceiver = new MyDataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyDataReceiver.usedUpdateAction);
        context.registerReceiver(dataReceiver, filter);
        dataReceiver.setUsedListener(new MyDataReceiver.UsedListener() {
            @Override
            public void onUsedUpdate() {
                // Restarts loading from page 1 when the used-update broadcast arrives.
                refreshLayout.autoRefresh();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        context.unregisterReceiver(dataReceiver);
        // Clears queued messages and posted tasks so nothing touches the list or views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Consumes every event: down dims the text, up restores black and broadcasts the view intent
     * action, and other actions such as cancel leave the colour unchanged.
     */
    private boolean onTextTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                emptyText.setTextColor(getResources().getColor(R.color.r4dffffff));
                break;
            }
            case MotionEvent.ACTION_UP: {
                emptyText.setTextColor(getResources().getColor(R.color.black));
                Intent intent = new Intent();
                intent.setAction(MyIntentReceiver.viewIntentAction);
                context.sendBroadcast(intent);
                break;
            }
        }
        return true;
    }

    /**
     * Steps the field back when a later page fails, unless a newer request has moved it.
     */
    private void restorePage(final int failedPage) {
        handler.post(() -> {
            // E.g. page 4 fails while the field is still 4: it becomes 3 and the next load-more
            // asks for 4 again; if a refresh already set it to 1, nothing changes, and page 1 is
            // never stepped back.
            if (failedPage > 1 && page == failedPage) {
                page = failedPage - 1;
            }
        });
    }

    /**
     * The parameter shadows the field, so the callback always refers to the requested page rather
     * than the current counter.
     */
    private void loadPage(final int page) {
        ApiClient.getMineUsed(page, 10, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    TempOutParam outParam = gson.fromJson(content, TempOutParam.class);
                    // Any code other than 0 is handled as a failed page.
                    if (outParam.getCode() == 0) {
                        ArrayList<TemplateBean> added = new ArrayList<>();
                        ArrayList<TemplateBean> beans = outParam.getRecords();
                        for (TemplateBean bean : beans) {
                            // A record missing either its preview image or its video is skipped,
                            // so it neither shows nor counts for the empty check; if every record
                            // on page 1 is skipped, the list is cleared and the empty view
                            // appears.
                            if (bean.getPreview().getImage() == null || bean.getPreview().getVideo() == null) {
                                continue;
                            }
                            added.add(bean);
                        }
                        // Posted to the same handler as the message 16 sent just below, so the
                        // list is updated before the adapter is told to redraw.
                        handler.post(() -> {
                            if (page == 1) {
                                templates.clear();
                            }
                            templates.addAll(added);
                        });
                    } else {
                        restorePage(page);
                    }
                    // Sent after success and after a non-zero code alike, so the indicators always
                    // stop.
                    postMessage(handler, 16, String.valueOf(page));
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    restorePage(page);
                    postMessage(handler, 16, String.valueOf(page));
                }
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
                restorePage(page);
                postMessage(handler, 16, String.valueOf(page));
            }

            @Override
            public void onSpecialCode(String content) {
                // Restores the page and stops the indicators, then calls ApiClient.register and
                // shows the privacy dialog on the UI thread.
                restorePage(page);
                postMessage(handler, 16, String.valueOf(page));
                ApiClient.register();
                ThreadUtils.runOnUiThread(() -> {
                    showPrivacyRepeatDialog();
                });
            }

            private void showPrivacyRepeatDialog() {
                CommonDialogs.showPrivacyRepeat(context, new MessageDialog.ButtonListener() {
                    @Override
                    public void onOk(MessageDialog dialog) {
                        // One intent is reused with three actions in turn; the used-update action
                        // reaches this fragment's own receiver and reloads page 1.
                        Intent intent = new Intent();
                        intent.setAction(MyDataReceiver.dataUpdateAction);
                        context.sendBroadcast(intent);
                        intent.setAction(MyDataReceiver.personalUpdateAction);
                        context.sendBroadcast(intent);
                        intent.setAction(MyDataReceiver.usedUpdateAction);
                        context.sendBroadcast(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(MessageDialog dialog) {

                    }

                    @Override
                    public void onClose(MessageDialog dialog) {

                    }
                });
            }
        });
    }

    private class UseAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the inflater saved in onCreateView.
            return new UseViewHolder(inflater.inflate(R.layout.item_mine_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            UseViewHolder useHolder = (UseViewHolder) holder;
            String uri = templates.get(position).getPreview().getImage();
            // Loads the record's preview image, which every kept record has because loadPage skips
            // records without one.
            Glide.with(context).load(uri).into(useHolder.thumbnail);
            useHolder.nameText.setText(templates.get(position).getName());
            ViewGroup.LayoutParams param = useHolder.thumbnail.getLayoutParams();
            // Both dimensions take itemSize so every thumbnail is square.
            param.width = itemSize;
            param.height = itemSize;
            useHolder.thumbnail.setLayoutParams(param);
            // The listener captures the bound position and reads whichever item is at that index
            // when tapped.
            useHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.isFromDraft = false;
                    AppConfig.templateId = templates.get(position).getId();
                    AppConfig.templateName = templates.get(position).getName();
                    // Negative preview times become -1, e.g. -2 gives -1, while 0 and above are
                    // kept.
                    if (templates.get(position).getExportPreviewAt() >= 0) {
                        AppConfig.templateCoverTime = templates.get(position).getExportPreviewAt();
                    } else {
                        AppConfig.templateCoverTime = -1;
                    }
                    AppConfig.templateVersion = templates.get(position).getVersion();
                    // The list is shared by reference, and the tapped index is passed in the
                    // intent as position.
                    AppConfig.templateList = templates;
                    Intent intent = new Intent(context, NPreviewActivity.class);
                    intent.putExtra("position", position);
                    // Only isMe is added here; the user_delete extra and the click event logged by
                    // the posts list are not sent.
                    intent.putExtra("isMe", true);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }
    }

    /**
     * Holds one row's thumbnail and name views, looked up once at creation.
     */
    static class UseViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;

        UseViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.mine_item_img);
            nameText = itemView.findViewById(R.id.mine_item_name);
        }
    }
}
