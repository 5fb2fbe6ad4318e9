package com.alipay.sdk.app;

/** Test code alone makes the Alipay stand-in answer a payment as paid. */
public final class AlipayAnswer {
    private AlipayAnswer() {
    }

    public static void paid(boolean paid) {
        PayTask.answerPaid = paid;
    }
}
