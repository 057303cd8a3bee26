/*
 * A response wrapper holding a code, a message and a payload of type E.
 */
package com.renrania.onehundred.base;

public class BaseResponseBean<E> extends BaseBean
{
    private static final long serialVersionUID = 2637801762857005767L;
    public int code;
    public String msg;
    public E data;
}
