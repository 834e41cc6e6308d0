/*
 * Holds a currency name with an integer amount, both fixed at construction and read through
 * getters.
 */
package cn.m4399.recharge.model;

public class PayCurrency {

    private String name;
    private int amount;

    public PayCurrency(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public int getAmount() {
        return this.amount;
    }

    public String getName() {
        return this.name;
    }

    public String toString() {
        return "PayCurrency: [" + this.name + ", " + this.amount + "]";
    }
}
