/*
 * Shows the records returned by ApiClient.getMinePost as a two-column grid of square thumbnails,
 * ten records per request. Pull-to-refresh resets the page counter to 1 and load-more increments
 * it. Each request's callback turns the records into TemplateBean items, queues the list change on
 * the UI thread, and posts message 16 so the handler stops the refresh or load-more indicator,
 * redraws the adapter and toggles the empty view. A failed request steps the counter back through
 * rollBackPage. A MyDataReceiver registered in onCreateView restarts the refresh when the
 * personal-update broadcast arrives, and onDestroy unregisters it and clears pending handler
 * messages.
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
import com.dralania.showtime.mememaker.bean.MyBean;
import com.dralania.showtime.mememaker.bean.MyOutParam;
import com.dralania.showtime.mememaker.bean.Preview;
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
import java.util.HashMap;

@SuppressLint({"ValidFragment"})
public class MinePostFragment extends Fragment {
    private static final String TAG = MinePostFragment.class.getSimpleName();
    // Kept from onCreateView so the adapter can inflate item rows with it.
    private LayoutInflater inflater;
    // Set in onCreate from getContext(); toasts, Glide, broadcasts and receiver registration all
    // use it, so they assume onCreate has already run.
    private Context context;
    private PostAdapter adapter;
    private MyDataReceiver dataReceiver;
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private TextView emptyText;
    private ImageView emptyButton;
    // Side length in pixels of every square thumbnail, computed once in onCreateView and applied
    // on each bind.
    private int itemSize;
    // Backing list for the adapter; loadPage changes it only inside tasks run on the UI thread,
    // and a tap hands the same reference to AppConfig.templateList.
    private ArrayList<TemplateBean> templates;
    // Page of the most recent request; page 1 replaces the list contents, later pages append to
    // it.
    private int page = 1;

    public MinePostFragment() {
        this.templates = new ArrayList<>();
    }

    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 16:
                    // Both finish calls run whichever gesture started the request, so one message
                    // serves refresh and load-more alike.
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
        }
    };

    // Wraps value as the message object under code key and queues it on the given handler; because
    // value is a String, case 0 can call toString on it directly.
    public void postMessage(Handler handler, int key, String value) {
        Message msg = new Message();
        msg.what = key;
        msg.obj = value;
        handler.sendMessage(msg);
    }

    private com.scwang.smart.refresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
            // With no network the counter is left unchanged and no request is sent.
            if (MediaUtils.isNetworkAvailable(getActivity())) {
                // Reset before loading so the callback sees page 1 and clears the list, and so a
                // rollback from an older request that is still running no longer matches the
                // field.
                page = 1;
                loadPage(page);
            } else {
                // The toast is queued before message 16, so the error appears and then the
                // indicator stops.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postMessage(handler, 0, getResources().getString(R.string.network_error));
                        postMessage(handler, 16, String.valueOf(page));
                    }
                });
            }
        }
    };

    private com.scwang.smart.refresh.layout.listener.OnLoadMoreListener loadMoreListener = new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
        @Override
        public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
            if (MediaUtils.isNetworkAvailable(getActivity())) {
                // The counter moves ahead before the request; if it fails, rollBackPage returns
                // it, e.g. 3 back to 2, so the next load-more asks for page 3 again.
                page += 1;
                loadPage(page);
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postMessage(handler, 0, getResources().getString(R.string.network_error));
                        postMessage(handler, 16, String.valueOf(page));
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
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_mine_post,
                container, false);
        refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout) view.findViewById(R.id.frag_post_refresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.frag_post_recycle);
        emptyView = (LinearLayout) view.findViewById(R.id.frag_post_not);
        emptyText = (TextView) view.findViewById(R.id.mine_post_not_text);
        emptyButton = (ImageView) view.findViewById(R.id.mine_post_not_btn);
        // Half of the display width after subtracting 96 pixels; a 1080-pixel-wide display gives
        // (1080 - 96) / 2 = 492 pixels per thumbnail side.
        int width = (getActivity().getWindowManager().
                getDefaultDisplay().getWidth() - 96) / 2;
        itemSize = width;
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), 2, 1, false));
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 24, true));
        adapter = new PostAdapter();
        recyclerView.setAdapter(adapter);

        // Header, footer and listeners for pull-to-refresh and load-more
        refreshLayout.setRefreshHeader(new CustomHeaderView(context));
        refreshLayout.setRefreshFooter(new CustomFooterView(context));
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Load-more starts only from the user's pull gesture, not automatically on reaching the
        // end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Fires the refresh listener right away, so page 1 is requested each time the view is
        // created.
        refreshLayout.autoRefresh();

        // The empty-state text and button both broadcast the view intent action; the text
        // additionally gives touch feedback through onTextTouch.
        emptyText.setOnTouchListener((v, event) -> onTextTouch(v, event));
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(MyIntentReceiver.viewIntentAction);
                context.sendBroadcast(intent);
            }
        });
        // A receiver left from an earlier onCreateView call is unregistered first, so this
        // fragment keeps only one registration at a time.
        if (dataReceiver != null) {
            context.unregisterReceiver(dataReceiver);
        }
        dataReceiver = new MyDataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyDataReceiver.personalUpdateAction);
        context.registerReceiver(dataReceiver, filter);
        dataReceiver.setPersonalListener(new MyDataReceiver.PersonalListener() {
            @Override
            public void onPersonalUpdate() {
                // Reloads from page 1 through the refresh listener when another screen signals a
                // change.
                refreshLayout.autoRefresh();
            }
        });
        return view;
    }

    // Returns true for every event so the text consumes the whole gesture; down dims the colour,
    // up restores black and sends the broadcast, and other actions such as cancel leave the colour
    // as it is.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        context.unregisterReceiver(dataReceiver);
        // Drops queued messages so no message 16 reaches the views after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    // Steps the counter back after a failed load-more, so the same page is asked for next time.
    private void rollBackPage(final int failedPage) {
        ThreadUtils.runOnUiThread(() -> {
            // Page 1 is never rolled back, and if a refresh or a newer load-more has changed the
            // field in the meantime, e.g. to 1, the comparison fails and the newer value stays.
            if (failedPage > 1 && page == failedPage) {
                page = failedPage - 1;
            }
        });
    }

    // The parameter shadows the field, so every use of page inside this callback is the page that
    // was requested, not the current counter.
    private void loadPage(final int page) {
        ApiClient.getMinePost(page, 10, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    MyOutParam outParam = gson.fromJson(content, MyOutParam.class);
                    // Only code 0 counts as success; any other code is treated as a failure of
                    // this page.
                    if (outParam.getCode() == 0) {
                        ArrayList<TemplateBean> loaded = new ArrayList<>();
                        ArrayList<MyBean> myBeans = outParam.getRecords();
                        for (int i = 0; i < myBeans.size(); i++) {
                            MyBean myBean = myBeans.get(i);
                            // Each record's formwork becomes the list item: it gets a new Preview
                            // holding the record's cover and video with cover type 1, and the
                            // record's id goes into userId along with its short code and author.
                            TemplateBean templateBean = myBean.getFormwork();
                            Preview preview = new Preview();
                            preview.setImage(myBean.getCover());
                            preview.setVideo(myBean.getVideo());
                            preview.setCoverType(1);
                            templateBean.setPreview(preview);
                            templateBean.setUserId(myBean.getId());
                            templateBean.setShortCode(myBean.getShortCode());
                            templateBean.setAuthor(myBean.getAuthor());
                            loaded.add(templateBean);
                        }
                        // The list is changed on the UI thread because the adapter reads it there;
                        // page 1 replaces the contents and later pages append.
                        ThreadUtils.runOnUiThread(() -> {
                            if (page == 1) {
                                templates.clear();
                            }
                            templates.addAll(loaded);
                        });
                    } else {
                        rollBackPage(page);
                    }
                    // Sent after success and after a non-zero code alike, so the indicators stop
                    // in both cases.
                    postMessage(handler, 16, String.valueOf(page));
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    rollBackPage(page);
                    postMessage(handler, 16, String.valueOf(page));
                }
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
                rollBackPage(page);
                postMessage(handler, 16, String.valueOf(page));
            }

            @Override
            public void onSpecialCode(String content) {
                // After stopping the indicators it calls ApiClient.register and then shows the
                // privacy dialog on the UI thread.
                rollBackPage(page);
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
                        // One intent is reused for three actions in turn; the personal-update
                        // action reaches this fragment's own receiver and reloads page 1.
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

    /******************************************************************************
     * Adapter for holding templates
     *****************************************************************************/

    private class PostAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the inflater saved in onCreateView.
            return new PostViewHolder(inflater.inflate(R.layout.item_mine_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            PostViewHolder postHolder = (PostViewHolder) holder;
            String uri = templates.get(position).getPreview().getImage();
            // The image loaded here is the record's cover, which loadPage placed in the preview.
            Glide.with(context).load(uri).into(postHolder.thumbnail);
            postHolder.nameText.setText(templates.get(position).getName());
            ViewGroup.LayoutParams param = postHolder.thumbnail.getLayoutParams();
            // Width and height both take itemSize, so every thumbnail is square regardless of what
            // the item layout sets.
            param.width = itemSize;
            param.height = itemSize;
            postHolder.thumbnail.setLayoutParams(param);
            // The listener captures the bound position and reads whatever item sits at that index
            // when it is tapped.
            postHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    // Logs a template_card_click event carrying the template id before updating
                    // the shared preview state.
                    params.put("id", templates.get(position).getId());
                    MediaUtils.logEvent(params, true, templates.get(position).getId(), "template_card_click");
                    AppConfig.isFromDraft = false;
                    AppConfig.templateId = templates.get(position).getId();
                    AppConfig.templateName = templates.get(position).getName();
                    // Negative preview times collapse to -1, e.g. -5 becomes -1, while 0 and
                    // larger values pass through unchanged.
                    if (templates.get(position).getExportPreviewAt() >= 0) {
                        AppConfig.templateCoverTime = templates.get(position).getExportPreviewAt();
                    } else {
                        AppConfig.templateCoverTime = -1;
                    }
                    AppConfig.templateVersion = templates.get(position).getVersion();
                    // The whole list is shared by reference, and the tapped index travels in the
                    // intent as position.
                    AppConfig.templateList = templates;
                    Intent intent = new Intent(context, NPreviewActivity.class);
                    intent.putExtra("position", position);
                    // user_delete and isMe are both set to true for every item in this list.
                    intent.putExtra("user_delete", true);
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

    // Holds the thumbnail and name views of one row, looked up once when the holder is created.
    static class PostViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;

        PostViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.mine_item_img);
            nameText = itemView.findViewById(R.id.mine_item_name);
        }
    }
}
