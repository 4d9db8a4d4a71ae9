/*
 * An IntentService that, when started through start() with its INIT action, decodes the logo
 * drawable on its worker thread and writes it as a PNG to Constant.filename unless that file
 * already exists. Logout is a static helper that blanks the stored uid, nickname and username and
 * resets the login flags, so blank-uid checks such as those in the vote handlers treat the user as
 * signed out.
 */
package com.dormerex.licaiapp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InitAppService extends IntentService {

    private static final String ACTION_INIT_WHEN_APP_CREATE = "com.sample.githubapp.service.action.INIT";

    public InitAppService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InitAppService.class);
        intent.setAction(ACTION_INIT_WHEN_APP_CREATE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the INIT action are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INIT_WHEN_APP_CREATE.equals(action)) {
                createFile();
            }
        }
    }
    public void createFile() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        Log.e("bitmap", bitmap.toString());
        File file = new File(Constant.filename);
        // Writes the file only once; later starts find it already present and skip the encoding.
        if (!file.exists()) {

            dumpFile(bitmap);
        }
    }

    private void dumpFile(Bitmap bitmap) {
        if (bitmap == null) return;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(Constant.filename);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so a failed compress does not leave the file open.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 退出登录
     */
    public static void Logout(Context ctx) {
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(ctx);
        spUtil.setUid("");
        spUtil.setNickname("");
        spUtil.setUsername("");
        spUtil.setIsLogin(false);
        spUtil.setIsFirstLogin(true);
    }
}
