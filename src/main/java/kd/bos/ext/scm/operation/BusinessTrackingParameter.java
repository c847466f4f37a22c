/*
 * Holds the string keys shared by the tracking operation: custom-parameter and JSON setting names,
 * and the form ids of the tracker and graph forms.
 */
package kd.bos.ext.scm.operation;

/**
 * 业务追踪相关字段和表单的标识符
 */
public final class BusinessTrackingParameter {

	public static final String ENTITYNUMBER = "entitynumber";
	public static final String ENTRYNUMBER = "entrynumber";
	public static final String EXECUTECONFIG = "executeconfig";
	public static final String EXECUTETRACKINGID = "executetrackingid";
	public static final String EXECUTEBILLID = "executebillid";
	public static final String EXECUTEENTRYID = "executeentryid";
	/**
	 * 默认显示的表单
	 */
	public static final String DEFAULTSHOWFORMID = "showformid";

	public static final String PBD_EXECUTETRACKING = "pbd_executetracking";
	public static final String PBD_BUSINESSTRACKINGGRAPH = "pbd_businesstrackinggraph";
	public static final String PBD_BUSINESSTRACKER = "pbd_businesstracker";

	/**
	 * Custom-parameter key under which showForm passes the tracker form id.
	 */
	public static final String PBD_DEFAULTFORM = "defaultform";

}
