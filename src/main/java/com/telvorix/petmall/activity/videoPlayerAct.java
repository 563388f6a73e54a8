/*
 * Plays a video whose URL arrives in the "video" intent extra, streaming it through a local
 * caching proxy and showing url plus ".png" as the thumbnail. The proxy is built in onCreate and
 * shut down in onDestroy. onPause releases all players, and the back key goes to the player first.
 * downloadVideo hands the original URL to the system DownloadManager under a timestamped .mp4
 * name.
 */
package com.telvorix.petmall.activity;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;
import com.telvorix.petmall.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class videoPlayerAct extends BaseActivity{


    private String url = "";

    private JZVideoPlayerStandard jzVideoPlayerStandard;

    private HttpProxyCacheServer proxy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        url = getIntent().getStringExtra("video");

        proxy = getProxy();
        // The player gets the proxy's local URL so playback can be served from the cache, while
        // the thumbnail and the download use the original url.
        String proxyUrl = proxy.getProxyUrl(url);

        jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.player);
        jzVideoPlayerStandard.setUp(proxyUrl, 0, "");
        Glide.with(this).load(url+".png").placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(jzVideoPlayerStandard.thumbImageView);
    }

    /**
     * Builds a new proxy on each call, keeping at most 100 cached files. onDestroy shuts it down.
     */
    private HttpProxyCacheServer getProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheFilesCount(100)
                .build();
    }

    @Override
    public void onBackPressed() {
        // When backPress reports that the player handled the key itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        proxy.shutdown();
    }

    public void downloadVideo(View view){
        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            //创建下载任务
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The file name is the yyyyMMddHHmmss stamp from stampToDate plus ".mp4", saved in the
            // public download directory.
            request.setDestinationInExternalPublicDir("/download/", stampToDate()+".mp4");//存储在外部目录
            downloadManager.enqueue(request);
            Toast toast = Toast.makeText(this,  "已加入下载队列", Toast.LENGTH_SHORT);
            toast.setGravity( Gravity.CENTER,  0, 0);
            toast.show();
        }catch(Exception e){
        }
    }
    /*
   * 将当前时间格式化为文件名
   */
    public String stampToDate(){
        // The pattern yields 14 digits: year, month, day, 24-hour hour, minute and second, in the
        // device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    public void goback(View view){
        finish();
    }
}
