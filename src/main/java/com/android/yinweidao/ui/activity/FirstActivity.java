/*
 * Starts the analytics SDK's online-configuration update, then launches StartActivity with
 * FLAG_ACTIVITY_NEW_TASK and finishes itself.
 */
package com.android.yinweidao.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 启动中转， 用于分析统计
 *
 */
public class FirstActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //初始化统计分析SDK中的在线参数功能
        MobclickAgent.updateOnlineConfig(this);
        
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
