/*
 * Shows an about screen with the app version and two name/description pairs, first filled from
 * values cached in SharedPreManager (or built-in defaults), then refreshed from the server.
 * onCreate binds the views, sets the title and the cached text, then calls requestHttp. Its onJson
 * callback parses the reply, updates the views and writes the new values back to the cache, so the
 * next visit starts with them. onResume re-attaches the floating music bar, and the back icon
 * closes the screen.
 */
package com.brivetia.fms;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.SharedPreManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Luo(id = R.id.iv_title_left)
    ImageView iv_title_left;
    @Luo(id = R.id.tv_title_center)
    TextView tv_title_center;
    @Luo(id = R.id.tv_sersion)
    TextView tv_sersion;
    @Luo(id = R.id.tv_descrip1)
    TextView tv_descrip1;
    @Luo(id = R.id.tv_name1)
    TextView tv_name1;
    @Luo(id = R.id.tv_name2)
    TextView tv_name2;
    @Luo(id = R.id.tv_descript2)
    TextView tv_descript2;
    @Luo(id = R.id.ll_bottom_layout)
    LinearLayout ll_bottom_layout;

    /* (non-Javadoc)
     * @see com.brivetia.fms.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Runs after setContentView and before any other step, since every line below reads the
        // annotated view fields.
        FindViewById.init(this);
        initTitle();
        tv_sersion.setText("V" + App.get().getVersionName());
        // Cached text is shown first so the screen is filled even if the request below fails or
        // has not returned yet; the second argument is the default when nothing was cached.
        tv_name1
                .setText(SharedPreManager.getInstance().getString("name1", "微信公众号"));
        tv_descrip1.setText(SharedPreManager.getInstance().getString("describe1", "时光网络FM"));
        tv_name2.setText(SharedPreManager.getInstance().getString("name2", "QQ群"));
        tv_descript2.setText(SharedPreManager.getInstance().getString("describe2", "123456"));
        requestHttp();
    }

    private void requestHttp() {
        // The map starts with the device IMEI and is passed to URLManager.aboutUs; the map it
        // returns replaces this one and is what gets sent to URL_ROOT.
        Map<String, String> map = new HashMap<String, String>();
        map.put("imei", Config.getImei());
        map = URLManager.getInstance().aboutUs(map);
        new Request.Builder(URLManager.getInstance().getURL_ROOT())
                .setMap(map).setListener(new HttpResponseListener() {

            @Override
            public <T> void onSuccess(Response<T> response) {
            }

            @Override
            public <T> T onJson(String data) {
                // The outer reply is unwrapped, and its data field must be a JSON array; a null
                // model leaves the cached text on screen.
                GenericModel genericModel = JsonClient.client()
                        .parseOuterJson(data);
                try {
                    if (genericModel != null) {
                        JSONArray arr = new JSONArray(genericModel.getData());
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // Only id 1 targets the first pair, and every other id writes the
                            // second pair, so with entries of ids 1, 2 and 3 the second pair ends
                            // up holding entry 3.
                            if (obj.getInt("id") == 1) {
                                tv_descrip1.setText(obj.getString("describe"));
                                tv_name1.setText(obj.getString("name"));
                                // Persisting here makes the next onCreate show these server values
                                // before any reply arrives.
                                SharedPreManager.getInstance().putString("describe1", obj.getString("describe"));
                                SharedPreManager.getInstance().putString("name1", obj.getString("name"));
                            } else {
                                tv_name2.setText(obj.getString("name"));
                                tv_descript2.setText(obj.getString("describe"));
                                SharedPreManager.getInstance().putString("describe2", obj.getString("describe"));
                                SharedPreManager.getInstance().putString("name2", obj.getString("name"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed entry resets all four views to the cache; entries handled before
                    // the failing one were already saved above, so they survive this reset.
                    tv_name1.setText(SharedPreManager.getInstance().getString("name1", "微信公众号"));
                    tv_descrip1.setText(SharedPreManager.getInstance().getString("describe1", "时光网络FM"));
                    tv_name2.setText(SharedPreManager.getInstance().getString("name2", "QQ群"));
                    tv_descript2.setText(SharedPreManager.getInstance().getString("describe2", "123456"));
                }
                return null;
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
            }
        }).build().http();
    }

    private void initTitle() {
        iv_title_left.setOnClickListener(this);
        tv_title_center.setText("关于");
    }

    /* (non-Javadoc)
     * @see com.brivetia.fms.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        // The container is emptied first so repeated resumes do not stack the bar; super.onResume
        // comes last so BaseActivity's play or pause call applies to the bar just added.
        ll_bottom_layout.removeAllViews();
        MusicFloatBottom.getInstance().add(ll_bottom_layout);
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                this.finish();
                break;
        }
    }

}
