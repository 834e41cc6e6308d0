/*
 * Counts retries against a fixed limit (20 by default): canRetry stays true until incrementRetry
 * has been called that many times, and nothing resets the count.
 */
package cn.m4399.operate.control.update;

public class RetryCounter {
    /** Max retry times */
    private final int maxRetries;
    private int retryCount;

    public RetryCounter() {
        this(20);
    }

    public RetryCounter(int retryMaxCounter) {
        this.maxRetries = retryMaxCounter;
    }

    public boolean canRetry() {
        return retryCount < maxRetries;
    }

    public  void incrementRetry() {
        retryCount++;
    }
}
