package com.hgod.sdk;

/** Stand-in for the channel SDK's signed-in user. */
public class HgodUser {
    public String clientName;
    public String nickName;
    public String accessToken;
    public String openid;
}
