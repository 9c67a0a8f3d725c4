/*
 * Uploads a local image file to the server and stores the key the server returns in the private
 * "cardinfo" preferences, under a name chosen by the slot index i. The call is asynchronous:
 * uploadFile returns right after queuing it, and the key appears in preferences only once the
 * response arrives, so readers of cardinfo must run after that. Non-200 replies go to the calling
 * BaseActivity's getBackCode, and transport failures show a toast.
 */
package com.example.administrator.feituapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.bean.ImageBean;
import com.example.administrator.feituapp.callback.UploadAvatarService;
import com.example.administrator.feituapp.urls.Contanst;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpImageUtils {

    public static ImageBean uploadFile(String filePath,String id, final String key, final Context mContext, final int i) {
        //    filePath 为文件完整路径
        Retrofit retrofit=RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        UploadAvatarService service = retrofit.create(UploadAvatarService.class);
        File file = new File(filePath);
        // The whole file is sent as a single body labelled multipart/form-data; id, key, version
        // and token travel as the other call arguments.
        RequestBody requestBody =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file);
        // A one-element array lets the anonymous callback assign the result, since captured locals
        // must be effectively final.
        final ImageBean[] imageBean = new ImageBean[1];
        Call<ImageBean> imageCall = service.updateAvatar(id,key,Contanst.VERSION_CODE,CommonUtils.getToken(), requestBody);
        imageCall.enqueue(new Callback<ImageBean>() {
            @Override
            public void onResponse(Call<ImageBean> call, Response<ImageBean> response) {
                // mContext must be a BaseActivity for non-200 replies, or the cast in the else
                // branch throws.
                if(response.code()==200){
                        imageBean[0] = response.body();
                    // The slot index picks the preference name: 0 photoKey, 1 idKeyA, 2 idKeyB, 3
                    // certificateKeyA, 4 certificateKeyB; any other value stores nothing. commit
                    // writes the value before it returns.
                    if(i ==0){
                        SharedPreferences cardinfo=mContext.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit=cardinfo.edit();
                        Log.e("提交头像", "onResponse: "+imageBean[0].getResult());
                        edit.putString("photoKey",imageBean[0].getResult());
                        edit.commit();
                    }else if(i==1){
                        SharedPreferences cardinfo=mContext.getSharedPreferences("cardinfo",Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit=cardinfo.edit();
                        Log.e("提交身份证正面", "onResponse: "+imageBean[0].getResult());
                        edit.putString("idKeyA",imageBean[0].getResult());
                        edit.commit();
                    }else if(i==2){
                        SharedPreferences cardinfo=mContext.getSharedPreferences("cardinfo",Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit=cardinfo.edit();
                        Log.e("提交身份证背面", "onResponse: "+imageBean[0].getResult());
                        edit.putString("idKeyB",imageBean[0].getResult());
                        edit.commit();
                    }
                    else if(i==3){
                        SharedPreferences cardinfo=mContext.getSharedPreferences("cardinfo",Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit=cardinfo.edit();
                        Log.e("上传职业证书第一张", "onResponse: "+imageBean[0].getResult());
                        edit.putString("certificateKeyA",imageBean[0].getResult());
                        edit.commit();
                    }else if(i==4){
                        SharedPreferences cardinfo=mContext.getSharedPreferences("cardinfo",Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit=cardinfo.edit();
                        Log.e("上传职业证书第二张", "onResponse: "+imageBean[0].getResult());
                        edit.putString("certificateKeyB",imageBean[0].getResult());
                        edit.commit();
                    }
                }else {
                    //回传错误码
                    Log.e("上传图片", "else");
                    ((BaseActivity) mContext).getBackCode(response.code());
                }
            }
            @Override
            public void onFailure(Call<ImageBean> call, Throwable throwable) {
                // Called for transport errors such as no connection; nothing is stored and the
                // user sees a toast.
                Log.e(ContentValues.TAG, "onFailure: "+throwable.getMessage());
                Toast.makeText(mContext,"图片上传失败",Toast.LENGTH_SHORT).show();
            }
        });
        // enqueue returns before the response arrives, so this is the slot's value at that moment,
        // not the server reply.
        return imageBean[0];
    }

}
