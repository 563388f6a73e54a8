/*
 * Lists the user's own pets with edit and delete actions and runs deletion against the server.
 * getView binds each row from the JSONArray and wires two buttons. Edit starts editPetAct for a
 * result. Delete asks for confirmation, shows a progress dialog and posts "petDel" on a background
 * thread. That thread stores the reply in result and the row index in remove, then messages
 * handler, which drops the row when resultCode is "1001", toasts the server message otherwise, and
 * dismisses the dialog.
 */
package com.telvorix.petmall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telvorix.common.util.CustomProgressDialog;
import com.telvorix.common.util.HttpUtil;
import com.telvorix.common.util.IOSDialog;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.editPetAct;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class petManagerAdapter extends BaseAdapter {

    /**
     * What code the delete thread sends to handler; it is unrelated to the "1001" resultCode
     * string that handler checks.
     */
    private static final int PETDEL = 1001;
    private Activity activity;
    private Context context;
    private JSONArray data;
    private ImageView picurl;
    private TextView title;
    private TextView price;
    private TextView status;
    private TextView edit;
    private TextView del;
    private RelativeLayout managerPanel;
    /**
     * Written by the delete thread and read by handler after PETDEL arrives; together with remove
     * it describes one pending delete at a time.
     */
    private JSONObject result;
    /**
     * Being static, this index is shared by every instance of the adapter.
     */
    private static int remove;
    private CustomProgressDialog progDialog = null;

    /**
     * A Handler built with no arguments uses the Looper of the thread that creates the adapter, so
     * handleMessage runs there and not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==PETDEL){
                if (data != null) {
                    try{
                        if(result.getString("resultCode").equals("1001")){
                            // Removing an entry moves later ones up one place;
                            // notifyDataSetChanged rebinds the rows so their listeners capture the
                            // new positions.
                            data.remove(remove);
                            notifyDataSetChanged();
                        }else {
                            // On any other resultCode the server's message text is shown centred
                            // on screen.
                            Toast toast = Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // The dialog is dismissed whether the delete succeeded, failed, or threw while
                // result was read, and even when data is null.
                if (progDialog != null) {
                    progDialog.dismiss();
                }
            }
        }
    };

    private void showProgressDialog() {
        // One dialog is created and reused for later deletes; it is made non-cancelable so it
        // stays up while the request runs.
        if (progDialog == null)
            progDialog = CustomProgressDialog.createDialog(context);

        progDialog.setCancelable(false);
        progDialog.show();
    }

    /**
     * activity is used to start editPetAct for a result and to host the confirm dialog; context
     * serves inflation, images, preferences and toasts.
     */
    public petManagerAdapter(Activity activity, Context context, JSONArray data) {
        this.activity = activity;
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.length();
        }
        return  0;
    }

    @Override
    public Object getItem(int position) {
        Object temp = null;
        try {
            temp = data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every list, null too, triggers a redraw. A null list makes getCount return 0.
     */
    public void refresh(JSONArray newlist){
        data = newlist;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.petmanageritem, null);
        }

        picurl = (ImageView) view.findViewById(R.id.picurl);
        title = (TextView) view.findViewById(R.id.title);
        price = (TextView) view.findViewById(R.id.price);
        status = (TextView) view.findViewById(R.id.status);
        edit = (TextView) view.findViewById(R.id.edit);
        del = (TextView) view.findViewById(R.id.del);
        managerPanel = (RelativeLayout) view.findViewById(R.id.managerPanel);

        try{
            JSONObject jsonObject = data.optJSONObject(position);

            // Both values are captured as finals so the listeners set in this bind use this row's
            // ids.
            final String id = jsonObject.getString("id");
            final String categoryId = jsonObject.getString("categoryId");

            Glide.with(context).load(jsonObject.getString("picurl")).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(picurl);
            title.setText(jsonObject.getString("title"));
            price.setText(jsonObject.getString("symbol") + jsonObject.getString("price"));
            status.setText(jsonObject.getString("statusName"));
            // The action panel is shown for every status except "4" and "2", e.g. "1" shows it and
            // "2" hides it.
            if(!jsonObject.getString("status").equals("4") && !jsonObject.getString("status").equals("2") ){
                managerPanel.setVisibility(View.VISIBLE);
            }else{
                managerPanel.setVisibility(View.GONE);
            }

            edit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent itemgo = new Intent(activity, editPetAct.class);
                    itemgo.putExtra("id", id);
                    itemgo.putExtra("categoryId", categoryId);
                    // Request code 1 lets the activity's onActivityResult tell the return from
                    // editing apart; the fade and hold animations replace the default transition.
                    activity.startActivityForResult(itemgo, 1);
                    activity.overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            });


            del.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    final IOSDialog builder = new IOSDialog(activity);
                    builder.setContentView(R.layout.tips_dialog);
                    TextView title = (TextView)builder.findViewById(R.id.title);
                    title.setText(view.getResources().getString(R.string.confirmdel));
                    Button yes = (Button)builder.findViewById(R.id.btn_ok);
                    Button no = (Button)builder.findViewById(R.id.btn_cancel);
                    yes.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            // The confirm dialog is closed before the progress dialog appears.
                            builder.cancel();
                            showProgressDialog();
                            new Thread(new Runnable() {
                                public void run() {

                                    // The row index is stored for handler, which removes that
                                    // entry on success.
                                    remove = position;

                                    SharedPreferences userSetting = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                                    Map<String, String> map = new HashMap<String, String>();
                                    // The saved login token goes with the request, or an empty
                                    // string if none is stored.
                                    map.put("token", userSetting.getString("token", ""));
                                    map.put("id", id);
                                    // doPostObj runs on this worker thread, and the UI changes are
                                    // left to handler, which receives the message after result is
                                    // stored.
                                    result = HttpUtil.doPostObj("petDel", map);
                                    handler.sendEmptyMessage(PETDEL);
                                }
                            }).start();
                        }
                    });
                    // Cancel only closes the dialog, and no request is sent.
                    no.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            builder.cancel();
                        }
                    });
                    builder.show();
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }
}
