package com.zalvovan.log;

import com.zalvovan.Log;
import com.zalvovan.log.impl.CommonLogManager;

/** 표준화한 로그를 전달받는 클래스 */
public class CommonLog {
	/** CommonLog 업데이트 확인 리스너 */
	public interface CommonLogEventListener { public void onUpdated(); };
	/** 요소 조회 리스너 */
	public interface ElementListener { public void onGetElements(String result); };
	
	
	/** 
	 * CommonLog 업데이트 확인 이벤트 설정
	 * @param commonLogEventListener 업데이트 확인 리스너
	 */
	public static void setCommonLogEventListener(CommonLogEventListener commonLogEventListener) {
		// A null listener is logged as the text "null" and is still passed on to the manager.
		Log.APICalled("void CommonLog.setCommonLogEventListener()", "Parameters\n" + 
				"commonLogEventListener : " + (commonLogEventListener != null ? commonLogEventListener : "null"));
		
		CommonLogManager.getInstance().setCommonLogEventListener(commonLogEventListener);
	}
	
	/**
	 * 요소 조회/수신
	 * @param elementListener 요소 문자열 수신 리스너
	 */
	public static void getElements(ElementListener elementListener) {
		// The call is logged first; results come only through the listener, never through a return
		// value.
		Log.APICalled("void CommonLog.getElements()", "Parameters\n" + 
				"elementListener : " + (elementListener != null ? elementListener : "null"));

		CommonLogManager.getInstance().getElements(elementListener);
	}
}
