/*
 * Holds one ledger row: the owning user id, an income amount, an expenditure amount and a date.
 * The three-argument constructor fills only the user and the amounts. The date therefore stays
 * null and the id stays zero until their setters are called.
 */
package com.PelbeVan.print.bean;

/**
 * 流水账（TAB_RUNNING_ACCOUNT）
 */
public class RunningAccount {
    private int id;
    private int userID;
    private double income;
    private double expenditure;
    private String date;

    public RunningAccount() {
    }

    public RunningAccount(int userID, double income, double expenditure) {
        this.userID = userID;
        this.income = income;
        this.expenditure = expenditure;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getExpenditure() {
        return expenditure;
    }

    public void setExpenditure(double expenditure) {
        this.expenditure = expenditure;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
