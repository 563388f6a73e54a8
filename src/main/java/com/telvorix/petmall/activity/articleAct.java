/*
 * Shows one article with its comments in a pull-to-refresh screen, and lets the user like the
 * article, reply to it or to a comment, and share it. Each network call runs on a new worker
 * thread. That thread stores its JSON result in a field and then posts a message code to the
 * shared handler, which reads the field on the main thread and updates the views. The page
 * counter, the comment array and the type/id pair used by send are shared between these threads
 * and the handler. initView must run before initData, since initData and the handler use the views
 * it looks up.
 */
package com.telvorix.petmall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bumptech.glide.Glide;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.common.util.PullToRefreshLayout;
import com.telvorix.petmall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, so the pull-to-refresh layout calls onRefresh and onLoadMore
 * on this activity.
 */
public class articleAct extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout pullToRefreshLayout;//下拉刷新，分页加载
    private TextView title;//文章标题
    private TextView nickname;//发布者昵称
    private TextView time;//发布时间
    private TextView like;//点赞数
    private ImageView likeimg;//点赞图标
    private ImageView avatar;//头像
    private EditText replay;//回复框
    private ListView commentList;//评论列表
    /**
     * Created once in initData and refilled through refresh each time commentArray is replaced or
     * extended.
     */
    private com.telvorix.petmall.adapter.commentAdapter commentAdapter;//评论列表适配器
    /**
     * Message codes posted by worker threads; each one selects one branch of
     * handler.handleMessage.
     */
    private static final int ARTICLEDATACALLBACK = 1001;//文章详情回调
    private static final int SENDCOMMENT = 1002;//发布评论回调
    private static final int COMMENTLIKE = 1003;//文章点赞回调
    private static final int LOADMORE = 2002;//加载更多回调
    /**
     * Comments in display order. A page-0 load replaces the array, load-more appends to it, and
     * sending rebuilds it.
     */
    private JSONArray commentArray;//评论列表
    /**
     * Filled with the url, title and picurl keys only after a successful article load. share reads
     * these keys, so before that each lookup gives null.
     */
    private Map<String, String> articleInfo;//文章信息，用于分享
    /**
     * Each of these response fields is written by one worker thread and read by the handler after
     * the matching message. The handler checks each one for null before use.
     */
    private JSONObject articleData;//文章数据
    private JSONObject articleCommentData;//评论数据
    private JSONObject articleCommentResultData;//发布评论返回结果
    private JSONObject articleCommentResultMoreData;//加载更多评论返回结果
    private JSONObject articleLikeData;//文章点赞
    private WebView content;//文章显示框
    /**
     * Sent with sendComment together with id. "article" with the article id replies to the
     * article; showSoftInputFromWindow can set another type and a comment id.
     */
    public String type = "article";//定义文章还是评论发布
    public String id = "";//定义文章还是评论id
    /**
     * Comment page sent with requests. It is reset to 0 on create and refresh, and incremented
     * before each load-more request.
     */
    private int page = 0;//评论页面
    /**
     * Created lazily by showProgressDialog and reused after that.
     */
    private CustomProgressDialog progDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article);
        // The window resizes when the keyboard opens, which keeps the reply box visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        initData();
    }

    private void initView() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        title = (TextView) findViewById(R.id.title);
        nickname = (TextView) findViewById(R.id.nickname);
        time = (TextView) findViewById(R.id.time);
        like = (TextView) findViewById(R.id.like);
        likeimg = (ImageView) findViewById(R.id.likeimg);
        avatar = (ImageView) findViewById(R.id.avatar);
        commentList = (ListView) findViewById(R.id.commentList);
        replay = (EditText) findViewById(R.id.replay);
        content = (WebView) findViewById(R.id.content);
        WebSettings webSettings = content.getSettings();
        // Single-column layout together with overview mode fits the article HTML to the screen
        // width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //禁用WebView的长按事件
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView gets no selection or
                // context menu from it.
                return true;
            }
        });
    }

    private void initData() {
        pullToRefreshLayout.setOnRefreshListener(articleAct.this);
        articleInfo = new HashMap<String, String>();
        page = 0;
        commentArray = new JSONArray();
        // The adapter is attached to commentList only in the handler, after comment data arrives.
        commentAdapter = new com.telvorix.petmall.adapter.commentAdapter(this, articleAct.this, null);
        id = getIntent().getStringExtra("id");//获取文章id
        // Dismissed by the ARTICLEDATACALLBACK branch, whether or not the load succeeded.
        showProgressDialog();
        //获取文章详情
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                Map<String, String> param = new HashMap<String, String>();
                param.put("id", getIntent().getStringExtra("id"));
                param.put("page", String.valueOf(page));
                param.put("token", sharedPreferences.getString("token", ""));
                articleData = HttpUtil.doPostObj("getArticleInfo", param);
                articleCommentData = HttpUtil.doPostObj("getArticleComment", param);
                // The two posts run one after the other, so the single message is sent only after
                // both have returned.
                handler.sendEmptyMessage(ARTICLEDATACALLBACK);
            }
        }).start();
    }

    /**
     * Created during construction on the main thread without a Looper argument, so every message
     * is handled there and all view updates happen in this method.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Appends the next page to commentArray rather than replacing it, then reattaches
                // the adapter and resizes the list.
                case LOADMORE:
                    try {
                        if (articleCommentResultMoreData != null) {
                            if (articleCommentResultMoreData.getString("resultCode").equals("1001")) {
                                JSONArray data = articleCommentResultMoreData.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    commentArray.put(data.get(i));
                                }
                                commentAdapter.refresh(commentArray);
                                commentList.setAdapter(commentAdapter);
                                setListViewHeightBasedOnChildren(commentList);//根据item内容动态设置listview高度
                            } else {
                                // On any other result code, or with no response, stopLoadMore is
                                // called before the finish call below.
                                pullToRefreshLayout.stopLoadMore();
                            }
                        } else {
                            pullToRefreshLayout.stopLoadMore();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on every path, including after an exception, so the load-more gesture
                    // is always finished.
                    pullToRefreshLayout.loadmoreFinish(0);
                    break;
                // Article fields and comments are checked separately, so one can be shown even if
                // the other request failed.
                case ARTICLEDATACALLBACK:
                    try {
                        if (articleData != null && articleData.getString("resultCode").equals("1001")) {
                            JSONObject article = articleData.optJSONObject("data");
                            Glide.with(articleAct.this).load(article.getString("avatar")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(avatar);
                            title.setText(article.getString("title"));
                            title.setGravity(Gravity.CENTER);
                            nickname.setText(article.getString("nickname"));
                            time.setText(article.getString("time"));
                            like.setText(article.getString("like"));
                            // The icon is only ever set to the liked image here and is never reset
                            // to the unliked one in this branch.
                            if (article.getString("isLike").equals("1")) {
                                likeimg.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
                            }
                            content.getSettings().setDefaultTextEncodingName("utf-8");
                            // The appended style block wraps long words and sets the font for the
                            // article body.
                            String html = article.getString("content") + "<style type='text/css'>body{word-wrap:break-word;font-family:Arial;}</style>";
                            // With a null base URL, the page is loaded as about:blank with no site
                            // origin.
                            content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            //分享信息
                            String domain = "http://www.shop.example";
                            articleInfo.put("url", domain + "/index/index/article?id=" + article.getString("id"));
                            String picurl = article.getString("picurl");
                            // picurl holds comma-separated image URLs, and only the first one is
                            // shared. For example, "a.jpg,b.jpg" gives "a.jpg", while an empty
                            // string splits into one empty element and falls to the default logo.
                            String[] picurlArr = picurl.split(",");
                            articleInfo.put("title", article.getString("title"));
                            if (picurlArr.length > 0 && picurlArr[0].length() > 0) {
                                articleInfo.put("picurl", picurlArr[0]);
                            } else {
                                articleInfo.put("picurl", "http://api.shop.example/images/logo.png");
                            }
                        }
                        if (articleCommentData != null && articleCommentData.getString("resultCode").equals("1001")) {
                            // Page 0 replaces the whole list, which drops any pages loaded before
                            // a refresh.
                            commentArray = articleCommentData.optJSONArray("data");
                            commentAdapter.refresh(commentArray);
                            commentList.setAdapter(commentAdapter);
                            setListViewHeightBasedOnChildren(commentList);//根据item内容动态设置listview高度
                        }
                        // The layout is shown even when both requests failed, and refreshFinish
                        // ends the pull-down gesture.
                        pullToRefreshLayout.setVisibility(View.VISIBLE);
                        pullToRefreshLayout.refreshFinish(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissed outside the try, so an exception while filling the views does not
                    // leave the dialog open.
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    break;
                // The reply box is cleared and the keyboard hidden as soon as any response
                // arrives, before its result is checked.
                case SENDCOMMENT:
                    if (articleCommentResultData != null) {
                        //清空回复框
                        replay.setText("");
                        //关闭键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                        try {
                            // The "refresh" flag, not resultCode, decides whether the list
                            // changes. Otherwise the server message is shown as a centred toast.
                            if (articleCommentResultData.getString("refresh").equals("1")) {
                                // A reply to the article puts the returned comment first. For
                                // example, [c1, c2] becomes [new, c1, c2], and the list scrolls to
                                // the top.
                                if (type.equals("article")) {//新增评论
                                    JSONArray newCommentArray = new JSONArray();
                                    newCommentArray.put(articleCommentResultData.optJSONObject("data"));
                                    for (int i = 0; i < commentArray.length(); i++) {
                                        newCommentArray.put(commentArray.optJSONObject(i));
                                    }
                                    commentArray = newCommentArray;
                                    commentAdapter.refresh(commentArray);
                                    commentList.setAdapter(commentAdapter);
                                    setListViewHeightBasedOnChildren(commentList);//根据item内容动态设置listview高度
                                    //定位刷新位置
                                    commentList.smoothScrollToPosition(0);
                                } else {
                                    //找到原数据位置并替换
                                    int pos = 0;
                                    JSONArray newCommentArray = new JSONArray();
                                    for (int i = 0; i < commentArray.length(); i++) {
                                        // Each entry must have an id string; otherwise getString
                                        // throws and the rest of this branch is skipped by the
                                        // catch.
                                        if (commentArray.optJSONObject(i).getString("id").equals(articleCommentResultData.optJSONObject("data").getString("id"))) {
                                            newCommentArray.put(articleCommentResultData.optJSONObject("data"));
                                            pos = i;
                                        } else {
                                            newCommentArray.put(commentArray.optJSONObject(i));
                                        }
                                    }
                                    commentArray = newCommentArray;
                                    commentAdapter.refresh(commentArray);
                                    commentList.setAdapter(commentAdapter);
                                    setListViewHeightBasedOnChildren(commentList);//根据item内容动态设置listview高度
                                    //定位刷新位置
                                    commentList.smoothScrollToPosition(pos);
                                }
                            } else {
                                Toast toast = Toast.makeText(articleAct.this, articleCommentResultData.getString("message"), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    break;
                // Code "1001" sets the liked icon and adds one to the shown count, while "1002"
                // sets the plain icon and subtracts one. For example, text "7" becomes "8" or "6".
                // Whatever the code, the server message is then shown.
                case COMMENTLIKE:
                    if (articleLikeData != null) {
                        try {
                            if (articleLikeData.getString("resultCode").equals("1001")) {
                                likeimg.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
                                // The count comes from the displayed text, not from the server, so
                                // a label that is not an integer throws here and is caught.
                                String countStr = like.getText().toString();
                                int count = Integer.parseInt(countStr) + 1;
                                like.setText(String.valueOf(count));
                            } else if (articleLikeData.getString("resultCode").equals("1002")) {
                                likeimg.setImageDrawable(getResources().getDrawable(R.drawable.like));
                                String countStr = like.getText().toString();
                                int count = Integer.parseInt(countStr) - 1;
                                like.setText(String.valueOf(count));
                            }
                            Toast toast = Toast.makeText(articleAct.this, articleLikeData.getString("message"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 根据listview内容设置对应高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Sums each item's measured height plus one divider between each pair of items. For
        // example, 3 rows of 100px with 2px dividers give 300 + 2*2 = 304.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // No recycled view is passed, so every item view is built afresh, and the cost grows
            // with the comment count.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, which gives each row its natural height
            // regardless of the list width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider space at zero for an empty list instead of going negative.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    //点赞
    public void like(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        // With an empty token, the login screen opens instead of a request being sent.
        if (!token.equals("")) {
            //文章点赞
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                    Map<String, String> param = new HashMap<String, String>();
                    // Always likes the article id from the intent with type "article", regardless
                    // of the current reply target.
                    param.put("id", getIntent().getStringExtra("id"));
                    param.put("token", sharedPreferences.getString("token", ""));
                    param.put("type", "article");
                    articleLikeData = HttpUtil.doPostObj("commentLike", param);
                    handler.sendEmptyMessage(COMMENTLIKE);
                }
            }).start();
        } else {
            Intent loginIntent = new Intent(this, loginAct.class);
            startActivity(loginIntent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging and the reply target id, then repeats the initial load. Unlike initData,
        // it does not show the progress dialog.
        page = 0;
        // id goes back to the article, but type keeps whatever value it had last.
        id = getIntent().getStringExtra("id");//获取文章id
        //获取文章详情
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                Map<String, String> param = new HashMap<String, String>();
                param.put("id", getIntent().getStringExtra("id"));
                param.put("page", String.valueOf(page));
                param.put("token", sharedPreferences.getString("token", ""));
                articleData = HttpUtil.doPostObj("getArticleInfo", param);
                articleCommentData = HttpUtil.doPostObj("getArticleComment", param);
                handler.sendEmptyMessage(ARTICLEDATACALLBACK);
            }
        }).start();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Incremented on the main thread before the worker reads it. For example, after page 0 the
        // first load-more sends page 1.
        page++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                Map<String, String> param = new HashMap<String, String>();
                param.put("id", getIntent().getStringExtra("id"));
                param.put("page", String.valueOf(page));
                param.put("token", sharedPreferences.getString("token", ""));
                articleCommentResultMoreData = HttpUtil.doPostObj("getArticleComment", param);
                handler.sendEmptyMessage(LOADMORE);
            }
        }).start();
    }

    //回复文章
    public void replayArticle(View view) {
        // Points the next send at the article itself instead of at a comment.
        type = "article";
        id = getIntent().getStringExtra("id");//获取文章id
    }

    //发送回复
    public void send(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        if (!token.equals("")) {
            // Empty text sends nothing and gives no feedback.
            if (replay.getText().toString().length() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                        Map<String, String> param = new HashMap<String, String>();
                        // id and type are read when the thread runs, so they reflect the reply
                        // target chosen last.
                        param.put("id", id);
                        param.put("type", type);
                        param.put("token", sharedPreferences.getString("token", ""));
                        param.put("content", replay.getText().toString());
                        articleCommentResultData = HttpUtil.doPostObj("sendComment", param);
                        handler.sendEmptyMessage(SENDCOMMENT);
                    }
                }).start();
            }
        } else {
            Intent loginIntent = new Intent(this, loginAct.class);
            startActivity(loginIntent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    /**
     * 弹出软键盘并获取数据
     *
     * @param commentId
     * @param replyPrefix
     */
    public void showSoftInputFromWindow(String commentId, String replyPrefix, String type) {
        // type is first set to "article" and then overwritten by the argument below, so the
        // argument wins. An empty commentId targets the article; any other value targets that
        // comment.
        this.type = "article";
        if (commentId.equals("")) {
            this.id = getIntent().getStringExtra("id");//获取文章id
        } else {
            this.id = commentId;
        }
        // The prefix is placed in the box with the cursor after it, so typed text follows it. For
        // example, a 6-character prefix puts the cursor at 6.
        replay.setText(replyPrefix);
        this.type = type;
        replay.setFocusable(true);
        replay.setFocusableInTouchMode(true);
        replay.requestFocus();//获取焦点 光标出现
        replay.setSelection(replyPrefix.length());
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested only after replay has asked for focus.
        inputManager.showSoftInput(replay, 0);
    }

    //分享
    public void share(View view) {
        // All values come from articleInfo, so sharing before the article loads passes nulls.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(articleInfo.get("title"));
        // text是分享文本
        oks.setText(articleInfo.get("title"));
        // url是文章的网络链接
        oks.setUrl(articleInfo.get("url"));
        // imageUrl是图片的网络路径
        oks.setImageUrl(articleInfo.get("picurl"));
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(articleInfo.get("url"));
        // Each listed platform name gets a webpage share with the article url and image. The first
        // sets both title and text, the second only the title, and the last two only the text;
        // other platforms keep the values set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback(){
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if(platform.getName().equals("Wechat")){//微信朋友
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setTitle(articleInfo.get("title"));
                    paramsToShare.setText(articleInfo.get("title"));
                    paramsToShare.setImageUrl(articleInfo.get("picurl"));
                    paramsToShare.setUrl(articleInfo.get("url"));
                }else if(platform.getName().equals("WechatMoments")){//微信朋友圈
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setTitle(articleInfo.get("title"));
                    paramsToShare.setImageUrl(articleInfo.get("picurl"));
                    paramsToShare.setUrl(articleInfo.get("url"));
                }else if(platform.getName().equals("VKontakte")){//VKontakte
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setText(articleInfo.get("title"));
                    paramsToShare.setImageUrl(articleInfo.get("picurl"));
                    paramsToShare.setUrl(articleInfo.get("url"));
                }else if(platform.getName().equals("Facebook")){//Facebook
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setText(articleInfo.get("title"));
                    paramsToShare.setImageUrl(articleInfo.get("picurl"));
                    paramsToShare.setUrl(articleInfo.get("url"));
                }
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * 回退公共事件
     */
    public void goback(View view) {
        // Closes this screen and returns to the previous one.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reloads the WebView content on every pause of the activity.
        content.reload();
    }

    private void showProgressDialog() {
        // The dialog is created once and shown again on later calls. It cannot be cancelled by the
        // user, so only a handler branch dismisses it.
        if (progDialog == null)
            progDialog = CustomProgressDialog.createDialog(this);
        progDialog.setCancelable(false);
        progDialog.show();
    }
}
