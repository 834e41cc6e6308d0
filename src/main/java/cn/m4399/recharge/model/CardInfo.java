package cn.m4399.recharge.model;

public class CardInfo {
    public int id;
    public String name;

    public CardInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
