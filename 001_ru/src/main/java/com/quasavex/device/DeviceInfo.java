/*
 * Answers yes/no questions about the running device, mostly by checking whether Build.MODEL
 * contains one of a fixed set of model codes. The methods are independent, static and keep no
 * state, so they can be called in any order. setCallbackInOpen is the one exception: it compares
 * whole model strings and also checks the API level.
 */
package com.quasavex.device;

import android.os.Build;

public class DeviceInfo
{
	public static boolean isLGGpad() 
	{
		if (Build.MODEL.contains("LG-V495"))
		{
			return true;
		}
		return false;
	}	// isLGGpad ends here
	
	public static boolean needsAbortCaptures()
	{
		// Because contains() matches substrings, any model containing "Nexus 5", including "Nexus
		// 5X", already returns true at the first test.
		if (Build.MODEL.contains("Nexus 5")||Build.MODEL.contains("Nexus 5X")||Build.MODEL.contains("Nexus 6P"))
			return true;
		return false;
	}
	
	public static boolean isGalaxys5() 
	{
		// Short codes such as "SM-G90" match every model containing that text, so "SM-G900F" and
		// "SM-G901F" both return true.
		if (Build.MODEL.contains("SM-G90")||Build.MODEL.contains("SM-G870")||Build.MODEL.contains("SM-G80"))
		{
			return true;
		}
		return false;
	}	// isGalaxys5 ends here
	
	public static boolean isGalaxyS6andS8() 
	{
		if (Build.MODEL.contains("SM-G950")||Build.MODEL.contains("SM-G920")||Build.MODEL.contains("SM-G925"))
		{
			return true;
		}
		return false;
	}	// isGalaxyS6andS8 ends here
	
	public static boolean isGalaxyS8() 
	{
		if (Build.MODEL.contains("SM-G950"))
		{
			return true;
		}
		return false;
	}	// isGalaxyS8 ends here
	
	public static boolean isGalaxyS6_S7_S8() 
	{
		if (Build.MODEL.contains("SM-G950")||Build.MODEL.contains("SM-G930")||Build.MODEL.contains("SM-6891")||Build.MODEL.contains("SM-G920"))
		{
			return true;
		}
		return false;
	}	// isGalaxyS6_S7_S8 ends here
	
	public static boolean isGalaxyS6_S7_S8_S9() 
	{
		if (Build.MODEL.contains("SM-G960")||Build.MODEL.contains("SM-G965")||Build.MODEL.contains("SM-N950")||Build.MODEL.contains("SM-G950") || Build.MODEL.contains("SM-G955") || Build.MODEL.contains("SM-N930") || Build.MODEL.contains("SM-G930") || Build.MODEL.contains("SM-G935") || Build.MODEL.contains("SM-G891A")|| Build.MODEL.contains("SM-G920")|| Build.MODEL.contains("SM-G925"))
		{
			return true;
		}
		return false;
	}	// isGalaxyS6_S7_S8_S9 ends here
	
	public static boolean isGalaxyS7() 
	{
		if (Build.MODEL.contains("SM-G930")||Build.MODEL.contains("SM-G891A")||Build.MODEL.contains("SM-G935"))
		{
			return true;
		}
		return false;
	}	// isGalaxyS7 ends here
	
	public static boolean setExposureByDevice() 
	{
		// The first three codes are the same as in isGalaxys5, so every model that isGalaxys5
		// accepts also returns true here.
		if (Build.MODEL.contains("SM-G90")||Build.MODEL.contains("SM-G870")||Build.MODEL.contains("SM-G80")||
			Build.MODEL.contains("SM-I9500")||Build.MODEL.contains("SM-I9505")||Build.MODEL.contains("SM-I9507")||
			Build.MODEL.contains("SHV-E210")||Build.MODEL.contains("SHW-M440")||Build.MODEL.contains("GT-I9300")||
			Build.MODEL.contains("SM-N900")||Build.MODEL.contains("SM-N750")||Build.MODEL.contains("SM-N910")||
			Build.MODEL.contains("SM-N916")||Build.MODEL.contains("SM-N915")||Build.MODEL.contains("SM-G850"))
		{
			return true;
		}
		return false;
	}	// setExposureByDevice ends here
	
	public static boolean setCallbackInOpen() 
	{
		// Starts as false and stays false unless a branch changes it. Since equals() is exact,
		// "Nexus 5X" on API 21 still yields false. Only "Nexus 5" on API 21 or 22 gives true.
		boolean bSetCBInOpen = false;
		if (Build.MODEL.equals("SAMSUNG-SM-G920A") || Build.MODEL.equals("SAMSUNG-SM-G900A")) 
		{
			bSetCBInOpen = false;
		} 
		else if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT == 21) 
		{    //Is Nexus 5 on Lollipop
			bSetCBInOpen = true;
		} 
		else if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT == 22) 
		{    //Is Nexus 5 on Lollipop Mr1
			bSetCBInOpen = true;
		}
		
		return bSetCBInOpen;
	}	// setCallbackInOpen ends here
	
	
	public static boolean isCamera2Broken() 
	{
		// Camera2 is broken on some Samsung S5s
		if (Build.MODEL.contains("SM-G900A"))
		{
			return true;
		}
		return false;
	}	// isCamera2Broken ends here


}	// Class DeviceInfo ends here
