/*
 * Collects feedback text from the user and sends it to the server when the title's right-hand
 * button is tapped. initTitle wires the back icon to close the screen and the right button to read
 * the text field and pass it to sendAdvance. sendAdvance rejects empty input and requires a
 * cached, logged-in user. When a reply arrives, it shows the server message and closes the screen.
 * onResume re-attaches the floating music bar.
 */
package com.brivetia.fms;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.User;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈意见
 */
public class AdvanceActivity extends BaseActivity {
    @Luo(id = R.id.iv_title_left)
    ImageView iv_title_left;
    @Luo(id = R.id.tv_title_center)
    TextView tv_title_center;
    @Luo(id = R.id.tv_title_right)
    TextView tv_title_right;

    @Luo(id = R.id.et_content)
    EditText et_content;
    @Luo(id = R.id.ll_bottom_layout)
    LinearLayout ll_bottom_layout;

    /* (non-Javadoc)
     * @see com.brivetia.fms.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance);
        FindViewById.init(this);
        initTitle();
    }

    private void initTitle() {
        iv_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdvanceActivity.this.finish();
            }
        });
        tv_title_center.setText("反馈意见");
        // The right-hand title view is made visible here to act as the submit button, coloured
        // from the app resources.
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("确定");
        tv_title_right
                .setTextColor(App
                        .get()
                        .getResources()
                        .getColor(
                                R.color.color_HomeActivity_title_select));
        tv_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString();
                sendAdvance(content);
            }
        });
    }

    private void sendAdvance(String content) {
        // Only an exactly empty string is rejected; text made only of spaces is still sent.
        if ("".equals(content)) {
            ToastTool.show("没有输入反馈内容哦！");
        } else {
            User user = UserCash.getCash().queryCash();
            // Both a cached user and App's login flag are needed, because the user's session id
            // and account go into the request.
            if (user != null && App.get().isLogin()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("sessionId", user.getSid());
                map.put("number", user.getAccount());
                map.put("content", content);
                map.put("imei", Config.getImei());
                // URLManager.getAdvance receives the sessionId, number, content and imei entries,
                // and the map it returns is what the request sends.
                map = URLManager.getInstance().getAdvance(map);
                new Request.Builder(URLManager.getInstance().getURL_ROOT())
                        .setMap(map).setListener(new HttpResponseListener() {

                    @Override
                    public <T> void onSuccess(Response<T> response) {
                        et_content.setText("");
                        et_content.clearFocus();
                    }

                    @Override
                    public <T> T onJson(String data) {
                        // The message from the outer reply is shown as a toast, and the screen
                        // closes whatever that message says.
                        ToastTool.show(JsonClient.client().parseOuterJson(
                                data).getMessage());
                        AdvanceActivity.this.finish();
                        return null;
                    }

                    @Override
                    public void onFailure(int code, String msg, Throwable e) {
                        System.out.println(msg);
                    }
                }).build().http();
            } else {
                // Without a login nothing is sent, and the typed text stays in the box.
                ToastTool.show("请先登录哦！");
                et_content.clearFocus();
            }
        }
    }


    /* (non-Javadoc)
     * @see com.brivetia.fms.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        // The container is cleared first so repeated resumes do not stack the bar, and
        // super.onResume runs last so the base class's play or pause state applies to it.
        ll_bottom_layout.removeAllViews();
        MusicFloatBottom.getInstance().add(ll_bottom_layout);
        super.onResume();
    }

}
