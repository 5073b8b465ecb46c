/*
 * Holds compile-time service endpoints and identifiers. Because DEBUG is false, each ternary below
 * picks its second URL, so flipping DEBUG switches the RECORDUSER* and recommended-apps endpoints
 * to the other host.
 */
package com.jh.common.constans;

public class Constants {
	
	public static final boolean DEBUG = false;//true 则表示调试模式
	
	
	/**
	 * The only non-final field here; it starts empty and can be reassigned at runtime.
	 */
	public static String DIR_UPLOAD = "";
	/**
	 * LOGIN has no DEBUG branch, so it keeps the same host in both modes.
	 */
	public static final String LOGIN = "http://cbc.backend.example/Example.AMP.CBC.SV.UserSV.svc/Login";
	
	public static final String RECORDUSERBEHAVIOUR = Constants.DEBUG?"http://as.backend.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserBehaviour":"http://brc.backend.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserBehaviour";
	
	public static final String RECORDUSERLOCATION = Constants.DEBUG?"http://as.backend.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLocation":"http://brc.backend.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLocation";
	
	public static final String RECORDUSERLOGIN = Constants.DEBUG?"http://as.backend.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLogin":"http://brc.backend.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLogin";
	
	//获取推荐的app
	public static final String GETRECOMMENDAPPSBYHOSTTYPE = Constants.DEBUG?"http://as.backend.example/Example.AMP.App.BP.AppManagerBP.svc/GetRecommendAppsByHostType":"http://cbc.backend.example/Example.AMP.App.BP.AppManagerBP.svc/GetRecommendAppsByHostType";
	
	//注册信息常数--------------------------------------------------------------------------------------
	
	
	public static final String MSG_SERVICE_NAME = "com.jh.service.message.MessageCenter";

	/**
	 * Action string for notify broadcasts, kept beside the message service's class name.
	 */
	public static final String NOTIFYRECEIVER = "RECEIVER.ACTION.NOTIFY";
	
}
