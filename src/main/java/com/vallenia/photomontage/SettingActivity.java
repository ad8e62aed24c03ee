/*
 * Wires four rows of the settings layout. Privacy opens WebViewActivity with the policy address
 * from resources in the "web_url" extra. Rate and share hand off to AppShareHelper. The version
 * row shows the version name from AppUtils.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;

/**
 * Settings, opened from the home screen: the privacy policy, rating and sharing the app, and the
 * version name.
 */
public class SettingActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setActivity(this);

        findViewById(R.id.txt_setting_privacy).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("web_url", getString(R.string.privacy_policy_url));
            startActivity(intent);
        });
        findViewById(R.id.txt_setting_rate).setOnClickListener(v -> AppShareHelper.rateApp(this));
        findViewById(R.id.txt_setting_share).setOnClickListener(v -> AppShareHelper.shareApp(this));
        TextView version = findViewById(R.id.txt_setting_version);
        // lbl_version is a format string, and the version name fills its placeholder.
        version.setText(getString(R.string.lbl_version, AppUtils.getVersionName(this)));
    }
}
