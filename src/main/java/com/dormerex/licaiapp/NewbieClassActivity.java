/*
 * Shows a fixed list of ten lesson links in a vertical RecyclerView with sticky section headers.
 * onCreate turns four parallel string arrays into Newbie objects by index and sets up the toolbar,
 * whose back arrow closes the screen. initRecyclerView then passes the list to NewbieClassAdapter
 * and wraps that same adapter in a StickyRecyclerHeadersDecoration. Nothing is fetched; all the
 * content comes from the arrays.
 */
package com.dormerex.licaiapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dormerex.licaiapp.adapter.NewbieClassAdapter;
import com.dormerex.licaiapp.model.Newbie;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class NewbieClassActivity extends AppCompatActivity {

    @ViewInject(R.id.recyclerView) private RecyclerView recyclerView;
    @ViewInject(R.id.toolbar) private Toolbar toolbar;
    @ViewInject(R.id.tv_title) private TextView tv_title;

    private LinearLayoutManager linearLayoutManager;

    private NewbieClassAdapter newbieClassAdapter;

    private StickyRecyclerHeadersDecoration decor;

    /**
     * Filled once in onCreate with one Newbie per array index, then passed to the adapter.
     */
    private List<Newbie> list = new ArrayList<>();

    /**
     * Titles; entry i goes with urlString[i], typeStr[i] and headStr[i], so the four arrays must
     * stay the same length and in the same order.
     */
    private String[] nameStr = {"现货投资——入门篇","现货投资——基本面篇","现货投资——趋势篇（上）","现货投资——趋势篇（下）",
    "现货投资——K线基础（上）","现货投资——K线基础（下）","现货投资——形态篇（上）","现货投资——形态篇（下）",
    "沥青是什么，怎么炒？","MACD、KDJ、均匀完美配合技巧"};

    private String[] urlString = {"http://portal.example/portal.php?mod=mobile_view&aid=16038&from=singlemessage&isappinstalled=1",
    "http://portal.example/portal.php?mod=mobile_view&aid=16100&from=singlemessage&isappinstalled=1",
    "http://portal.example/portal.php?mod=mobile_view&aid=16236&from=singlemessage&isappinstalled=1",
    "http://portal.example/portal.php?mod=mobile_view&aid=16301&from=singlemessage&isappinstalled=1",
    "http://portal.example/portal.php?mod=mobile_view&aid=16308&from=groupmessage&isappinstalled=1",
    "http://portal.example/portal.php?mod=mobile_view&aid=16309&from=groupmessage&isappinstalled=1",
    "http://portal.example/portal.php?mod=mobile_view&aid=16339&from=groupmessage&isappinstalled=1",
    "http://portal.example/portal.php?mod=mobile_view&aid=16342&from=groupmessage&isappinstalled=1",
    "http://portal.example/portal.php?mod=mobile_view&aid=15014&from=singlemessage&isappinstalled=1",
        "http://portal.example/portal.php?mod=mobile_view&aid=3594&from=groupmessage&isappinstalled=1"};

    /**
     * Eight "0" entries, then two "1" entries, lining up with the two section names in headStr.
     */
    private String[] typeStr = {"0","0","0","0","0","0","0","0","1","1"};

    private String[] headStr = {"新手入门","新手入门","新手入门","新手入门","新手入门","新手入门","新手入门","新手入门","高手进阶","高手进阶"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie_class);

        ViewUtils.inject(this);

        // typeStr.length sets the count, so a shorter nameStr, headStr or urlString would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < typeStr.length; i++){
            Newbie newbie = new Newbie(nameStr[i],typeStr[i],headStr[i],urlString[i]);
            list.add(newbie);
        }

        // The title is blanked before the toolbar becomes the action bar, so no default title text
        // is shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initRecyclerView();

    }

    private void initRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        newbieClassAdapter = new NewbieClassAdapter(this,list);
        recyclerView.setAdapter(newbieClassAdapter);
        // The decoration reads its header data from the same adapter instance that fills the rows,
        // so headers and rows come from one list.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(newbieClassAdapter));
    }
}
