package com.ixlanix.ispy;

public class Enum {

	// 마이크 상태 
	public enum MIC_STATUS {
		ready_impossible,	// 방송 불가능함(주로 방송인에 대한 디폴트 값) 
		ready_possible,		// 방송 가능	(요청자에 대한 디폴트 값)
		request,			// 요청 상태
		using_me,			// 내가 사용중
		using_other,		// 다른 사람 사용중(이때, 화자 정보가 나옴)
		using_other_possible ,	// 현재 방송중인데, 내가 누르면 듣기 종료되고 방송가능 
	};
	
	
}
