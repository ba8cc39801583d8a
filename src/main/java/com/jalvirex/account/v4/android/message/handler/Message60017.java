/*
 * Saves a base64 image from the message as a PNG file and adds it to the gallery. handlerMessage
 * validates the data and the name, then requests write permission; on grant, saveBitmap decodes
 * the image, confirms the target stays inside the save directory, writes the file, inserts it into
 * MediaStore and broadcasts a media scan. Save outcomes reach the user only as tips and toasts;
 * the returned reply is code 1 once the request is issued.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 保存图片到相册
 */
public class Message60017 implements IMessageHandler {
    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        final JSONObject object = message.getContent();

        // 取逗号后的数据部分，没有逗号时按空数据处理
        String[] base64Parts = object.optString("base64").split(",");
        // For example, "data:image/png;base64,XYZ" splits into two parts and yields "XYZ"; a value
        // with no comma gives one part and becomes empty.
        final String base64 = base64Parts.length > 1 ? base64Parts[1] : "";//base64

        final String fileName = object.optString("fileName");//图片名称

        // Data is checked before the name, so content missing both returns -6001401.
        if(base64.isEmpty()) {
            Common.tips(context, "图片数据不能为空！");
            return MessageManager.getInstance(context).buildMessageReturn(-6001401, "图片数据不能为空", null);
        }

        if(fileName.isEmpty()) {
            Common.tips(context, "图片名称不能为空！");
            return MessageManager.getInstance(context).buildMessageReturn(-6001402, "图片名称不能为空", null);
        }

        TKPermission.with((Activity) context).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new AbsPermissionCallback(context,"图片保存"){

                    @Override
                    public void onGrant() {

                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                saveBitmap(context, base64, fileName);
                            }
                        });
                    }

                });

        return MessageManager.getInstance(context).buildMessageReturn(1, null,null);
    }

    private void saveBitmap(Context context,String base64,String fileName){
        // Decoding happens before the path checks, so a rejected name still costs a full decode.
        Bitmap bitmap = BitmapUtils.base64ToBitmap(base64);

        String savePath;
            try {
                savePath = DirectoryLoader.getExtSDCardPath();
            } catch (IOException e) {
                Toast.makeText(context, "保存图片失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rejects names such as "../x" that would resolve outside savePath.
        if (!isInsideDirectory(savePath, fileName + ".png")) {
            Common.tips(context, "图片保存失败！");
            return;
        }
        // An empty result from saveBitmap is treated as a failed write.
        String filePath = BitmapUtils.saveBitmap(bitmap, savePath, fileName + ".png");
        //保存图片
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            try {
                // A FileNotFoundException is only printed; the scan broadcast and the success tip
                // still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                        fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //发送广播
            Intent intent =  new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
            Common.tips(context, "图片保存成功");
        }else{
            Common.tips(context, "图片保存失败！");
        }
    }

    /**
     * Both paths are made canonical, so "..", "." and symlinks resolve first. A separator is
     * appended to the base before the prefix test, so with base "/a/b" the target "/a/bc/f.png" is
     * rejected while "/a/b/f.png" passes. Any IOException returns false.
     */
    private static boolean isInsideDirectory(String baseDir, String name) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath().endsWith(File.separator)
                    ? base.getPath() : base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
