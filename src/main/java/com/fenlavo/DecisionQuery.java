package com.fenlavo;

public final class DecisionQuery {
	/**
	 * 쿼리의 수행 결과를 통보 받을 리스너 인터페이스
	 */
	public static interface OnResultListener {
		/**
		 * @param result 쿼리의 수행 결과
		 */
		public void onResult(final int result);
	}
	
	/**
	 * Return codes of AcquireQuery.onQuery: -1 means the query failed, and 0 means the result will
	 * arrive later through the listener.
	 */
	public static final int RESULT_ACQUIRE_FAILED 	= -1;
	public static final int RESULT_ACQUIRED_ASYNC 	= 0;
	
	/**
	 * 쿼리를 수행할 때 호출되는 메소드가 구현된 인터페이스
	 */
	public static interface AcquireQuery {
		/**
		 * 인자로 받은 리스너에 쿼리의 결과를 통보한다.
		 * @param listener 쿼리의 수행 결과를 통보받을 리스너 객체
		 * @return 쿼리의 결과. 결과를 리스너를 이용하여 통보하고자 하는 경우에는 {@link #RESULT_ACQUIRED_ASYNC}를,
		 * 		실패한 경우에는 {@link #RESULT_ACQUIRE_FAILED}를 반환한다.
		 */
		public int onQuery(final OnResultListener listener);
	}
}
