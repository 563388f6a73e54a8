// Stand-in for the JiaoZi video player's JZVideoPlayer: a FrameLayout holding a VideoView (with
// Android's MediaController) under a public thumbnail ImageView. A tap on the thumbnail starts the
// URL given to setUp. It has no full screen. The statics act on the player that is playing.
package cn.jzvd;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

public class JZVideoPlayer extends FrameLayout {
    private static JZVideoPlayer playing;

    public final ImageView thumbImageView;
    private final VideoView videoView;
    private String url;

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        videoView.setOnCompletionListener(mp -> thumbImageView.setVisibility(VISIBLE));
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbImageView.setOnClickListener(v -> startVideo());
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The screen mode and the title (objects) are not used: there is no full screen or title line. */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
    }

    private void startVideo() {
        releaseAllVideos();
        thumbImageView.setVisibility(GONE);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        playing = this;
    }

    /** Whether the player took the Back press to leave full screen: never, as it has none. */
    public static boolean backPress() {
        return false;
    }

    public static void releaseAllVideos() {
        if (playing == null) return;
        playing.videoView.stopPlayback();
        playing.thumbImageView.setVisibility(VISIBLE);
        playing = null;
    }
}
