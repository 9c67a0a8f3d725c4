/*
 * Shares one link to WeChat as a web page, either to the timeline scene or to the chat scene, or
 * copies it to the clipboard. The link, its title, description and thumbnail are all fixed at
 * construction. The constructor creates and registers the SDK API object once. Both share methods
 * build the same message through share and differ only in the scene. Each returns whether sendReq
 * succeeded and shows a toast when it did not.
 */
package com.example.administrator.feituapp.wxapi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.example.administrator.feituapp.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享:把检查链接作为网页(标题、描述、缩略图)分享到朋友圈或微信好友,或复制链接
 */
public class WechatShareUtils {

    //微信开放平台申请的AppID(占位)
    public static final String APP_ID = "wx0000000000000000";
    //缩略图边长,微信要求缩略图小于32KB
    private static final int THUMB_SIZE = 120;

    private Context context;
    private String url;
    private String title;
    private String description;
    private Bitmap thumb;
    private IWXAPI api;

    public WechatShareUtils(Context context, String url, String title, String description, Bitmap thumb) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        // The third argument asks the SDK to check the app signature. registerApp must run before
        // any sendReq call.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    //分享到朋友圈
    public boolean wechatShareToPengYouQuan() {
        return share(SendMessageToWX.Req.WXSceneTimeline);
    }

    //转发给微信好友
    public boolean wchatShareToFriends() {
        return share(SendMessageToWX.Req.WXSceneSession);
    }

    //复制链接
    public void copy() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The title becomes the clip label and the url becomes the copied text; a toast then
        // confirms the copy.
        cm.setPrimaryClip(ClipData.newPlainText(title, url));
        ToastUtils.toastMessage(context, "复制成功");
    }

    private boolean share(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is scaled to a 120 by 120 square whatever its aspect ratio. thumb must not
        // be null.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the size of the thumbnail bytes
        // depends only on the scaled image content.
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        msg.thumbData = out.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes the transaction string differ from call to call, so each request
        // carries its own identifier.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        //没有装微信或微信版本不支持时发送失败
        boolean sent = api.sendReq(req);
        if (!sent) {
            ToastUtils.toastMessage(context, "分享失败，请确认已安装微信");
        }
        // The result is false when the SDK refused the request, in which case the toast above has
        // already been shown.
        return sent;
    }
}
