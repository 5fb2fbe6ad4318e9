/*
 * Holds the user's profile as parsed from a reply. Only nickname and avatar have setters, so those
 * two fields are the only ones that can change after parsing; _id, username and secure_key keep
 * the values the server sent.
 */
package com.talrator.gege.network.model.rsp;

/**
 * 用户信息, kept as JSON by PersistentData. secure_key signs the auto sign-in request.
 */
public class UserModel {

    private String _id;
    private String username;
    private String nickname;
    private String avatar;
    private String secure_key;

    public String get_id() {
        return _id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSecure_key() {
        return secure_key;
    }
}
