// Stand-in for the JiaoZi video player's JZVideoPlayerStandard, the player used in layouts. All of
// its behaviour (VideoView, thumbImageView, setUp) lives in the JZVideoPlayer stand-in.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;

public class JZVideoPlayerStandard extends JZVideoPlayer {
    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
