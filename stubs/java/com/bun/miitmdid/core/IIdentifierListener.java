/*
 * Stand-in for the MSA OAID SDK's listener (com.bun.miitmdid).
 */
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
