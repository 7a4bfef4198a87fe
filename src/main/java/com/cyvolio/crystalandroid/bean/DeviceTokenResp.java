/*
 * Adds nothing to CommonResp except Serializable with a fixed serialVersionUID of 1.
 */
package com.cyvolio.crystalandroid.bean;

import java.io.Serializable;

public class DeviceTokenResp extends CommonResp implements Serializable {

    private static final long serialVersionUID = 1L;

    public DeviceTokenResp() {

    }

}
