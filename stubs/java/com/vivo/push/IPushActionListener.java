/*
 * Stand-in for vivo Push's state listener (com.vivo.push).
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
