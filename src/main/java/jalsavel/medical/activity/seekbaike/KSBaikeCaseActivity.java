/*
 * Shows the case list for one disease. The title comes from the "diseaseName" entry of the
 * inherited data map, and the whole map is handed to the case list view so it can fill itself from
 * the same entries.
 */
package jalsavel.medical.activity.seekbaike;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.baike.KSBaikeCaseListView;

/**
 * 疾病百科--病情界面
 * 
 */
public class KSBaikeCaseActivity extends KSBaseActivity {

    private String TAG  = "疾病百科--病情";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.seek_baikecase);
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
        // KSStringUtil.getString turns the raw map value into the title text.
        String BaikeName = KSStringUtil.getString(data.get("diseaseName"));
        
        setTitleValue(BaikeName);
        KSBaikeCaseListView baikeListView = (KSBaikeCaseListView) findViewById(R.id.baikeCaseListView);
        baikeListView.initData(data);
    }

}
