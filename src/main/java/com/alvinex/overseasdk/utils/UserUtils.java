package com.alvinex.overseasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvinex.overseasdk.OverseaSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The accounts saved on this device for the login screen, the last saved one last.
 */
public class UserUtils {
    private static final String KEY_USERS = "users";
    private static final Gson GSON = new Gson();

    public static class User {
        public String account;
        public String pwd;
        /** How the account was made: 0 when by account and password. */
        public int registerType;

        public User(String account, String pwd) {
            this.account = account;
            this.pwd = pwd;
        }
    }

    /** An account saved before is replaced, so a new password takes the old one's place. */
    public static void saveUser(User user) {
        List<User> users = getAllUser();
        for (Iterator<User> it = users.iterator(); it.hasNext(); ) {
            if (it.next().account.equals(user.account)) it.remove();
        }
        users.add(user);
        preferences().edit().putString(KEY_USERS, GSON.toJson(users)).apply();
    }

    /** The last saved account, or null. */
    public static User getUser() {
        List<User> users = getAllUser();
        return users.isEmpty() ? null : users.get(users.size() - 1);
    }

    public static List<User> getAllUser() {
        String json = preferences().getString(KEY_USERS, null);
        if (json == null) return new ArrayList<>();
        return GSON.fromJson(json, new TypeToken<ArrayList<User>>() {}.getType());
    }

    private static SharedPreferences preferences() {
        return OverseaSdk.INSTANCE.getApp().getSharedPreferences("oversea_users", Context.MODE_PRIVATE);
    }
}
