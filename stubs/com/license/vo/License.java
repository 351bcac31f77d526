// Stand-in for the licence library's licence object, which is not to be had. No licence ships.
package com.license.vo;

import java.io.Serializable;

public class License implements Serializable {
    private String expiresDate;
    private String macAddr;

    public String getExpiresDate() {
        return expiresDate;
    }

    public String getMacAddr() {
        return macAddr;
    }
}
