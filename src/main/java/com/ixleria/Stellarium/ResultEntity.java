/*
 * Base reply type that carries the server's result code, which Gson sets.
 */
package com.ixleria.Stellarium;

public class ResultEntity {

    private int code;

    public int getCode() {
        return code;
    }
}
