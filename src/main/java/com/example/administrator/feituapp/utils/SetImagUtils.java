/*
 * Loads a person's icon: the image key is exchanged with the server for an image address, which
 * Picasso then loads into the ImageView. The request runs asynchronously, so the view only updates
 * later, in the callback.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.PatSeriesCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SetImagUtils {
    /**
     * Password and Id are not used; this only calls setIcon with mode 0, which shows the default
     * person image as a placeholder.
     */
    public static void getTokenKey(String Key,final String Password,final String Id,ImageView mPersonIcon,Context context){
        setIcon( mPersonIcon,Key,context,0);
    }

    public static void setIcon(final ImageView defaIcon,String Key,final Context context,final int n) {
        // A null key makes no request and leaves the view as it is.
        if (Key != null) {

            Retrofit retrofit=RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            PatSeriesCallBack patSeriesCallBack= retrofit.create(PatSeriesCallBack.class);
            Call<TokenBean> tokenCall = patSeriesCallBack.getImageUrl(Key,Contanst.VERSION_CODE, CommonUtils.getToken());
            tokenCall.enqueue(new Callback<TokenBean>() {
                @Override
                public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                    // On any status other than 200 the code goes to getBackCode, which requires
                    // context to be a BaseActivity or the cast throws.
                    if(response.code()==200){
                        String key =response.body().getResult();
                        if(n==0) {
                            Picasso.with(context).load(key).placeholder(R.mipmap.default_person).into(defaIcon);
                        }else{
                            Picasso.with(context).load(key).into(defaIcon);
                        }
                    }else{
                        ((BaseActivity) context).getBackCode(response.code());
                    }
                }

                @Override
                public void onFailure(Call<TokenBean> call, Throwable t) {

                }
            });
        }
    }
}
