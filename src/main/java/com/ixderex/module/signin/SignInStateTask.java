/*
 * Reads the current user's sign-in record for today and reduces it to one of three status texts:
 * not signed in, signed in or signed out. On any error it returns a failure text instead.
 * fetchState is static, so SignInActivity's background tasks call it directly. Used as a task,
 * doInBackground calls the same method and onSuccess writes the text into the view passed to
 * setTextView, which must be set before execution.
 */
package com.ixderex.module.signin;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.esri.core.map.FeatureSet;
import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.global.MyBaseTask;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

public class SignInStateTask extends MyBaseTask<String,Integer,String> {
    private TextView tvSignState;
    public SignInStateTask(Context context) {
        super(context);
    }

    public static String fetchState(){
        String state="";
        try {
                // Matches records for this user whose sign-in time is later than today's date
                // string, which limits the result to today.
                String where="("+"签到人Id="+ MyApplication.getInstance().getUserID()+" and 签到时间>'"+ BaseClassUtil.getSystemDate()+"'"+")";
                String strUrl= ServerConnectConfig.getInstance().getBaseServerPath()+"/Case/FeatureServer/41000601/query?where="+ Uri.encode(where)+"&"+ NetUtil.getToken();
                String response=NetUtil.executeHttpGet(strUrl);
                JsonFactory jsonFactory = new JsonFactory();
                JsonParser jp= jsonFactory.createJsonParser(response);
                FeatureSet featureSet= FeatureSet.fromJson(jp);

                if(featureSet.getGraphics()==null||featureSet.getGraphics().length==0){
                    state="未签到";
                }else
                {
                    // Only the first record is inspected, and a "true" in its 是否已签退 attribute
                    // means the user has signed out.
                    Object obj=featureSet.getGraphics()[0].getAttributeValue("是否已签退");
                    if(String.valueOf(obj).equalsIgnoreCase("true"))
                        state="已签退";
                    else
                        state="已签到";
                }
        }catch (Exception e)
        {
            e.printStackTrace();
            state="获取签到状态失败";
        }
        return state;
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchState();
    }

    @Override
    protected void onSuccess(String s) {
        tvSignState.setText(s);
    }

    /**
     * Returns this so the call can be chained between construction and execution.
     */
    public SignInStateTask setTextView(TextView tvSignState)
    {
        this.tvSignState=tvSignState;
        return this;
    }
}
