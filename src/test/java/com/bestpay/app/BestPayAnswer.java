package com.bestpay.app;

/** Test code alone makes the BestPay stand-in answer a payment as paid. */
public final class BestPayAnswer {
    private BestPayAnswer() {
    }

    public static void paid(boolean paid) {
        PaymentTask.answerPaid = paid;
    }
}
