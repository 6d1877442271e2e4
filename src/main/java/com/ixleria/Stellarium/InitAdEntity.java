/*
 * The initAd reply, which holds only the inherited result code.
 */
package com.ixleria.Stellarium;

public class InitAdEntity extends ResultEntity {
}
