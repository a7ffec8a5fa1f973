/*
 * Shows the encyclopedia list for one body part. Unlike the disease screens, "diseaseName" holds a
 * string resource id here. initView resolves it into the title and passes the data map to the list
 * view.
 */
package jalsavel.medical.activity.seekbaike;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.baike.KSBaikeListView;

/**
 * 疾病百科--部位界面
 * 
 */
public class KSBaikePartActivity extends KSBaseActivity {

    private String TAG  = "疾病百科--部位";
    private KSBaikeListView baikeListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.seek_baikepart);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        KSLog.print(TAG + "===data:" + data);
    }

    @Override
    protected void initView() {
        super.initView();
        // diseaseName 中存放的是标题字符串资源的数值id
        int baikeId = KSStringUtil.getInt(data.get("diseaseName"));
        // getString throws Resources.NotFoundException for an id that is not a string resource,
        // and nothing in initView catches it.
        String title = KSStringUtil.getString(getString(baikeId));
        
        setTitleValue(title);
        baikeListView = (KSBaikeListView) findViewById(R.id.baikeListView);
        baikeListView.initData(data);
        // Logs the view found by findViewById, which shows whether the lookup returned null.
        KSLog.print(TAG + "===baikeListView:" + baikeListView);
    }

}
