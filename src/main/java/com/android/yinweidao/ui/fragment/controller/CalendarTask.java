/*
 * Serializable task definition holding a type, a start year and month, user and template ids, a
 * name and key-value job units.
 */
package com.android.yinweidao.ui.fragment.controller;

import java.io.Serializable;
import java.util.List;

public class CalendarTask implements Serializable {
	
	private static final long serialVersionUID = 4381824867776186409L;
	
	public int type;
	public int startYear; //起始年
	public int startMonth; //起始月
	public String userId;
	public String templateId; //定制任务的时候，关联的模板id
	public String taskName; //任务名称
	public List<KeyValue<String, String>> jobs; //任务单元集合

}
