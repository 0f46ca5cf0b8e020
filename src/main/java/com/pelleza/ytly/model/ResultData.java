/*
 * Generic response envelope: an int status, a message and a payload of type T.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class ResultData<T> implements Serializable {

    public int status;          //方法运行状态
    public String msg;          //提示消息
    public T data;
}
