/*
 * Shows an image and a text field bound from activity_demo; its init, setup and click methods are
 * all empty, so the button click its binding wires up does nothing.
 */
package com.dralania.showtime.mememaker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.utils.Revision;

@Revision(R.layout.activity_demo)
public class DemoActivity extends BaseActivity {
    @BindView(R.id.text_img)
    ImageView textImg;
    @BindView(R.id.text_edit)
    EditText editText;

    @Override
    public void initContent(Bundle savedInstaceState) {
    }

    @Override
    public void setupViews() {

    }

    @OnClick
    @Override
    public void onClick(View view) {
    }
}
