// Stand-in for the JiaoZi video player's JZVideoPlayer: a FrameLayout holding a VideoView (with
// Android's MediaController) under a public thumbnail ImageView and a title line. A tap on the
// thumbnail starts the URL given to setUp. The statics act on the player that is playing.
package cn.jzvd;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class JZVideoPlayer extends FrameLayout {
    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;
    private static JZVideoPlayer playing;

    public final ImageView thumbImageView;
    private final VideoView videoView;
    private final TextView titleTextView;
    private String url;
    private int screen;

    public JZVideoPlayer(Context context) {
        this(context, null);
    }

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
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setPadding(16, 16, 16, 16);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** objects[0], when given, is the title shown over the video. */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.screen = screen;
        titleTextView.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
    }

    private void startVideo() {
        if (url == null) return;
        releaseAllVideos();
        thumbImageView.setVisibility(GONE);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        playing = this;
    }

    /** Leaves full screen if the playing player is in it; false when nothing is full screen. */
    public static boolean backPress() {
        if (playing == null || playing.screen != SCREEN_WINDOW_FULLSCREEN) return false;
        playing.screen = SCREEN_WINDOW_NORMAL;
        return true;
    }

    public static void releaseAllVideos() {
        if (playing == null) return;
        playing.videoView.stopPlayback();
        playing.thumbImageView.setVisibility(VISIBLE);
        playing = null;
    }
}
