// Stand-in for Tencent IM's TIMConversationType. An enum, so it travels as an Intent extra.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}
