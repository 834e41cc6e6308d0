package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.StringUtils;

public class RoleInfo {
    private String description;
    private String identity;

    public RoleInfo(String description, String identity) {
        this.description = description;
        this.identity = identity;
    }

    public boolean isAvailable() {
        return !StringUtils.isEmpty(description);
    }

    public String getDescription() {
        return description;
    }

    public boolean hasIdentity() {
        return !StringUtils.isEmpty(identity);
    }

    public String getIdentity() {
        return identity;
    }
}
