/*
 * Shows six tappable rows and opens TradeActivity for whichever row is tapped. The extras carry
 * the row's displayed title as "name" and a fixed index from 0 to 5 as "type". onCreate inflates
 * the layout and lets xUtils fill the annotated view fields. It then makes the toolbar's
 * navigation icon close the screen and routes every row to the one shared onClick. A separate
 * helper reads a UTF-8 asset file into a single string.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class KaihuActivity extends AppCompatActivity implements View.OnClickListener{

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.text1)
    private TextView textView1;

    @ViewInject(R.id.ll_changjiang)
    private LinearLayout ll_changjiang;
    @ViewInject(R.id.ll_qingdao)
    private LinearLayout ll_qingdao;
    @ViewInject(R.id.ll_dalian)
    private LinearLayout ll_dalian;
    @ViewInject(R.id.ll_xibei)
    private LinearLayout ll_xibei;
    @ViewInject(R.id.ll_nengyuan)
    private LinearLayout ll_nengyuan;
    @ViewInject(R.id.ll_xbgjs)
    private LinearLayout ll_xbgjs;

    @ViewInject(R.id.tv_title_changjiang)
    private TextView tv_title_changjiang;
    @ViewInject(R.id.tv_qingdao)
    private TextView tv_qingdao;
    @ViewInject(R.id.tv_dalian)
    private TextView tv_dalian;
    @ViewInject(R.id.tv_xibei)
    private TextView tv_xibei;
    @ViewInject(R.id.tv_nengyuan)
    private TextView tv_nengyuan;
    @ViewInject(R.id.tv_xbgjs)
    private TextView tv_xbgjs;
    private String json = "";
    private  String jsonName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaihu);
        // Injection must come after setContentView, because the ids are looked up in the inflated
        // layout; the listener wiring below would hit null fields if the order were swapped.
        ViewUtils.inject(this);
        // An empty title keeps the toolbar from showing the label the action bar would otherwise
        // take.
        toolbar.setTitle("");//设置主标题
        setSupportActionBar(toolbar);

        // The navigation icon only finishes this activity, returning to whichever screen started
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaihuActivity.this.finish();
            }
        });
        // All six rows share this activity's onClick and are told apart there by view id.
        ll_changjiang.setOnClickListener(this);
        ll_qingdao.setOnClickListener(this);
        ll_dalian.setOnClickListener(this);
        ll_xibei.setOnClickListener(this);
        ll_nengyuan.setOnClickListener(this);
        ll_xbgjs.setOnClickListener(this);
    }

    /**
     * Reads the named asset line by line and joins the lines with no separator, so a file holding
     * "a", newline, "b" comes back as "ab". If opening or reading throws IOException, the
     * exception is swallowed and whatever was read so far is returned, possibly an empty string.
     */
    public String readFromfile(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName), "UTF-8"));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                stringBuilder.append(mLine);
            }
        } catch (IOException e) {
        } finally {
            // reader is still null when opening the asset failed; an error while closing is
            // ignored.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                }
        }
        return stringBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        // Every case builds a fresh Intent whose "name" is read from the row's TextView at click
        // time. "type" is the row's position: ll_changjiang 0, ll_qingdao 1, ll_dalian 2, ll_xibei
        // 3, ll_nengyuan 4, ll_xbgjs 5. Any other id does nothing.
        switch (v.getId()){
            case R.id.ll_changjiang:
                Intent intent0 = new Intent(this,TradeActivity.class);
                Bundle bundle0 = new Bundle();
                bundle0.putString("name", tv_title_changjiang.getText().toString());
                bundle0.putInt("type", 0);
                intent0.putExtras(bundle0);
                startActivity(intent0);
                break;
            case R.id.ll_qingdao:
                Intent intent1 = new Intent(this,TradeActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("name", tv_qingdao.getText().toString());
                bundle1.putInt("type", 1);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            case R.id.ll_dalian:
                Intent intent2 = new Intent(this,TradeActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("name", tv_dalian.getText().toString());
                bundle2.putInt("type", 2);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.ll_xibei:
                Intent intent3 = new Intent(this,TradeActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("name", tv_xibei.getText().toString());
                bundle3.putInt("type", 3);
                intent3.putExtras(bundle3);
                startActivity(intent3);
                break;
            case R.id.ll_nengyuan:
                Intent intent4 = new Intent(this,TradeActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString("name", tv_nengyuan.getText().toString());
                bundle4.putInt("type", 4);
                intent4.putExtras(bundle4);
                startActivity(intent4);
                break;
            case R.id.ll_xbgjs:
                Intent intent5 = new Intent(this,TradeActivity.class);
                Bundle bundle5 = new Bundle();
                bundle5.putString("name", tv_xbgjs.getText().toString());
                bundle5.putInt("type", 5);
                intent5.putExtras(bundle5);
                startActivity(intent5);
                break;
        }
    }
}
