package cn.m4399.iab.upgrade;

public class IabResult {
    private int code;
    private String message;

    public IabResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "IabResult: [" + code + ", " + message + "]";
    }
}
