// Stand-in for ShareSDK's ShareContentCustomizeCallback: lets the caller adjust what is shared
// to one platform (here only Android's share sheet).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
