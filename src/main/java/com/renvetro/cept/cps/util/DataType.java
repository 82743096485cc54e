/*
 * Lists the value types a property may carry, with NULL as its own constant.
 */
package com.renvetro.cept.cps.util;

/**
 * use Data Type class to know the datatype in a Property.
 */
public enum DataType {
    STRING,
    INT,
    LONG,
    BYTE,
    SHORT,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    BIG_DECIMAL,
    TIME_STAMP,
    DATE,
    NULL;

}
