/*
 * Stand-in for Huawei HMS Push's message (com.huawei.hms:push). No message arrives without the
 * push service.
 */
package com.huawei.hms.push;

public class RemoteMessage {
}
