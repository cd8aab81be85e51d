package com.sylanex.ifactory.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylanex.ifactory.database.TeamDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Session values of the app, kept in the one preferences file "ifactory" that the screens also
 * read directly.
 */
public class SharedValue {

    private Context context;
    private SharedPreferences preferences;

    public SharedValue(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("ifactory", Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getUserID() {
        return getValue("userID", "");
    }

    public String getAccountId() {
        return getValue("account_id", "");
    }

    public String getUserName() {
        return getValue("inspector", "");
    }

    // The member's name for a user id; the id itself when no member of the team has it.
    public String getTeamName(String userId) {
        String name = new TeamDB(context).getTeamModelByUserID(userId).getName();
        return name == null ? userId : name;
    }

    // Every list sorts created dates parsed with this pattern.
    public String getDateTime() {
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(new Date());
    }

    public String getDate() {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
    }
}
