/*
 * Serializable user summary with icon, name, underwrite text and an int status.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class RegistrationUser implements Serializable {

    public String icoUrl;
    public String userName;
    public String underwrite;
    public int status;
}
