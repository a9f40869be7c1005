/*
 * Immutable record of a logged-in user, built by AbsSdkPlugin.createUsdkUserInfo from a
 * token-verification reply. All six values are set once in the constructor and kept as strings, so
 * unixTime is text and is not parsed. A key missing from the reply arrives here as an empty string
 * rather than null.
 */
package com.obvadex.union.api;

/**
 * 登录用户信息
 */
public class UserInfo {
    private final String sid;
    private final String userId;
    private final String token;
    private final String userName;
    private final String nickName;
    private final String unixTime;

    public UserInfo(String sid, String userId, String token, String userName, String nickName, String unixTime) {
        this.sid = sid;
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.nickName = nickName;
        this.unixTime = unixTime;
    }

    public String getSid() {
        return sid;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUnixTime() {
        return unixTime;
    }

    @Override
    public String toString() {
        return "UserInfo{sid=" + sid + ", userId=" + userId + ", token=" + token + ", userName=" + userName
                + ", nickName=" + nickName + ", unixTime=" + unixTime + "}";
    }
}
