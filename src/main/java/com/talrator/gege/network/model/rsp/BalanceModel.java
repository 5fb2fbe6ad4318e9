package com.talrator.gege.network.model.rsp;

/**
 * 余额, in cents (shown through FormatUtils.formatMoney).
 */
public class BalanceModel {

    private int balance;

    public int getBalance() {
        return balance;
    }
}
