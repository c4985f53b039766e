package com.melredor.sdk.solnomex;

/**
 * An order waiting for its paid answer; count is the number of checks made.
 */
final class OrderFind {

    private final String orderId;
    private int count;

    OrderFind(String orderId) {
        this.orderId = orderId;
    }

    final String getOrderId() {
        return orderId;
    }

    final int getCount() {
        return count;
    }

    final void setCount(int count) {
        this.count = count;
    }
}
