/*
 * Gate in front of the CRM page: onCreate loads the stored user list, picks the current user, and
 * then either forwards straight to CrmActivity or shows a nine-dot grid. In verify mode the grid
 * appears only when the current user has a gesture, so onClick can read current there without a
 * null check. Dot taps build the gesture in drawn, and the done button judges it. The result
 * either opens the CRM page, shows a hint for another try, or, in setting mode, writes the gesture
 * into the current user and saves the whole list back.
 */
package com.jalvodor.crm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvodor.crm.model.User;
import com.jalvodor.crm.utils.StringUtil;

import java.util.List;

/**
 * 启动页：打开 CRM 页面；当前用户设有手势密码时先验证手势；
 * 带 isGesture=yes 启动时为当前用户设置手势密码。
 * 手势为依次点过的九个点的编号。
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Gson gson = new Gson();
    private List<User> userList;
    private User current;
    private boolean isSetting;
    private StringBuilder drawn = new StringBuilder();
    private TextView tvHint;
    private ViewGroup grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSetting = "yes".equals(getIntent().getStringExtra("isGesture"));
        SharedPreferences sp = getSharedPreferences("spot", MODE_PRIVATE);
        // Gson returns null when nothing is stored yet, hence the null check below.
        userList = gson.fromJson(sp.getString("userList", null), new TypeToken<List<User>>() {
        }.getType());
        if (userList != null) {
            // There is no break, so if several users are marked yes, the last one wins.
            for (User user : userList) {
                if ("yes".equals(user.getIsDef())) {
                    current = user;
                }
            }
        }
        if (!isSetting && (current == null || StringUtil.isEmpty(current.getGesture()))) {
            openCrm();
            return;
        }
        setContentView(R.layout.activity_main);
        tvHint = findViewById(R.id.tv_hint);
        tvHint.setText(isSetting ? R.string.gesture_set : R.string.gesture_ask);
        grid = findViewById(R.id.grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_done) {
            // A dot that is already selected is ignored, so tapping 1, 5, 9, 5 records 159.
            if (!v.isSelected()) {
                v.setSelected(true);
                drawn.append(v.getTag());
            }
            return;
        }
        String gesture = drawn.toString();
        // The buffer and the dot states are reset before judging, so every attempt, right or
        // wrong, starts from a blank grid.
        drawn.setLength(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setSelected(false);
        }
        if (gesture.length() == 0) {
            tvHint.setText(R.string.gesture_empty);
        } else if (!isSetting) {
            if (gesture.equals(current.getGesture())) {
                openCrm();
            } else {
                tvHint.setText(R.string.gesture_wrong);
            }
        } else if (current == null) {
            tvHint.setText(R.string.gesture_no_user);
        } else {
            // current is an element of userList, so serialising the whole list stores the new
            // gesture and leaves the other users untouched.
            current.setGesture(gesture);
            SharedPreferences.Editor editor = getSharedPreferences("spot", MODE_PRIVATE).edit();
            editor.putString("userList", gson.toJson(userList));
            editor.commit();
            Toast.makeText(this, R.string.gesture_saved, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openCrm() {
        Intent intent = new Intent(this, CrmActivity.class);
        intent.putExtra("url", CrmActivity.server() + "/");
        startActivity(intent);
        finish();
    }
}
