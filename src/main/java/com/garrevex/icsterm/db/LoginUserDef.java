package com.garrevex.icsterm.db;

/**
 * One saved login (table logins).
 */
public class LoginUserDef {
    private String Username;
    private String Password;
    private String Serverip;
    private long Logintime;

    public String getUsername() { return Username; }
    public void setUsername(String username) { Username = username; }

    public String getPassword() { return Password; }
    public void setPassword(String password) { Password = password; }

    public String getServerip() { return Serverip; }
    public void setServerip(String serverip) { Serverip = serverip; }

    public long getLogintime() { return Logintime; }
    public void setLogintime(long logintime) { Logintime = logintime; }
}
