package com.garrevex.icsterm.chat.bean;

/**
 * A terminal as the chat screens show it: its id, name and number (the terminal id, which the
 * chat opens by). A member the terminal list does not know has only its number.
 */
public class User {
    private String id;
    private String userName;
    private String telephone;
    private String headUrl;

    public User() {
    }

    public User(String id, String userName) {
        this.id = id;
        this.userName = userName;
        this.telephone = id;
    }

    /** The terminal id, else the number. */
    public String getId() {
        return id != null ? id : telephone;
    }

    /** The name, else the number. */
    public String getUserName() {
        return userName != null && !userName.isEmpty() ? userName : telephone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
