/*
 * Lets the user pick a sex code, 0 or 1, for the cached user and sends the change to the server.
 * onCreate reads the cached user, remembers its code in oldSex and pre-checks the matching radio
 * button. onClick writes the tapped code into the user object and calls update only when the code
 * differs from oldSex. update posts the change and, on a success flag, stores the user back in the
 * cache and refreshes the owning activity.
 */
package com.brivetia.fm.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.User;
import com.brivetia.fms.R;
import com.brivetia.fms.UserInfoActivity;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName SettingSexDialog
 * @Description 设置性别
 */
public class SettingSexDialog extends Dialog implements
        android.view.View.OnClickListener
{
    /**
     * Sex code held when the dialog opened; onClick compares against it so re-tapping the current
     * choice sends no request. Stays 0 when no user is cached.
     */
    int oldSex;

    public SettingSexDialog(UserInfoActivity activity)
    {
        // The dialog attaches to whatever activity is visible at construction, while the passed
        // activity is kept only to be refreshed after a successful update.
        super(ActivityManager.getInstance().getCurrentVisibleActivity(),
                R.style.MyDialog);
        this.activity = activity;
    }

    UserInfoActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        setContentView(R.layout.dialog_setting_sex);

        RadioButton cb_sex_nan = (RadioButton) findViewById(R.id.cb_sex_nan);
        RadioButton cb_sex_nv = (RadioButton) findViewById(R.id.cb_sex_nv);
        TextView tv_cancal = (TextView) findViewById(R.id.tv_cancal);

        cb_sex_nan.setOnClickListener(this);
        cb_sex_nv.setOnClickListener(this);
        tv_cancal.setOnClickListener(this);

        User user = UserCash.getCash().queryCash();
        if (user != null)
        {
            oldSex = user.getSex();
            if (user.getSex() == 0)
            {
                cb_sex_nan.setChecked(true);
            } else if (user.getSex() == 1)
            {
                cb_sex_nv.setChecked(true);
            } else
            {
                cb_sex_nv.setChecked(false);
                cb_sex_nan.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        User u = UserCash.getCash().queryCash();
        // With no cached user there is nothing to update, so any tap only closes the dialog.
        if (u == null)
        {
            dismiss();
            return;
        }
        switch (v.getId())
        {
            case R.id.cb_sex_nan:
            {
                u.setSex(0);
                // Choosing the code already held makes no request and leaves the dialog open; only
                // cancel or a finished request closes it.
                if (oldSex != 0)
                    update(u, "男");
                break;
            }
            case R.id.cb_sex_nv:
            {
                u.setSex(1);
                if (oldSex != 1)
                    update(u, "女");

                break;
            }
            case R.id.tv_cancal:
            {
                dismiss();
                break;
            }
        }

    }

    private void update(final User u, String sex)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionId", UserCash.getCash().queryCash().getSid());
        map.put("number", UserCash.getCash().queryCash().getAccount());
        map.put("imei", Config.getImei());
        map.put("userKey", "gender");
        map.put("userValue", sex);
        // The map returned by updateUserInfo replaces the one built here, so the request sends
        // whatever that call produces from these five fields.
        map = URLManager.getInstance().updateUserInfo(map);

        Request request = new Request.Builder(URLManager.getInstance().getURL_ROOT())
                .setMap(map).setListener(new HttpResponseListener()
                {
                    @Override
                    public <T> void onSuccess(Response<T> t)
                    {

                    }

                    @Override
                    public <T> T onJson(String str)
                    {
                        GenericModel genericModel = JsonClient.client()
                                .parseOuterJson(str);
                        // Only a parsed reply with code flag 1 counts as success; a null parse or
                        // any other flag skips the cache update and refresh but still dismisses
                        // below.
                        if (genericModel != null)
                        {
                            if (genericModel.getCodeFlag() == 1)
                            {
                                UserCash.getCash().updateCash(u);
                                activity.refresh();
                            }
                        }
                        // Dismissal follows every parsed reply, and onFailure dismisses too, so
                        // the dialog closes once the request ends either way.
                        dismiss();
                        return null;
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg,
                                          Throwable e)
                    {
                        dismiss();
                    }
                }).build();
        request.http();
    }
}
