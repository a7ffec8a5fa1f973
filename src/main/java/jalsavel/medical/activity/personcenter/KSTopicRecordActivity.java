/*
 * Loads the pc_topicrecord layout and sets the title_mytopic title; a failure while setting the
 * title is only logged, and the screen has no other behaviour of its own.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;

public class KSTopicRecordActivity extends KSBaseActivity{

	private static final String TAG = "个人中心-话题列表activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As on the other screens, the layout is set before super.onCreate runs.
		setContentView(R.layout.pc_topicrecord);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		try {
			setTitleValue(getString(R.string.title_mytopic));
		}
		catch(Exception e){
			KSLog.printException(TAG, e);
		}
	}
	
}
