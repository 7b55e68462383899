/*
 * Asks the server about an app update and offers to download and install it. update sends the
 * request, onJson unwraps the outer JSON and onSuccess passes a parsed Update to showDialog.
 * showDialog opens a dialog on the visible Activity when the version codes differ. Its update
 * button calls downloadAPK, which saves the file and then opens it with the package installer.
 */
package com.brivetia.fm.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.ActivityManager;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Update;
import com.brivetia.fm.niftydialog.Effectstype;
import com.brivetia.fm.niftydialog.NiftyDialogBuilder;
import com.brivetia.fm.tools.ToastTool;
import com.selvobex.filedownload.lib.HttpDownloadClient;
import com.selvobex.filedownload.lib.IFileDownCallback;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 版本更新 */
public class VersionUpdate {

    public void update() {
        Map<String, String> map = new HashMap<>();
        map.put("imei", Config.getImei());
        // The request is sent with the map that URLManager returns, not the one built above.
        map = URLManager.getInstance().update(map);
        new Request.Builder(URLManager.getInstance().getURL_ROOT())
                .setMap(map).setListener(new HttpResponseListener() {
            @Override
            public <T> void onSuccess(Response<T> response) {
                // Only an Update result opens the dialog. A null result or any other model type is
                // ignored.
                if (response.getMode() != null) {
                    if (response.getMode() instanceof Update) {
                        showDialog((Update) response.getMode());
                    }
                }
            }

            @Override
            public <T> T onJson(String json) {
                GenericModel model = JsonClient.client().parseOuterJson(json);
                // Returns null when the outer JSON does not parse or codeFlag is not 1. Otherwise
                // it returns the data part parsed as an Update.
                return model != null && model.getCodeFlag() == 1 ? (T) JsonClient.client().parseUpdate(model.getData()) : null;
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {

            }
        }).build().http();
    }

    private void showDialog(final Update mode) {
        // Any difference in version code, higher or lower, shows the dialog. If the installed code
        // could not be read, the local value is 0.
        if (getVersionCode() != mode.getVersioncode()) {
            // Each & in the abstract becomes a line break, so "a&b" is shown on two lines.
            String info = mode.getAbstracts().replaceAll("&", "\n");
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(ActivityManager.getInstance().getCurrentVisibleActivity());
            dialogBuilder.withTitle("版本更新").isCancelableOnTouchOutside(true).withMessage(info)
                    .withDuration(500).withEffect(Effectstype.RotateBottom).withButton1Text("更新")
                    .withButton2Text("取消").setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed right after the download is submitted. From then on,
                    // download start and errors are reported through ToastTool.
                    downloadAPK(mode);
                    dialogBuilder.dismiss();
                }
            }).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            }).show();
        }
    }

    private void downloadAPK(final Update mode) {
        // If the download client reports that it has started, init is called on it before the new
        // request is submitted.
        if (HttpDownloadClient.client().isStart()) {
            HttpDownloadClient.client().init();
        }
        // The file is saved under Config.APK_SAVE_PATH with a fixed name, so every download
        // targets the same file.
        final com.selvobex.filedownload.lib.Request request = new com.selvobex.filedownload.lib.Request(mode.getApkurl(), Config.APK_SAVE_PATH, "TimeFM.apk");
        request.addFileDownCallback(new IFileDownCallback() {
            @Override
            public void onStart() {
                ToastTool.show("开始下载apk...");
            }

            @Override
            public void onProgress(long pro) {
                System.out.println(pro);
            }

            @Override
            public void onFileLen(long len) {
                System.out.println(len);
            }

            @Override
            public void onError(String msg, Throwable t) {
                ToastTool.show("下载错误: " + msg);

            }

            @Override
            public void onComplate(long len) {
                // Opens the finished file with the APK MIME type so the system package installer
                // handles it, starting from the Activity visible when the download finishes.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.fromFile(new File(request.getFullPath())),
                        "application/vnd.android.package-archive");
                ActivityManager.getInstance().getCurrentVisibleActivity().startActivity(intent);
            }
        });
        HttpDownloadClient.client().submit(request);
    }

    /**
     * Reads the versionCode of this app's installed package. Returns 0 if the package lookup
     * throws NameNotFoundException.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pi = App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
