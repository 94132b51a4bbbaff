/*
 * Lets the user crop a chosen picture and upload it as the profile portrait. initContent reads the
 * picture's location from the launching intent and loads it into the ClipViewLayout, either
 * directly by Uri or by decoding the file on a background thread. Releasing the done button clips
 * the visible region, saves it as a PNG and sends it with ApiClient.updatePortrait. The upload
 * callbacks go back to the main thread through ThreadUtils to close the shared loadingDialog
 * before touching the UI, and a successful reply updates the stored avatar and closes the screen.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import app.config.AppConfig;
import app.dialog.LoadingDialog;
import app.util.ThreadUtils;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.view.ClipViewLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@Revision(R.layout.activity_setphoto)

public class SetPhotoActivity extends BaseActivity {


    @BindView(R.id.setPhoto_back)
    ImageButton setphotoBack;

    @BindView(R.id.setPhoto_title)
    TextView setphotoTitle;

    @BindView(R.id.setphoto_view)
    RelativeLayout setphotoView;

    @BindView(R.id.setphoto_img)
    ClipViewLayout setphotoImg;

    @BindView(R.id.setphoto_done)
    TextView setphotoDone;

    /**
     * Parsed from the "uri" extra in initContent and used there to resolve the picture's file.
     */
    private Uri imageUri;

    private String avatar;

    /**
     * Created in setupViews and shown while the upload runs; each of the three upload callbacks
     * dismisses it on the main thread.
     */
    private LoadingDialog loadingDialog;

    /**
     * Colours the navigation bar black, prepares a cancelable loading dialog, and turns the done
     * label into a press-animated button that starts the upload.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {

        StatusBarUtils.setNavigationBarColor(this, R.color.black);

        StatusBarUtils.setLightStatusBar(this, false);



        loadingDialog = new LoadingDialog(this,getResources().getString(R.string.load_text));
        loadingDialog.setCancelable(true);



        // The listener returns true and so consumes every event, which means the press feedback
        // and the upload are driven only from here. DOWN shrinks the label to 80% over 100 ms. UP
        // and CANCEL both restore full size, but only UP starts the upload, even when the finger
        // is lifted outside the view.
        setphotoDone.setOnTouchListener((v, event) -> {

            switch (event.getAction()){

                case MotionEvent.ACTION_DOWN:

                    setphotoDone.animate().scaleX(.8f)
                            .scaleY(.8f)
                            .setDuration(100)
                            .start();


                    break;
                case MotionEvent.ACTION_CANCEL:

                    setphotoDone.animate().scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100)
                            .start();

                    break;
                case MotionEvent.ACTION_UP:

                    setphotoDone.animate().scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100)
                            .start();

                    uploadPhoto();

                    break;

            }




            return true;
        });

        // When MyApplication.language is "ar", Glide replaces the back button's image with
        // R.drawable.right_back_white.
        if (MyApplication.language.equals("ar")){

            Glide.with(this).load(R.drawable.right_back_white)
                    .into(setphotoBack);

        }



    }

    /**
     * Clips the region the ClipViewLayout currently frames and uploads it. A null clip ends the
     * call before anything is saved or shown. Otherwise the PNG is written into storage directory
     * 6, named after System.currentTimeMillis().
     */
    private void uploadPhoto(){
        final Bitmap bitmap = setphotoImg.clip();

        if (bitmap == null)
            return;

        String direct = FileUtils2.getStoragePath(this,6);
        String file_name = System.currentTimeMillis()+".png";
        String imagePath = FileUtils2.saveBitmapToDir(bitmap,direct,file_name);

        loadingDialog.show();

        // Every callback switches to the main thread with ThreadUtils.runOnMain before it
        // dismisses the dialog or shows any UI.
        ApiClient.updatePortrait(imagePath, new ApiClient.ResultCallback() {
            @Override
            public void onSpecialCode(String json) {

                // A special response code closes the dialog and hands over to showClearDataDialog.
                ThreadUtils.runOnMain(() -> {
                    loadingDialog.dismiss();
                    showClearDataDialog(SetPhotoActivity.this);

                });


            }

            @Override
            public void onError(Exception e) {
                // A failure only logs and shows the profile_update_fail toast, so the activity
                // stays open and the user can try again.
                e.printStackTrace();

                ThreadUtils.runOnMain(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(SetPhotoActivity.this,getResources().getString(R.string.profile_update_fail),Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void onSuccess(String json) {

                ThreadUtils.runOnMain(() -> {
                    loadingDialog.dismiss();
                });

                // The reply's "data" value is read as a string and parsed again. Its "portrait"
                // entry becomes both AppConfig.userAvatar and the stored user image. A parse
                // failure leaves the activity open.
                try {

                    JSONObject object = new JSONObject(json);
                    String data = object.getString("data");
                    JSONObject object2 = new JSONObject(data);
                    String avatar = object2.getString("portrait");
                    AppConfig.userAvatar = avatar;
                    AppPreferences.getInstance().setUserImg(avatar);


                    // The screen closes only after both AppConfig.userAvatar and the stored
                    // preference hold the new portrait.
                    finish();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @OnClick()
    @Override
    public void onClick(View v) {
     switch (v.getId()){
         case R.id.setPhoto_back:

             finish();

             break;
     }
    }

    /**
     * Reads three extras. "avatar" and "uri" go to MediaUtils.resolveFileFromUri to locate the
     * file, and "bool" (default true) chooses how it is shown. The "uri" extra must be present,
     * because its value is passed straight to Uri.parse.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        avatar = getIntent().getStringExtra("avatar");
        Intent intent = getIntent();

        imageUri = Uri.parse(intent.getStringExtra("uri"));
        File file = MediaUtils.resolveFileFromUri(imageUri, avatar,this);

        boolean isSystemAvt = intent.getBooleanExtra("bool",true);
        // When true, the view receives the file's Uri. When false, BitmapFactory decodes the file
        // on a background thread and the result is posted back to the main thread for display.
        if (isSystemAvt){
            setphotoImg.setImageSrc(Uri.fromFile(file));
        }else {
            ThreadUtils.runInBackground(() -> loadImageFile(file));
        }



    }

    private void loadImageFile(File file){

        // decodeFile yields null for an unreadable or non-image file, and that null is still
        // handed to showBitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

        ThreadUtils.runOnMain(() -> showBitmap(bitmap));

    }

    private void showBitmap(Bitmap bitmap){
        setphotoImg.setImageBitmap(bitmap);
    }

    /**
     * Fetches an image through a Firebase Performance-instrumented connection and decodes it,
     * returning null after logging any exception. The cast to HttpURLConnection expects an http or
     * https URL; any other scheme ends in the catch.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap b = null;

        int fileLength;
        URL imageUrl;
        URLConnection ucon = null;
        InputStream inputStream = null;
        BufferedInputStream bufStream = null;
        try
        {
            imageUrl = new URL(url);
            ucon = (URLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
            // When the server sends a content length, it is used to size the read buffer to the
            // whole body.
            fileLength = ((HttpURLConnection) ucon).getContentLength();
            ucon.connect();
            inputStream= ucon.getInputStream();
            // the content length is -1 when the server does not send one
            bufStream= fileLength > 0 ? new BufferedInputStream(inputStream,fileLength) : new BufferedInputStream(inputStream);
            b=BitmapFactory.decodeStream(bufStream);
            bufStream.close();
            inputStream.close();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closes whichever streams were opened and disconnects, so the failure path releases
            // resources as well.
            try {
                if (bufStream != null) bufStream.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ucon instanceof HttpURLConnection) ((HttpURLConnection) ucon).disconnect();
        }
        return b;

    }
}
