package jalsavel.medical.wxapi;

import com.baidu.cloudsdk.social.share.handler.WeixinShareActivity;

/**
 * Activity which handle the share result
 */
public class WXEntryActivity extends WeixinShareActivity {

    /**
     * Returns the parent share handler's result unchanged.
     */
    @Override
    protected boolean handleIntent() {
        return super.handleIntent();
    }

}
