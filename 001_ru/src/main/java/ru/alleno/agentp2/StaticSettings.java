package ru.alleno.agentp2;

/** Build-time switches. */
public final class StaticSettings
{
	/** Whether signatures are verified. */
	public static final boolean	VERIFY_SIGNATURE	= false;
	
	/** Whether the application runs in demo mode. */
	public static final boolean	IS_DEMO				= false;
}
