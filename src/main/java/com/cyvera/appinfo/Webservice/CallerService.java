/*
 * Sends blocking HTTP POSTs with OkHttp and returns the response body as a string, or null when
 * building or executing the request throws. CategorySync posts a JSON string to the URL that
 * key_check picks. key_check reads and advances an integer preference through Common, so
 * successive calls rotate across the five URLs in Statics. feedback posts three form fields with
 * the shared client. Both calls run synchronously and block the calling thread.
 */
package com.cyvera.appinfo.Webservice;

import android.app.Activity;

import com.cyvera.appinfo.Support.Common;
import com.cyvera.appinfo.Support.Statics;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CallerService {

    /**
     * CategorySync replaces this with a client that has 120-second read and write timeouts.
     * feedback uses whichever client is current, so its timeouts depend on whether CategorySync
     * has run first.
     */
    OkHttpClient client = new OkHttpClient();
    Activity activity;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    public CallerService(Activity activity)
    {
        this.activity=activity;
    }


    /**
     * Each call rebuilds the client and calls key_check, so the stored index advances even when
     * the request then fails.
     */
    public String CategorySync(String Jsondata) throws IOException {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            client = builder.build();

            RequestBody body = RequestBody.create(JSON, Jsondata);
            Request request = new Request.Builder()
                    .url(key_check())
                    .post(body)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status, so error responses also come back as
                // text. An exception here is caught and null is returned.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public String feedback(String message,String deviceid,String contact_no) throws IOException {
        try {
            String feed_url = "";
            RequestBody formBody = new FormBody.Builder()
                    .add("Message", message)
                    .add("DeviceId", deviceid)
                    .add("ContactNo", contact_no)
                    .build();
            Request request = new Request.Builder()
                    .url(feed_url)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // Cycles through the API keys, advancing the stored index on every call
    public String key_check()
    {
        Common common = new Common(activity);
        // Worked example: a stored value of 2 returns api_url2 and saves 3. A stored value of 4,
        // or any value not matched above, returns api_url4 and resets the index to 0.
        if(common.get_pref_int("api_key")==0)
        {
            common = new Common(activity);
            common.save_pref_int("api_key",1);
            return Statics.api_url;
        }else if(common.get_pref_int("api_key")==1)
        {
            common = new Common(activity);
            common.save_pref_int("api_key",2);
            return Statics.api_url1;
        }else if(common.get_pref_int("api_key")==2)
        {
            common = new Common(activity);
            common.save_pref_int("api_key",3);
            return Statics.api_url2;
        }else if(common.get_pref_int("api_key")==3)
        {
            common = new Common(activity);
            common.save_pref_int("api_key",4);
            return Statics.api_url3;
        }else
        {
            common = new Common(activity);
            common.save_pref_int("api_key",0);
            return Statics.api_url4;
        }
    }
}
