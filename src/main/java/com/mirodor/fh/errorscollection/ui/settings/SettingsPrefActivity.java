/*
 * Shows the preference screen from R.xml.preferences and listens only to is_only_pen_input. Each
 * change is copied as a boolean into the per-user SharedPreferences file that
 * ErrorCollectionUtils.getPrefFileName names for CollectionConfig's user id; returning true lets
 * the preference also store it as usual.
 */
package com.mirodor.fh.errorscollection.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;

/** 设置界面；改动同时写入用户自己的配置文件 */
public class SettingsPrefActivity extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("is_only_pen_input").setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences.Editor editor = getSharedPreferences(
				ErrorCollectionUtils.getPrefFileName(CollectionConfig.getInstance().getUserId()),
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(preference.getKey(), (Boolean) newValue);
		// commit writes before returning, so the user file is current when the change is accepted.
		editor.commit();
		return true;
	}
}
