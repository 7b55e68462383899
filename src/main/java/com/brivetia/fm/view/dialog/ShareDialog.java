/*
 * Presents a bottom sheet with one row of four share targets for a Music item and reports the
 * outcome with toasts. onCreate sizes the window to full width and one cell high, then builds the
 * content in code: getView lays out a single horizontal row and getRow builds each square cell
 * with an icon and a label. Tapping a cell registers the dialog as the share listener and passes
 * the music's name, author, audio URL and image URL to the matching share call. Only a successful
 * result closes the dialog.
 */
package com.brivetia.fm.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetia.fm.app.App;
import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.manager.UMShareManager;
import com.brivetia.fm.model.Music;
import com.brivetia.fm.tools.SizeTool;
import com.brivetia.fm.tools.ToastTool;
import com.brivetia.fms.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog implements UMShareListener
{

    public ShareDialog(Music music)
    {
        super(ActivityManager.getInstance().getCurrentVisibleActivity(), R.style.MyDialog);
        this.music = music;
    }

    Music music;

    /**
     * Side length of each square cell, a quarter of the screen width, so four cells span the row;
     * e.g. a 1080 px screen gives x = 270. Computed when the dialog is constructed.
     */
    int x = SizeTool.getScreenWidth() / 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);//设置对话框显示在底部
        window.setWindowAnimations(R.style.dialog_anima);//添加动画
        window.getDecorView().setPadding(0, 0, 0, 0);//设置填充为0
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度为填充父窗体
        lp.height = x;//高度为一行分享项的高度

        window.setAttributes(lp);
        setContentView(getView());
    }

    /**
     * images and txts are parallel arrays read at the same index, and that index also becomes the
     * flag Onclick switches on, so their order must match the switch cases.
     */
    int[] images = {R.drawable.share_qq,
            R.drawable.share_zone,
            R.drawable.share_weixin,
            R.drawable.share_friend};

    String[] txts = new String[]{"QQ", "QQ空间", "微信", "微信朋友圈"};

    private View getView()
    {
        // The root is exactly one cell high, matching the window height set in onCreate.
        LinearLayout.LayoutParams pRoot = new LinearLayout.LayoutParams(SizeTool.getScreenWidth(), x * 1);
        LinearLayout layout = new LinearLayout(App.get());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(App.get().getResources().getColor(R.color.color_activity_bg));
        layout.setLayoutParams(pRoot);

        // 一行
        LinearLayout.LayoutParams pLine = new LinearLayout.LayoutParams(SizeTool.getScreenWidth(), x * 1);
        LinearLayout layoutLine1 = new LinearLayout(App.get());
        layoutLine1.setLayoutParams(pLine);
        layoutLine1.setOrientation(LinearLayout.HORIZONTAL);

        // The bound 4 matches both array lengths; each cell's index is passed on as its click
        // flag.
        for (int i = 0; i < 4; i++)
            layoutLine1.addView(getRow(x, x, images[i], txts[i], i));

        layout.addView(layoutLine1);

        return layout;
    }

    /**
     * 获取分享的一项
     */
    LinearLayout getRow(int w, int h, int imagRes, String txt, int flag)
    {
        LinearLayout.LayoutParams pRoot = new LinearLayout.LayoutParams(w, h);
        LinearLayout layout = new LinearLayout(App.get());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(pRoot);
        layout.setOnClickListener(new Onclick(flag));

        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The icon sits a fifth of the cell height down; with h = 270 that is 54 px.
        ivParams.topMargin = h / 5;
        ImageView iv = new ImageView(App.get());
        iv.setImageResource(imagRes);
        iv.setLayoutParams(ivParams);

        // Height 0 with weight 1 lets the label take all vertical space left under the icon, and
        // bottom gravity pins its text to the lower edge above a margin of (h / 5) / 3, i.e. 18 px
        // for h = 270.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        tvParams.bottomMargin = (h / 5) / 3;
        TextView tv = new TextView(App.get());
        tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(tvParams);
        tvParams.weight = 1;
        tv.setTextSize(11);
        tv.setTextColor(Color.BLACK);
        tv.setText(txt);


        layout.addView(iv);
        layout.addView(tv);

        return layout;
    }

    private class Onclick implements android.view.View.OnClickListener
    {
        int flag;

        public Onclick(int f)
        {
            flag = f;
        }

        @Override
        public void onClick(View v)
        {
            UMShareManager.manager().addOnShareListener(ShareDialog.this);
            // Every case sends the same fixed title, the name and author joined by a newline as
            // the text, then the audio URL and image URL; only the share method differs.
            switch (flag)
            {
                //qq
                case 0:
                    UMShareManager.manager().qq(ActivityManager.getInstance().getCurrentVisibleActivity(),
                            "小熊快听",
                            music.getName() + "\n" + music.getAuthor(),
                            music.getAudioUrl(),
                            music.getImageUrl());
                    break;
                //qq空间
                case 1:
                    UMShareManager.manager().qqZone(ActivityManager.getInstance().getCurrentVisibleActivity(),
                            "小熊快听",
                            music.getName() + "\n" + music.getAuthor(),
                            music.getAudioUrl(),
                            music.getImageUrl());
                    break;
                //微信
                case 2:
                    UMShareManager.manager().weiXin(ActivityManager.getInstance().getCurrentVisibleActivity(),
                            "小熊快听",
                            music.getName() + "\n" + music.getAuthor(),
                            music.getAudioUrl(),
                            music.getImageUrl());
                    break;
                //微信朋友圈
                case 3:
                    UMShareManager.manager().weixinFriend(ActivityManager.getInstance().getCurrentVisibleActivity(),
                            "小熊快听",
                            music.getName() + "\n" + music.getAuthor(),
                            music.getAudioUrl(),
                            music.getImageUrl());
                    break;
                //新浪
                case 4:
                    UMShareManager.manager().sina(ActivityManager.getInstance().getCurrentVisibleActivity(),
                            "小熊快听",
                            music.getName() + "\n" + music.getAuthor(),
                            music.getAudioUrl(),
                            music.getImageUrl());
                    break;
            }
        }
    }

    /**
     * Cancelling shows nothing and leaves the dialog open for another choice.
     */
    @Override
    public void onCancel(SHARE_MEDIA arg0)
    {
    }

    @Override
    public void onError(SHARE_MEDIA arg0, Throwable arg1)
    {
        // A failure shows the error message but keeps the dialog open, so another target can be
        // tried.
        ToastTool.show("分享失败:" + arg1.getMessage());
    }

    @Override
    public void onResult(SHARE_MEDIA arg0)
    {
        // Success toasts the target's enum constant name and is the only outcome that closes the
        // dialog.
        ToastTool.show(arg0.name() + "分享成功~");
        dismiss();
    }


}
