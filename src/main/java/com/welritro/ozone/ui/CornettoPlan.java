/*
 * Holds one plan's fields as strings that default to empty, plus an isSelected flag that starts
 * false.
 */
package com.welritro.ozone.ui;

public class CornettoPlan {
	public String id = "";
	public String sDesc = "";
	public String cost = "";
	public String fup = "";
	public String dSpeed = "";
	public String uSpeed  ="";
	public String timelimit = "";
	public String dailycount = "";
	public boolean isSelected = false;
	
	public String ConcurrentDevices = "";
	public String PlanName = "";
	public String planStatus = "";
}
