/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
package com.qq.e.comm.pi;

public interface AdData {
    int getECPM();
}
