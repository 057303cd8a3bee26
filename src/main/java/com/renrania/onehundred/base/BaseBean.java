/*
 * A Serializable root for data beans with a fixed serialVersionUID.
 */
package com.renrania.onehundred.base;

import java.io.Serializable;

public class BaseBean implements Serializable
{
    private static final long serialVersionUID = -3487370318362864922L;
}
