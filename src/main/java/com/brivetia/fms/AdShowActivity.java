/*
 * Shows one advertisement passed in through the launching intent: its name as the title, its HTML
 * content as text, and its image, which opens the ad's key as a web address when tapped. onCreate
 * must read the Ad before calling initTitle and initViewPager, since both use it. onResume
 * re-attaches the floating music bar.
 */
package com.brivetia.fms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetia.fm.adapter.KindGridViewAdapter;
import com.brivetia.fm.app.Keys;
import com.brivetia.fm.model.Ad;
import com.brivetia.fm.view.MusicFloatBottom;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdShowActivity extends BaseActivity {
    /**推荐的图片*/
    public static String[] adSrc;
    @Luo(id = R.id.iv_title_left)
    ImageView iv_title_left;
    @Luo(id = R.id.tv_title_center)
    TextView tv_title_center;

    @Luo(id = R.id.iv_image)
    ImageView iv_image;
    @Luo(id = R.id.tv_content)
    TextView tv_content;
    Ad ad;
    @Luo(id = R.id.ll_bottom_layout)
    LinearLayout ll_bottom_layout;

    /* (non-Javadoc)
     * @see com.brivetia.fms.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_show);
        FindViewById.init(this);
        // The intent must carry a serialized Ad under Keys.KEY_COMMOM; it is dereferenced on the
        // next line without a null check.
        ad = (Ad) this.getIntent().getSerializableExtra(Keys.KEY_COMMOM);
        tv_content.setText(Html.fromHtml(ad.getContent()));
        ViewGroup.LayoutParams p = iv_image.getLayoutParams();
        p.height = KindGridViewAdapter.width;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        iv_image.setLayoutParams(p);
        initTitle();
        initViewPager();
    }


    private void initViewPager() {
        ImageLoader.getInstance().displayImage(ad.getImg(), iv_image);
        iv_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url;
                if (ad.getKey().contains("http://") || ad.getKey().contains("https://")) {
                    url = ad.getKey();
                } else {
                    url = "http://" + ad.getKey();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.brivetia.fms.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        // The container is cleared before adding so resumes do not stack the bar, and
        // super.onResume runs after so the base class sets the bar's play or pause state.
        ll_bottom_layout.removeAllViews();
        MusicFloatBottom.getInstance().add(ll_bottom_layout);
        super.onResume();
    }

    /**
     * 初始化
     */
    void initTitle() {
        tv_title_center.setText(ad.getName());
        iv_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdShowActivity.this.finish();
            }
        });
    }
}
