/*
 * Holds one account's fields as a plain bean with no logic; UserBiz fills userId, userName and
 * mobile from a server answer, and fills expense only when fetching user info, not on login.
 */
package com.mirazo.trainticket.user.bean;

/**
 * An account: the app's own user (userId, name, mobile, balance) or a remembered railway-site
 * account (local id, user name, password).
 */
public class User {
    /**
     * Local id, kept apart from userId, which holds the server's user id.
     */
    private String id;
    private String userId;
    private String userName;
    private String password;
    private String mobile;
    private String address;
    /**
     * Stays 0.0 unless set; UserBiz sets it only from the expense field of a user-info answer.
     */
    private double expense;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getExpense() {
        return expense;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }
}
