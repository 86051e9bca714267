package com.valnerix.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.valnerix.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkService {

    private static NetworkService mInstance;
    private Retrofit mRetrofit;

    /**
     * The base URL is read once from "server_site"; when that is empty, the server_site resource
     * is used, as in Server. Retrofit's baseUrl rejects URLs not ending in "/", and any builder
     * exception is swallowed here.
     */
    private NetworkService(Context context) {
        SharedPreferences sPref = context.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        String url= sPref.getString("server_site","");
        if (url.isEmpty()) {
            url = context.getString(R.string.server_site);
        }
        if (url!=null){
            try
            {
                mRetrofit = new Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create(
                                new GsonBuilder()
                                        .setLenient()
                                        .create()))
                        .build();
            }
            catch(Exception ignored){}
        }
    }

    /**
     * Only the first caller's context is used, so later changes to server_site are not seen.
     */
    public static NetworkService getInstance(Context context) {
    if (mInstance == null){
        mInstance = new NetworkService(context);
    }
    return mInstance;
    }

    public IRequest getServerApi(){
        return mRetrofit.create(IRequest.class);
    }
}
