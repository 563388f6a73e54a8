/*
 * Builds a dynamic release form from a JSONArray of field descriptors, each with a "key", a "type"
 * and display strings. getView inflates a layout chosen by type (enum, singletext, number, date,
 * picture or video) and pre-fills it from the result map. Edits, selections and picked dates are
 * written back through releasePetAct.putData under the field key. Picture and video rows rebuild
 * their value lists from releasePetAct.getData(key) and append an add tile when more may be added.
 * They hand the list to releaseImgItemAdapter or releaseVideoItemAdapter and widen the strip to
 * fit every tile. refresh replaces both the descriptors and the pre-fill map.
 */
package com.telvorix.petmall.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvorix.common.util.ActionSheetDialog;
import com.telvorix.common.util.HorizontalListView;
import com.telvorix.common.util.StringUtil;
import com.telvorix.petmall.R;
import com.telvorix.petmall.activity.releasePetAct;
import com.summerxia.dateselector.widget.DateTimeSelectorDialogBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class releasePetAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private JSONArray data;
    private DateTimeSelectorDialogBuilder dialogBuilder;
    /**
     * Initial values by field key, only read to pre-fill rows; later edits go to releasePetAct,
     * not into this map.
     */
    private LinkedHashMap<String, String> result;

    public releasePetAdapter(Activity activity, Context context, JSONArray data, LinkedHashMap<String, String> result) {
        this.activity = activity;
        this.context = context;
        this.data = data;
        this.result = result;
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.length();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * As in the other adapters, a null array is stored without notifying the list.
     */
    public void refresh(JSONArray data, LinkedHashMap<String, String> result) {
        this.data = data;
        this.result = result;
        if (this.data != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // Every row is built fresh, since each field type has its own layout.
            if (data != null) {
                // A failed cast or a missing "key" or "type" jumps to the catch at the end, which
                // returns convertView as it was passed in.
                final JSONObject obj = (JSONObject) data.get(position);
                final String key = obj.getString("key");
                // A type that matches no branch also leaves convertView as it was passed in, so a
                // recycled view or null is returned.
                if (obj.getString("type").equals("enum")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_enum, null);
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    RelativeLayout selectpanel = (RelativeLayout) convertView.findViewById(R.id.selectpanel);
                    final TextView val = (TextView) convertView.findViewById(R.id.val);
                    title.setText(obj.getString("title"));
                    val.setHint(obj.getString("hint"));
                    val.setText(result.get(key));
                    selectpanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context);
                                // Options come from the comma-separated "val" string; for example,
                                // "Male,Female" gives two sheet items.
                                final String[] itemlist = obj.getString("val").split(",");
                                actionSheetDialog.builder().setTitle(obj.getString("hint")).setCancelable(false).setCanceledOnTouchOutside(false);
                                for (int i = 0; i < itemlist.length; i++) {
                                    actionSheetDialog.addSheetItem(itemlist[i], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Sheet items are numbered from 1, so choosing
                                            // "Female" above gives which = 2, and itemlist[1] is
                                            // shown and stored.
                                            val.setText(itemlist[which - 1]);
                                            releasePetAct.putData(key, itemlist[which - 1]);
                                        }
                                    });
                                }
                                actionSheetDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (obj.getString("type").equals("singletext")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_singletext, null);
                    TextView title = (TextView) convertView.findViewById(R.id.release);
                    final EditText val = (EditText) convertView.findViewById(R.id.city);
                    title.setText(obj.getString("title"));
                    val.setHint(obj.getString("hint"));
                    val.setText(result.get(key));
                    // Only a numeric, positive "maxCount" adds a length cap; for example, "20"
                    // limits input to 20 characters, while "0" or a non-numeric value sets no
                    // filter.
                    if (StringUtil.isNumeric(obj.getString("maxCount")) && Integer.parseInt(obj.getString("maxCount")) > 0) {
                        val.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(obj.getString("maxCount")))});
                    }
                    // After every change the whole current text is stored, so releasePetAct always
                    // holds the latest value.
                    val.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            releasePetAct.putData(key, s.toString());
                        }
                    });
                } else if (obj.getString("type").equals("number")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_number, null);
                    TextView title = (TextView) convertView.findViewById(R.id.release);
                    EditText val = (EditText) convertView.findViewById(R.id.city);
                    TextView unit = (TextView) convertView.findViewById(R.id.unit);
                    title.setText(obj.getString("title"));
                    val.setHint(obj.getString("hint"));
                    // The unit appears as the hint text, not as set text.
                    unit.setHint(obj.getString("unit"));
                    val.setText(result.get(key));
                    if (StringUtil.isNumeric(obj.getString("maxCount")) && Integer.parseInt(obj.getString("maxCount")) > 0) {
                        val.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(obj.getString("maxCount")))});
                    }
                    val.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            releasePetAct.putData(key, s.toString());
                        }
                    });
                } else if (obj.getString("type").equals("date")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_date, null);
                    TextView title = (TextView) convertView.findViewById(R.id.release);
                    final TextView val = (TextView) convertView.findViewById(R.id.val);
                    RelativeLayout selectpanel = (RelativeLayout) convertView.findViewById(R.id.selectpanel);
                    title.setText(obj.getString("title"));
                    val.setHint(obj.getString("hint"));
                    val.setText(result.get(key));
                    selectpanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen date string is shown in the row and stored under the
                            // field key when the dialog saves.
                            DateTimeSelectorDialogBuilder selectorBuilder = DateTimeSelectorDialogBuilder.getInstance(context);
                            selectorBuilder.setOnSaveListener(new DateTimeSelectorDialogBuilder.OnSaveListener() {
                                @Override
                                public void onSaveSelectedDate(String selectedTime) {
                                    val.setText(selectedTime);
                                    releasePetAct.putData(key, selectedTime);
                                }
                            });
                            selectorBuilder.show();
                        }
                    });
                } else if (obj.getString("type").equals("picture")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_picture, null);
                    TextView title = (TextView) convertView.findViewById(R.id.release);
                    TextView tips = (TextView) convertView.findViewById(R.id.tips);
                    title.setText(obj.getString("title"));
                    tips.setText(obj.getString("tips"));
                    HorizontalListView picarr = (HorizontalListView) convertView.findViewById(R.id.picarr);
                    ArrayList<String> pictures = new ArrayList<>();
                    // Here canAdd ends up false exactly when an add tile is appended under a
                    // limit; releaseImgItemAdapter treats that case as "last tile adds". For
                    // example, with maxCount "3" and stored "a,b", 3 > 2 appends the tile and
                    // leaves canAdd false. Stored "a,b,c" appends nothing and sets canAdd true.
                    boolean canAdd = false;
                    if (!releasePetAct.getData(key).equals("")) {
                        // Stored pictures are one comma-joined string; each piece becomes a tile
                        // in stored order.
                        if (releasePetAct.getData(key).contains(",")) {
                            String[] storedPictures = releasePetAct.getData(key).split(",");
                            for (int i = 0; i < storedPictures.length; i++) {
                                pictures.add(storedPictures[i]);
                            }
                        } else {
                            pictures.add(releasePetAct.getData(key));
                        }
                    }
                    // A non-empty but non-numeric maxCount makes parseInt throw; the catch then
                    // returns this row with no adapter on its strip.
                    if (!obj.getString("maxCount").equals("")) {
                        if (Integer.parseInt(obj.getString("maxCount")) > pictures.size()) {
                            pictures.add("http://api.sample-host.example/uploads/image/base/add_img.png");
                        } else {
                            canAdd = true;
                        }
                    } else {
                        pictures.add("http://api.sample-host.example/uploads/image/base/add_img.png");
                        canAdd = true;
                    }
                    // The strip is sized after its adapter is set, because sizing reads that
                    // adapter.
                    picarr.setAdapter(new releaseImgItemAdapter(activity, context, pictures, key, canAdd));
                    setListViewWidthBasedOnChildren(picarr);
                } else if (obj.getString("type").equals("video")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.releasepet_video, null);
                    TextView title = (TextView) convertView.findViewById(R.id.release);
                    TextView tips = (TextView) convertView.findViewById(R.id.tips);
                    title.setText(obj.getString("title"));
                    tips.setText(obj.getString("tips"));
                    HorizontalListView videoarr = (HorizontalListView) convertView.findViewById(R.id.videoarr);
                    ArrayList<String> videos = new ArrayList<>();
                    // Unlike the picture row, canAdd true here marks an appended add tile, which
                    // matches how releaseVideoItemAdapter reads it.
                    boolean canAdd = false;
                    if (releasePetAct.getData(key) != null && !releasePetAct.getData(key).equals("")) {
                        if (releasePetAct.getData(key).contains(",")) {
                            String[] storedVideos = releasePetAct.getData(key).split(",");
                            for (int i = 0; i < storedVideos.length; i++) {
                                videos.add(storedVideos[i]);
                            }
                        } else {
                            videos.add(releasePetAct.getData(key));
                        }
                    }
                    // An empty maxCount or "0" means there is no limit, so the add tile is
                    // appended with canAdd true.
                    if (obj.getString("maxCount").equals("") || obj.getString("maxCount").equals("0")) {
                        videos.add("http://api.sample-host.example/uploads/image/base/add_video.png");
                        canAdd = true;
                    } else if (Integer.parseInt(obj.getString("maxCount")) <= videos.size()) {
                    } else {
                        videos.add("http://api.sample-host.example/uploads/image/base/add_video.png");
                        canAdd = true;
                    }
                    videoarr.setAdapter(new releaseVideoItemAdapter(activity, context, videos, key, canAdd));
                    setListViewWidthBasedOnChildren(videoarr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Adds up the unconstrained measured width of a fresh view for every tile, with no spacing
     * added; for example, 3 tiles of 80px give a width of 240px.
     */
    public void setListViewWidthBasedOnChildren(HorizontalListView horizontalListView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = horizontalListView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalWidth = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, horizontalListView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalWidth += listItem.getMeasuredWidth(); // 统计所有子项的总宽度
        }

        ViewGroup.LayoutParams params = horizontalListView.getLayoutParams();
        params.width = totalWidth;
        horizontalListView.setLayoutParams(params);
    }

}
