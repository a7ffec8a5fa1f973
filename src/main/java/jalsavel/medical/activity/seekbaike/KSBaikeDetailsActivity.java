/*
 * Shows the details of one disease and lets the user mark it as a favourite. initView sets the
 * title from "diseaseName", passes the activity and the data map to the details list view, then
 * sets the favourite icon. Any exception in those steps is logged and not rethrown. The favourite
 * is identified by type code 2 and the "diseaseId" entry. The icon check, the refresh after login
 * and the favourite request all use that pair.
 */
package jalsavel.medical.activity.seekbaike;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.baike.KSBaikeDetailsListView;
import jalsavel.medical.local.KSLocalMemory;

/**
 * 疾病百科--详情界面
 * 
 */
public class KSBaikeDetailsActivity extends KSBaseActivity {

    private String TAG  = "疾病百科--详情";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.seek_baikedetails);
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

        // A missing view, a failed cast or an error inside the list view's initData is caught
        // here, so the screen stays open with whatever was set before the failure.
        try {
            String baikeName = KSStringUtil.getString(data.get("diseaseName"));
            setTitleValue(baikeName);
            KSBaikeDetailsListView baikeListView = (KSBaikeDetailsListView) findViewById(R.id.baikeDeatilsView);

            baikeListView.initData(this, data);
            initFavourButton();
        }
        catch (Exception e) {
            KSLog.printException(TAG, e);
        }
    }

    /**
     * 对收藏的图标进行状态赋值
     */
    private void initFavourButton() {
        ImageView rightButton = (ImageView) findViewById(R.id.navigationbar_right_image);
        // Reads the local favourite state with the same type 2 and disease id that clickHandler
        // sends to KSHttp.doFavour.
        boolean isFavour = KSLocalMemory.getInstance().isUserFavour(2, KSStringUtil.getString(data.get("diseaseId")));
        if (isFavour) {
            rightButton.setImageResource(R.drawable.navigation_favour_on);
        }
        else {
            rightButton.setImageResource(R.drawable.navigation_favour_off);
        }
    }

    /**
     * 登陆成功之后，重置收藏的图标
     */
    @Override
    protected void loginSuccess() {
        // Only the icon is refreshed here; the base class version is not called.
        initFavourButton();
    }

    @Override
    public void clickHandler(View view) {
        switch (view.getId()) {
        case R.id.navigationbar_right_image:
            KSLog.print(TAG + "===收藏");
            // When offline, the method returns before the login check, so no request is made.
            if (notNetwork()) {
                return;
            }

            // The request is sent only after the login check passes. The right-hand navigation
            // image view is handed to it together with type 2 and the disease id.
            if (KSUIUtil.checkLoginUser(this)) {
                // 添加删除收藏
                KSHttp.doFavour(this, 2, KSStringUtil.getString(data.get("diseaseId")),
                        (ImageView) findViewById(R.id.navigationbar_right_image));
            }
            break;

        default:
            // Any view other than the favourite icon goes to the base handler.
            super.clickHandler(view);
            break;
        }
    }

}
