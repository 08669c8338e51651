package com.alvinex.overseasdk.http.bean;

/** The server's answer to a login (account, Facebook) and to the user info call. */
public class LoginResult {
    public DataBean data;

    public static class DataBean {
        public String account;
        public String email;
        public String slug;
        public String nick_name;
        public String contact_way;
        public String diff_register_day;
        public boolean is_new;
        /** The session token, which the SDK copies in from preferences.userAuth for the game. */
        public String token;

        @Override
        public String toString() {
            return "DataBean{account=" + account + ", email=" + email + ", slug=" + slug + ", nick_name=" + nick_name
                    + ", is_new=" + is_new + ", token=" + token + "}";
        }
    }
}
