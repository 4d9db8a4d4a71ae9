/*
 * Shows a tabbed finance screen: three tabs list news items fetched by category, a fourth lists
 * ETF holdings for gold or silver, and a fifth only makes a hidden text view visible. Tab clicks
 * go through textItemClick, which highlights the tab via changeBg, swaps the list adapter and
 * either reuses a per-tab cache or calls applyData or applyETF. Pull-down and pull-up gestures on
 * the PullUpDownListView reload the first page or fetch the page after the last shown id, and each
 * network callback rebuilds the shared list behind the active adapter. The field position, set
 * only by the news tabs, selects the category id and lets news replies for a tab the user has
 * since left be dropped. onViewCreated must run before onActivityCreated, since the latter creates
 * the lists and then loads the first tab.
 */
package com.dormerex.licaiapp.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerex.licaiapp.MainActivity;
import com.dormerex.licaiapp.NewsDetailsActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.adapter.DataAdapter;
import com.dormerex.licaiapp.adapter.ETFAdapter;
import com.dormerex.licaiapp.model.Data;
import com.dormerex.licaiapp.model.DataInfo;
import com.dormerex.licaiapp.model.ETF;
import com.dormerex.licaiapp.model.ETFInfo;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;

public class Fragment_Data extends Fragment implements View.OnClickListener {
    private PopupWindow popupWindow;
    private LinearLayout linearLayout;
    private View view;
    private MainActivity act;
    private ImageView leftImageButton;
    private Button rightImageButton;
    private TextView titleTextView;
    private PullUpDownListView listView;
    private TextView etfTextView;
    private TextView etfTextView2;
    /**
     * Rows behind adapter; the code fills it only by copying one of the per-tab caches below, so
     * it mirrors the active news tab.
     */
    private ArrayList<DataInfo> list;
    /**
     * Caches for news tabs 0, 1 and 2; a tab whose cache is non-empty is shown from it without a
     * request, and only applyData clears a cache before refilling it.
     */
    private ArrayList<DataInfo> djList;
    private ArrayList<DataInfo> cjList;
    private ArrayList<DataInfo> fxList;
    /**
     * ETF rows behind etfAdapter, shared by gold and silver; applyETF replaces them and
     * applyMoreETF appends, so switching metal reloads from the first page.
     */
    private ArrayList<ETF> arrayList;
    private DataAdapter adapter;
    private ETFAdapter etfAdapter;
    /**
     * Last parsed news reply, written by both the applyData and applyMoreData callbacks.
     */
    private Data data;
    private ETFInfo etfInfo;
    /**
     * Category ids sent as catid, indexed by position.
     */
    private String[] catids = null;
    /**
     * Index of the active news tab, 0 to 2; tabs 3 and 4 leave it unchanged, so it keeps the last
     * news tab chosen.
     */
    private int position = 0;
    private static final int NULLETF = 1;
    private static final int ETF = 2;
    /**
     * Chooses which list the refresh gestures and item clicks act on: NULLETF for the news tabs,
     * ETF for tab 3.
     */
    private int etf_type = NULLETF;
    /**
     * Type sent with every ETF request, one of etfTypes; it also picks the gold or silver wording
     * of the holdings text.
     */
    private String etfType = null;
    private String[] etfTypes = null;
    /**
     * Tab labels and indicator images are added in the same order as the OnTextItemClick indices,
     * so changeBg can address both by tab index.
     */
    private ArrayList<TextView> textViews;
    private ArrayList<ImageView> imageViews;
    private TextView textView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in a field because onActivityCreated passes it to
        // ViewUtils.inject.
        view = inflater.inflate(R.layout.fragment_data, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host is cast to MainActivity because the menu button opens that activity's popup.
        act = (MainActivity) getActivity();
        leftImageButton = (ImageView) view
                .findViewById(R.id.content_top_left_btn);
        rightImageButton = (Button) view.findViewById(R.id.menuBtn);
        titleTextView = (TextView) view.findViewById(R.id.content_top_name);
        listView = (PullUpDownListView) view.findViewById(R.id.listView);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        etfTextView = (TextView) view.findViewById(R.id.tv_etf_1);
        etfTextView2 = (TextView) view.findViewById(R.id.tv_etf_2);
        textView = (TextView) view.findViewById(R.id.textView5);

        rightImageButton.setVisibility(View.VISIBLE);
        leftImageButton.setVisibility(View.GONE);
        rightImageButton.setOnClickListener(this);
        etfTextView2.setOnClickListener(this);
        titleTextView.setText("示例财经");

        textViews = new ArrayList<TextView>();
        imageViews = new ArrayList<ImageView>();
        // Each label passes its tab index to textItemClick; indices 0 to 4 must match the order
        // the labels and images are added to textViews and imageViews below.
        view.findViewById(R.id.textView).setOnClickListener(
                new OnTextItemClick(0));
        view.findViewById(R.id.textView1).setOnClickListener(
                new OnTextItemClick(1));
        view.findViewById(R.id.textView2).setOnClickListener(
                new OnTextItemClick(2));
        view.findViewById(R.id.textView3).setOnClickListener(
                new OnTextItemClick(3));
        view.findViewById(R.id.textView4).setOnClickListener(
                new OnTextItemClick(4));
        textViews.add((TextView) view.findViewById(R.id.textView));
        textViews.add((TextView) view.findViewById(R.id.textView1));
        textViews.add((TextView) view.findViewById(R.id.textView2));
        textViews.add((TextView) view.findViewById(R.id.textView3));
        textViews.add((TextView) view.findViewById(R.id.textView4));
        imageViews.add((ImageView) view.findViewById(R.id.imageView));
        imageViews.add((ImageView) view.findViewById(R.id.imageView1));
        imageViews.add((ImageView) view.findViewById(R.id.imageView2));
        imageViews.add((ImageView) view.findViewById(R.id.imageView3));
        imageViews.add((ImageView) view.findViewById(R.id.imageView4));
        // The popup is built here, before onActivityCreated sets etfTypes; its item handlers read
        // etfTypes, so they rely on that having run before any tap.
        initPopup();
    }

    private void initPopup() {

        // 下拉列表布局
        LinearLayout menuLayout = new LinearLayout(getActivity());
        menuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        TextView itemGold = new TextView(getActivity());
        itemGold.setBackgroundColor(getResources().getColor(R.color.main_title));
        itemGold.setTextColor(getResources().getColor(R.color.white));
        itemGold.setPadding(10, 5, 10, 5);
        itemGold.setTextSize(14);
        itemGold.setText("ETF金");

        TextView itemSilver = new TextView(getActivity());
        itemSilver.setBackgroundColor(getResources().getColor(R.color.main_title));
        itemSilver.setTextColor(getResources().getColor(R.color.white));
        itemSilver.setPadding(10, 5, 10, 5);
        itemSilver.setTextSize(14);
        itemSilver.setText("ETF银");

        menuLayout.addView(itemGold);
        menuLayout.addView(itemSilver);
         /* 创建弹出窗口 , 宽高都是WRAP_CONTENT*/
        popupWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup close it while the popup holds focus.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Choosing a metal switches etfType and reloads from id "0", which replaces arrayList and
        // the holdings text rather than appending.
        itemGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                etfType = etfTypes[0];
                etfTextView2.setText("ETF金");
                applyETF("0");

            }
        });
        itemSilver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                etfType = etfTypes[1];
                etfTextView2.setText("ETF银");
                applyETF("0");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.inject(view, getActivity());
        // etfType defaults to gold until the metal popup changes it.
        catids = new String[]{"24", "23", "25", "22"};
        etfTypes = new String[]{"gold", "silver"};
        etfType = etfTypes[0];
        listView.setOnRefreshListener(new PullUpDownListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Pull-down reloads the first page of whichever list is active, chosen by
                // etf_type.
                if (etf_type == NULLETF) {
                    applyData();

                } else {
                    applyETF("0");
                }

            }
        });

        listView.setOnPullUpRefreshListener(new PullUpDownListView.OnPullUpRefreshListener() {

            @Override
            public void onPullUpRefresh() {

                if (etf_type == NULLETF) {
                    // A next page is asked for only when more than 15 news rows are shown, keyed
                    // by the aid of the last row; e.g. with 18 rows lastdownid is the aid of row
                    // 18, while with 12 rows the pull-up just ends as failed.
                    if (list.size() > 15) {
                        applyMoreData(list.get(list.size() - 1).getAid());
                    } else {
                        listView.onPullUpRefreshFail();
                    }

                } else {

                    // ETF pages continue from the id of the last row, but only once more than 20
                    // rows are held; exactly 20 ends the pull-up as failed.
                    if (arrayList.size() > 20) {
                        applyMoreETF(arrayList.get(arrayList.size() - 1).getId());
                    } else {
                        listView.onPullUpRefreshFail();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item taps open details only for news rows; ETF rows do nothing.
                if (etf_type == NULLETF) {
                    // Positions run one ahead of list indices and the first and last positions are
                    // excluded, so a tap at position 3 opens list.get(2).
                    if (position > 0 && position < listView.getCount() - 1) {
                        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        intent.putExtra("id", list.get(position - 1).getAid());
                        intent.putExtra("summary", list.get(position - 1).getSummary());
                        // A picture is passed only when the item has at least one, and then only
                        // the first.
                        if (list.get(position - 1).getPic().length > 0) {
                            intent.putExtra("pic", list.get(position - 1).getPic()[0]);
                        }
                        startActivity(intent);
                    }
                }

            }
        });
        // The lists and adapters are created before any fetch or tab click, since the callbacks
        // and textItemClick use them; textItemClick(0) then shows tab 0, fetching it because
        // djList is still empty.
        list = new ArrayList<DataInfo>();
        djList = new ArrayList<DataInfo>();
        cjList = new ArrayList<DataInfo>();
        fxList = new ArrayList<DataInfo>();
        adapter = new DataAdapter(getActivity(), list);
        arrayList = new ArrayList<ETF>();
        etfAdapter = new ETFAdapter(getActivity(), arrayList);
        listView.setAdapter(adapter);
        textItemClick(0);
    }

    protected void applyMoreData(String id) {
        // The tab index is captured when the request is sent so the callback can tell whether the
        // user changed tabs before the reply came.
        final int index = position;
        // Request parameters are given to HttpUtil through static calls, so each fetch resets them
        // and sets its own right before connecting; the same order is kept in every fetch.
        HttpUtil.clear();
        HttpUtil.setRequestparams("catid", catids[position]);
        HttpUtil.setRequestparams("lastdownid", id);
        HttpUtil.httpConnectFromNet(getActivity(),
                "http://api.example/interface.php?action=datanewslist",
                new HttpInterface() {

                    @Override
                    public void postResult(String result) {
                        if (StringUtil.isNotBlank(result)) {
                            data = JsonUtil.getGsonInstence().fromJson(result,
                                    new TypeToken<Data>() {
                                    }.getType());

                            // A reply with no list is ignored entirely, and the pull-up indicator
                            // is left untouched. A page for a tab the user has since left is
                            // dropped and the pull-up ends as failed.
                            if (index != position) {
                                listView.onPullUpRefreshFail();
                            } else if (data.getList() != null) {
                                list.clear();
                                // Fewer than 20 items marks the end, more than 20 completes the
                                // pull-up, and exactly 20 neither marks the end nor completes, so
                                // it ends as failed; e.g. 25 items completes, 12 marks the end and
                                // fails.
                                if (data.getList().size() < 20) {
                                    listView.notHaveMore();
                                }
                                if (data.getList().size() > 20) {
                                    listView.onPullUpRefreshComplete();
                                } else {
                                    listView.onPullUpRefreshFail();
                                }

                                // The new page is appended to the tab's cache and the whole cache
                                // is copied back into list, so list holds every page fetched so
                                // far for that tab.
                                list.clear();
                                switch (position) {
                                    case 0:
                                        djList.addAll(data.getList());
                                        list.addAll(djList);
                                        break;

                                    case 1:
                                        cjList.addAll(data.getList());
                                        list.addAll(cjList);
                                        break;

                                    case 2:
                                        fxList.addAll(data.getList());
                                        list.addAll(fxList);
                                        break;

                                    default:
                                        break;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    private void applyData() {
        final int index = position;
        HttpUtil.clear();
        HttpUtil.setRequestparams("catid", catids[position]);
        // lastdownid "0" asks for the first page, which is how a pull-down or an empty tab starts
        // over.
        HttpUtil.setRequestparams("lastdownid", "0");
        HttpUtil.httpConnectFromNet(getActivity(),
                "http://api.example/interface.php?action=datanewslist",
                new HttpInterface() {

                    @Override
                    public void postResult(String result) {
                        // The raw reply is logged before parsing.
                        com.lidroid.xutils.util.LogUtils.e(result);
                        if (StringUtil.isNotBlank(result)) {
                            data = JsonUtil.getGsonInstence().fromJson(result,
                                    new TypeToken<Data>() {
                                    }.getType());

                            // A reply for a tab the user has since left is dropped.
                            if (index != position) {
                                listView.onRefreshFail();
                            } else if (data.getList() != null) {
                                // Thresholds here are 10: fewer than 10 marks the end, more than
                                // 10 completes the refresh, and exactly 10 ends it as failed
                                // without marking the end.
                                if (data.getList().size() < 10) {
                                    listView.notHaveMore();
                                }
                                if (data.getList().size() > 10) {
                                    listView.onRefreshComplete();
                                } else {
                                    listView.onRefreshFail();
                                }

                                // A first page replaces the tab's cache instead of adding to it,
                                // so a refresh does not duplicate rows.
                                list.clear();
                                switch (position) {
                                    case 0:
                                        djList.clear();
                                        djList.addAll(data.getList());
                                        list.addAll(djList);
                                        break;

                                    case 1:
                                        cjList.clear();
                                        cjList.addAll(data.getList());
                                        list.addAll(cjList);
                                        break;

                                    case 2:
                                        fxList.clear();
                                        fxList.addAll(data.getList());
                                        list.addAll(fxList);
                                        break;

                                    default:
                                        break;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The menu button opens the activity's popup; the metal label opens the gold or silver
        // dropdown anchored below it.
        switch (v.getId()) {
            case R.id.menuBtn:
                act.showPopupWindow(v);

                break;
            case R.id.tv_etf_2:
                popupWindow.showAsDropDown(v);
                break;

            default:
                break;
        }
    }

    /**
     * Click listener that forwards a fixed tab index to textItemClick.
     */
    class OnTextItemClick implements View.OnClickListener {
        private int index;

        public OnTextItemClick(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {

            textItemClick(index);
        }
    }

    /**
     * Switches the visible tab. News tabs set position, restore the news adapter and show cached
     * rows, fetching only when the cache is empty; tab 3 sets the ETF adapter and fetches only if
     * no ETF rows are held; tab 4 only highlights its label and shows textView, leaving the
     * adapter and etf_type as they were.
     */
    public void textItemClick(int index) {
        switch (index) {
            case 0:
                textView.setVisibility(View.GONE);
                changeBg(0);
                position = 0;
                etf_type = NULLETF;
                // The adapter is set again because tab 3 may have replaced it with etfAdapter.
                listView.setAdapter(adapter);
                if (djList.size() != 0) {
                    list.clear();
                    list.addAll(djList);
                    adapter.notifyDataSetChanged();
                } else {
                    applyData();
                }
                break;
            case 1:
                textView.setVisibility(View.GONE);
                changeBg(1);
                position = 1;
                etf_type = NULLETF;
                listView.setAdapter(adapter);
                if (cjList.size() != 0) {
                    list.clear();
                    list.addAll(cjList);
                    adapter.notifyDataSetChanged();
                } else {
                    applyData();
                }
                break;
            case 2:
                textView.setVisibility(View.GONE);
                changeBg(2);
                position = 2;
                etf_type = NULLETF;
                listView.setAdapter(adapter);
                if (fxList.size() != 0) {
                    list.clear();
                    list.addAll(fxList);
                    adapter.notifyDataSetChanged();
                } else {
                    applyData();
                }
                break;
            case 3:
                textView.setVisibility(View.GONE);
                changeBg(3);
                // position is left as it was, so a late news reply for the last news tab still
                // refills list, though list is not on screen while etfAdapter is set.
                etf_type = ETF;
                listView.setAdapter(etfAdapter);
                // ETF rows are kept across tab switches; only an empty list triggers a fetch.
                if (arrayList.size() == 0) {
                    applyETF("0");
                }
                break;
            case 4:
                changeBg(4);
                textView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Loads ETF rows from the given id and replaces arrayList; unlike the news fetches, the reply
     * is applied whichever tab is showing, and it reports to the pull-down indicator even when
     * called from the tab or metal choice.
     */
    private void applyETF(String id) {
        HttpUtil.clear();
        HttpUtil.setRequestparams("type", etfType);
        HttpUtil.setRequestparams("id", id);
        HttpUtil.httpConnectFromNet(getActivity(),
                "http://api.example/interface.php?action=etf",
                new HttpInterface() {

                    @Override
                    public void postResult(String result) {
                        com.lidroid.xutils.util.LogUtils.e(result);
                        if (StringUtil.isNotBlank(result)) {
                            etfInfo = JsonUtil.getGsonInstence().fromJson(result,
                                    new TypeToken<ETFInfo>() {
                                    }.getType());

                            // A reply without a list is ignored.
                            ArrayList<ETF> data = etfInfo
                                    .getList();
                            if (data == null) {
                                return;
                            }
                            // Same size rule as the news pull-up: fewer than 20 marks the end,
                            // more than 20 completes, and exactly 20 ends as failed.
                            if (data.size() < 20) {
                                listView.notHaveMore();
                            }
                            if (data.size() > 20) {
                                listView.onRefreshComplete();
                            } else {
                                listView.onRefreshFail();
                            }

                            arrayList.clear();
                            arrayList.addAll(data);
                            etfAdapter.notifyDataSetChanged();
                            // The holdings text is worded by comparing etfType with etfTypes[0],
                            // the gold type, and shows getSum() in tonnes.
                            if (etfType.equals(etfTypes[0])) {
                                etfTextView.setText("黄金ETF当前持仓" + etfInfo.getSum() + "吨");
                            } else {
                                etfTextView.setText("白银ETF当前持仓" + etfInfo.getSum() + "吨");
                            }

                        }
                    }
                });
    }

    /**
     * Fetches the ETF page after the given id for a pull-up; a reply without a list is ignored and
     * the pull-up indicator is left untouched.
     */
    private void applyMoreETF(String id) {
        HttpUtil.clear();
        HttpUtil.setRequestparams("type", etfType);
        HttpUtil.setRequestparams("id", id);
        HttpUtil.httpConnectFromNet(getActivity(),
                "http://api.example/interface.php?action=etf",
                new HttpInterface() {

                    @Override
                    public void postResult(String result) {
                        com.lidroid.xutils.util.LogUtils.e(result);
                        if (StringUtil.isNotBlank(result)) {
                            etfInfo = JsonUtil.getGsonInstence().fromJson(result,
                                    new TypeToken<ETFInfo>() {
                                    }.getType());

                            ArrayList<ETF> data = etfInfo
                                    .getList();
                            if (data == null) {
                                return;
                            }
                            // Fewer than 20 marks the end, more than 20 completes the pull-up, and
                            // exactly 20 ends it as failed.
                            if (data.size() < 20) {
                                listView.notHaveMore();
                            }
                            if (data.size() > 20) {
                                listView.onPullUpRefreshComplete();
                            } else {
                                listView.onPullUpRefreshFail();
                            }

                            // The fetched page is appended to the rows already shown.
                            arrayList.addAll(data);
                            etfAdapter.notifyDataSetChanged();


                        }
                    }
                });
    }

    /**
     * Colours the chosen tab's label and shows its indicator, greys and hides the rest, and shows
     * linearLayout only for tab 3. The parameter hides the field position, which this method does
     * not change.
     */
    private void changeBg(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            if (i == position) {
                textViews.get(i).setTextColor(
                        getResources().getColor(R.color.main_title));
                imageViews.get(i).setVisibility(View.VISIBLE);
            } else {
                textViews.get(i).setTextColor(
                        getResources().getColor(R.color.black));
                imageViews.get(i).setVisibility(View.GONE);
            }
            if (position == 3) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resume and pause are both reported to the MobclickAgent analytics session so each resume has
     * a matching pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
}
